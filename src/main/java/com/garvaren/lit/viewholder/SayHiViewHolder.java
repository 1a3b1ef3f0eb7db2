/*
 * Row holder for a say-hi entry that keeps two routes to the same row. One is a set of direct
 * references to its title, subtitle, action, status, say-hi, Facebook and profile views, found by
 * id. The other is the data-binding object for the item view. Adapter code can write views through
 * the getters or set variables on the binding.
 */
package com.garvaren.lit.viewholder;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Widget.LoadingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SayHiViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout      background;
    private LinearLayout        titleLayout;
    /**
     * The title uses the LoadingTextView widget rather than a plain TextView.
     */
    private LoadingTextView     title;
    private TextView            subtitle;
    private LinearLayout        actionLayout;

    private CircleImageView     profileImage;

    private LinearLayout        facebookLayout;
    private ImageView           facebookMark;

    private TextView            negativeAction;
    private TextView            positiveAction;
    private TextView            status;
    private ImageView           sayHiDot;
    private ImageView           statusImage;
    private LinearLayout        sayHiLayout;
    private TextView            sayHiText;

    /**
     * Kept as the base ViewDataBinding type: typed setters need a cast to the concrete class,
     * while setVariable works on this type directly.
     */
    private ViewDataBinding     binding;

    /**
     * Each lookup is by id on itemView; a missing id leaves its field null.
     */
    public SayHiViewHolder(View itemView) {
        super(itemView);
        background      = (RelativeLayout) itemView.findViewById(R.id.background);
        titleLayout     = (LinearLayout) itemView.findViewById(R.id.llTitle);
        title           = (LoadingTextView) itemView.findViewById(R.id.tvTitle);
        subtitle        = (TextView) itemView.findViewById(R.id.tvSubtitle);
        actionLayout    = (LinearLayout) itemView.findViewById(R.id.llAction);
        negativeAction  = (TextView) itemView.findViewById(R.id.tvActionNegative);
        positiveAction  = (TextView) itemView.findViewById(R.id.tvActionPositive);
        status          = (TextView) itemView.findViewById(R.id.tvStatus);
        sayHiDot        = (ImageView) itemView.findViewById(R.id.imgSayHiDot);
        statusImage     = (ImageView) itemView.findViewById(R.id.imgStatus);
        sayHiLayout     = (LinearLayout) itemView.findViewById(R.id.sayhi);
        sayHiText       = (TextView) itemView.findViewById(R.id.text_say_hi_send);

        // Creates or returns the generated binding for this row's layout root; it maps views from
        // the same itemView that the fields here point into.
        binding         = DataBindingUtil.bind(itemView);

        facebookLayout  = (LinearLayout) itemView.findViewById(R.id.linearLayoutFacebookFriend);
        facebookMark    = (ImageView) itemView.findViewById(R.id.imageViewFacebookFriendMark);

        profileImage    = (CircleImageView) itemView.findViewById(R.id.imageViewProfileImage);
    }

    public RelativeLayout getBackground() {
        return background;
    }

    public LoadingTextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public TextView getNegativeAction() {
        return negativeAction;
    }

    public TextView getPositiveAction() {
        return positiveAction;
    }

    public TextView getStatus() {
        return status;
    }

    /**
     * Status appears both as text (getStatus) and as an image (getStatusImage), looked up under
     * separate ids.
     */
    public ImageView getStatusImage() {
        return statusImage;
    }

    public LinearLayout getSayHiLayout() {
        return sayHiLayout;
    }

    public TextView getSayHiText() {
        return sayHiText;
    }

    public ImageView getSayHiDot() {
        return sayHiDot;
    }

    /**
     * Model changes set through the binding reach the views only when it runs its next binding
     * pass, while direct writes through the getters take effect at once.
     */
    public ViewDataBinding getBinding() {
        return binding;
    }

    public LinearLayout getFacebookLayout() {
        return facebookLayout;
    }

    public ImageView getFacebookMark() {
        return facebookMark;
    }

    public CircleImageView getProfileImage() {
        return profileImage;
    }
}
