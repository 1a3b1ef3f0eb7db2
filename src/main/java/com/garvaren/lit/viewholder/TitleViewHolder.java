/*
 * Row holder for a title entry that caches a title image, the title text and a LinearLayout
 * background, each found by id once and returned by a getter.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

public class TitleViewHolder extends RecyclerView.ViewHolder{

    private ImageView       titleImage;
    private TextView        title;
    private LinearLayout    background;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Here R.id.background is cast to LinearLayout, while other holders cast the same id to
        // RelativeLayout, so the inflated layout must use this type or the cast throws.
        background  = (LinearLayout) itemView.findViewById(R.id.background);
        titleImage  = (ImageView) itemView.findViewById(R.id.imgTitle);
        title       = (TextView) itemView.findViewById(R.id.tvTitle);
    }

    public ImageView getTitleImage() {
        return titleImage;
    }

    public TextView getTitle() {
        return title;
    }

    public LinearLayout getBackground() {
        return background;
    }
}
