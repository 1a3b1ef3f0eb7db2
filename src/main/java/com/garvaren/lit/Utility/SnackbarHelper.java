/*
 * Builds top-positioned custom snackbars over the activity's root view: each hides the stock text,
 * removes padding and background, and inflates its own layout into the snackbar. Friend-request
 * snackbars stay until acted on and are kept in a static map by user id, so dismissSnackbar can
 * close them when FriendActions follows or unfollows that user. The other two show and then return
 * their inflated layout.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Widget.LitSnackbarUpper;

import java.util.HashMap;

public class SnackbarHelper {

    /**
     * Null until the first friend request; rebuilt on each request, so it holds at most one entry.
     */
    private static HashMap<String, LitSnackbarUpper> snackbars;

    public static View showSnackbar(Activity activity, String string, int drawable) {
        // The first child of android.R.id.content is the activity's own root view, so the content
        // view must already be set.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final LitSnackbarUpper snackbar = LitSnackbarUpper.make(viewGroup, "", Snackbar.LENGTH_LONG, LitSnackbarUpper.Position.TOP, false);
        LitSnackbarUpper.SnackbarLayout snackbarLayout = (LitSnackbarUpper.SnackbarLayout) snackbar.getView();
        // Zero padding and a transparent background leave only the inflated layout visible;
        // INVISIBLE hides the stock text while keeping its space.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.snackbar_standardlayout, viewGroup, false);
        snackbarLayout.addView(layout);

        TextView messageText = (TextView) layout.findViewById(R.id.textView);
        messageText.setText(string);
        ImageView messageImage = (ImageView) layout.findViewById(R.id.imageView);
        messageImage.setImageResource(drawable);
        snackbar.show();
        return layout;
    }

    /**
     * Accept records the action and follows the user; ignore only records it and closes the
     * snackbar, leaving the relation unchanged.
     */
    public static void showFriendRequestSnackbar(Activity activity, final UserModel userModel) {

        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // LENGTH_INDEFINITE is passed here so that this one stays until accept or ignore dismisses
        // it, unlike the others, which pass LENGTH_LONG.
        final LitSnackbarUpper snackbar = LitSnackbarUpper.make(viewGroup, "", Snackbar.LENGTH_INDEFINITE, LitSnackbarUpper.Position.TOP, false);
        LitSnackbarUpper.SnackbarLayout snackbarLayout = (LitSnackbarUpper.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.snackbar_friendrequest, viewGroup, false);
        snackbarLayout.addView(layout);

        TextView description = (TextView) layout.findViewById(R.id.tvFriendInviteDescription);
        description.setText(activity.getString(R.string.inapp_friend_request, userModel.getNickname()));

        TextView accept = (TextView) layout.findViewById(R.id.tvAccept);
        TextView ignore = (TextView) layout.findViewById(R.id.tvDecline);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntercomHelper.popUpAcceptRequest(userModel.getId());
                // follow closes the snackbar through the map, but the map may hold a newer
                // request, so the direct dismiss below still closes this one.
                FriendActions.follow(userModel);
                snackbar.dismiss();
            }
        });

        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntercomHelper.popUpIgnoreRequest(userModel.getId());
                snackbar.dismiss();
            }
        });

        // A new map drops any earlier entry, so an older friend-request snackbar can then be
        // closed only through its own buttons.
        snackbars = new HashMap<>();
        snackbars.put(userModel.getId(), snackbar);
        snackbar.show();
    }

    public static View showFacebookFriendSnackbar(Activity activity, final UserModel userModel) {
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final LitSnackbarUpper snackbar = LitSnackbarUpper.make(viewGroup, "", Snackbar.LENGTH_LONG, LitSnackbarUpper.Position.TOP, false);
        LitSnackbarUpper.SnackbarLayout snackbarLayout = (LitSnackbarUpper.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.snackbar_facebookfriend, viewGroup, false);
        snackbarLayout.addView(layout);

        TextView messageText = (TextView) layout.findViewById(R.id.textViewFacebookFriendDescription);
        messageText.setText("\ud83e\udd17 " + activity.getString(R.string.inapp_suggestion_acquaintance_facebook, userModel.getNickname()));

        ImageView image = (ImageView) layout.findViewById(R.id.imageViewProfileImage);
        // Glide loads the avatar asynchronously and shows the placeholder photo if loading fails.
        Glide.with(activity).load(userModel.getAvatarUrl()).error(R.drawable.placeholder_userphoto).into(image);

        snackbar.show();
        return layout;
    }

    /**
     * Does nothing when the map is null, the id is absent or that snackbar is no longer shown.
     */
    public static void dismissSnackbar(String userId) {
        if (snackbars != null && snackbars.containsKey(userId)) {
            LitSnackbarUpper snackbar = snackbars.get(userId);
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
    }
}
