/*
 * Overlay on the main screen with the more and share buttons, the page indicator and a lock-room
 * bar. It assumes a `MainActivity` host, which receives the indicator during view creation. The
 * buttons are kept in static fields so other code can read them and their window positions.
 * Between `onResume` and `onPause` it listens on `EventBus` and gives `RoomManager` the lock
 * background as its video container. A lock-status event for the current room recolours that
 * background and slides the settings layout's bottom margin. On lock it shows the bar with an
 * optional toast; on unlock it hides the bar.
 */
package com.garvaren.lit.View.Main;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvaren.lit.App;
import com.garvaren.lit.R;
import com.garvaren.lit.animation.ReverseInterpolator;
import com.garvaren.lit.event.RoomJoinInfo;
import com.garvaren.lit.event.RoomUnlockUiEvent;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.ViewAnimations;
import com.garvaren.lit.Widget.CircleIndicatorTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DefaultFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so they always point at the buttons of the most recently created view. They are null
     * until the first `onCreateView`.
     */
    private static ImageView moreButton;
    private static ImageView shareButton;
    private CircleIndicatorTabLayout indicator;

    // UI elements
    private RelativeLayout settingsLayout;
    private RelativeLayout lockRoomLayout;
    private LinearLayout lockRoomBackground;
    private LinearLayout pullDownHint;
    /**
     * Shared by both event handlers. The lock-status handler starts a new slide only when none
     * exists or the last one has finished; the unlock handler replaces it without checking.
     */
    ValueAnimator animator;

    public static DefaultFragment newInstance() {
        Logger.info("DefaultFragment", "newInstance");
        return new DefaultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("DefaultFragment", "onCreate");
        // Retained across configuration changes, while the view and its fields are rebuilt in
        // `onCreateView`.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("DefaultFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_main_default, container, false);

        indicator = (CircleIndicatorTabLayout) view.findViewById(R.id.indicator);
        moreButton = (ImageView) view.findViewById(R.id.imgMore);
        shareButton = (ImageView) view.findViewById(R.id.imgShare);
        settingsLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutSettings);
        lockRoomLayout = (RelativeLayout) view.findViewById(R.id.layoutLockRoom);
        lockRoomBackground = (LinearLayout) view.findViewById(R.id.linearLayoutLockRoomBackground);

        //slide down hint
        pullDownHint =(LinearLayout) view.findViewById(R.id.linearLayoutPullDownHint);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        lockRoomLayout.setOnClickListener(this);

        // Set up circle indicator
        ((MainActivity)getActivity()).setIndicatorTabLayout(indicator);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("DefaultFragment", "onResume");
        // Registered only while resumed, so lock events that arrive while paused are not handled
        // here.
        EventBus.getDefault().register(this);
        // Set again on every resume so `RoomManager` holds the background of the current view
        // after a rebuild.
        RoomManager.getInstance().setVideoContainer(lockRoomBackground);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("DefaultFragment", "onPause");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("DefaultFragment", "onDestroy");
    }

    public void hidePullDownHint(){
        // Does nothing before the view exists, when `pullDownHint` is still null.
        if(pullDownHint!=null) ViewAnimations.showPullDownHint(pullDownHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgShare:
                // Both buttons need the fragment attached to a `MainActivity`; otherwise an error
                // toast with a fixed code is shown.
                if(isAdded() && getActivity() instanceof MainActivity) {
                    //Invite user
                    IntercomHelper.roomInvite();
                    ((MainActivity)getActivity()).onInviteRequested();
                }
                else {
                    Toast.makeText(getActivity(), "Error: DefaultFragment 002", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgMore:
                if(isAdded() && getActivity() instanceof MainActivity) {
                    //Show more options
                    IntercomHelper.roomMenu();
                    ((MainActivity)getActivity()).onMoreRequested();
                }
                else {
                    Toast.makeText(getActivity(), "Error: DefaultFragment 001", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.layoutLockRoom:
                // Tapping the lock bar stops the current room's broadcast; with no current room,
                // the tap does nothing.
                if(RoomManager.getInstance().getCurrentRoom()!=null) {
                    RoomManager.getInstance().stopBroadcast(RoomManager.getInstance().getCurrentRoom(), getActivity());
                    IntercomHelper.roomMenuLock(false);
                }
                break;
        }
    }

    public static ImageView getMoreButton() {
        return moreButton;
    }

    public static ImageView getShareButton() {
        return shareButton;
    }

    /**
     * Fills a new two-element array with the button's x and y in window coordinates. The values
     * are only meaningful once the view has been laid out.
     */
    public static int[] getMoreButtonLocation() {
        int[] result = new int[2];
        moreButton.getLocationInWindow(result);
        return result;
    }

    public static int[] getShareButtonLocation() {
        int[] result = new int[2];
        shareButton.getLocationInWindow(result);
        return result;
    }

    @Subscribe
    public void onRoomUnlockUi(RoomUnlockUiEvent event) {
        // The dimension is negated to give a negative bottom margin; a value of 26 px becomes -26.
        final int height = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.twenty_six) * -1;
        // With one value given, the animator's range runs between 0 and that negative margin.
        animator = ValueAnimator.ofInt(height);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Each frame writes the animated value into the bottom margin and sets the other
                // three margins to 0.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingsLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, val);
                settingsLayout.setLayoutParams(layoutParams);
            }
        });
        // The bar is hidden after the same 150 ms, so it disappears when the slide ends.
        animator.setDuration(150);
        animator.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lockRoomLayout.setVisibility(View.GONE);
            }
        }, 150);
    }

    @Subscribe
    public void onRoomLockStatusChange(final RoomJoinInfo info) {

        // Events may be posted from any thread, and all view changes are done on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only when the event's room id matches the current room's id and both rooms
                // exist.
                if (RoomManager.getInstance().getCurrentRoom() != null &&
                        info.getRoom() != null) {
                    if (info.getRoom().getRoomId().equals(RoomManager.getInstance().getCurrentRoom().getRoomId())) {
                        // The background is updated even when the slide below is skipped because
                        // an animation is running.
                        lockRoomBackground.setBackgroundResource(RoomManager.getInstance().getCurrentRoom().getIndicatorDrawableRes());
                        // While a slide is running, a new lock event changes only the background;
                        // the bar and the toast are skipped.
                        if (animator == null || !animator.isRunning()) {
                            // Lock branch: it differs from unlock by the `ReverseInterpolator`, by
                            // showing the bar first and by the lock-message toast.
                            if (info.getFlag()) {
                                final int height = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.twenty_six) * -1;
                                animator = ValueAnimator.ofInt(height);
                                animator.setInterpolator(new ReverseInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int val = (Integer) animation.getAnimatedValue();
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingsLayout.getLayoutParams();
                                        layoutParams.setMargins(0, 0, 0, val);
                                        settingsLayout.setLayoutParams(layoutParams);
                                    }
                                });
                                lockRoomLayout.setVisibility(View.VISIBLE);
                                animator.setDuration(300);
                                animator.start();


                                // The toast is shown only when the event carries a non-empty name.
                                boolean shouldShowToast = info.getName() != null && info.getName().length() > 0;
                                if (shouldShowToast) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.name_locked_the_room, info.getName()), Toast.LENGTH_SHORT).show();
                                }
                            } else if (!info.getFlag()) {

                                // Unlock branch: same range and 300 ms duration as the lock
                                // branch, but without the interpolator.
                                final int height = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.twenty_six) * -1;
                                animator = ValueAnimator.ofInt(height);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int val = (Integer) animation.getAnimatedValue();
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingsLayout.getLayoutParams();
                                        layoutParams.setMargins(0, 0, 0, val);
                                        settingsLayout.setLayoutParams(layoutParams);
                                    }
                                });
                                animator.setDuration(300);
                                animator.start();
                                boolean shouldShowToast = info.getName() != null && info.getName().length() > 0;
                                if (shouldShowToast) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.name_unlocked_the_room, info.getName()), Toast.LENGTH_SHORT).show();
                                }
                                // The bar is hidden after 300 ms, matching the slide duration, so
                                // it stays visible until the slide finishes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockRoomLayout.setVisibility(View.GONE);
                                    }
                                }, 300);
                            }
                        }
                    }
                }
            }
        });
    }

}
