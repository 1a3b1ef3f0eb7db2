/*
 * Renders one tile of the video grid: a remote stream, a placeholder for a user with no stream, or
 * the local publisher's camera, chosen by the constructor used. Each tile stacks a random-colored
 * background, a loading GIF, the video frame, paused, muted and unstable overlays, a name strip
 * and an add-friend button. As a StreamListener it gets stream state from its subscriber, which
 * drives updateLoadingState and updatePausedState and shows or hides the video with a circular
 * animation. The owner forwards touches to onTouchAt, which counts taps in a 350 ms window to open
 * a profile card or switch camera.
 */
package com.garvaren.lit.Widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.session.StreamSubscriber;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.TimeUtils;
import com.opentok.android.Publisher;

import java.io.IOException;
import java.util.Random;

public class VideoElementView extends RelativeLayout implements StreamSubscriber.StreamListener {

    /**
     * Text size and margin presets that applyButtonSize applies to the add-friend button.
     */
    enum ButtonSize {
        LARGE,
        MEDIUM,
        SMALL
    }

    private Context context;
    private Activity activity;

    private RelativeLayout backgroundView;
    private LinearLayout mutedView;
    private RelativeLayout pausedView;
    private RelativeLayout unstableView;
    private LinearLayout nameContainer;
    private TextView pausedNameView;
    private TextView unstableNameView;

    private UserModel user;

    private TextView addFriendButton;
    private TextView nameView;
    private ImageView animationView;
    private FrameLayout videoFrame;

    /**
     * isSuppressed turns off the loading GIF, the friend button, the paused overlay and tap
     * handling. isPaused and isUnstable hold the last stream and audio flags from
     * onStreamStateChanged.
     */
    private boolean isPublisher = false;
    private boolean isSuppressed = false;
    private boolean isPaused = false;
    private boolean isUnstable = false;

    private pl.droidsonroids.gif.GifDrawable loadingDrawable;

    private Publisher publisher;
    private StreamSubscriber subscriber;

    /**
     * tapCount counts taps in the current window. delayHandler is non-null only while a window is
     * open. lastProfileOpenTime is when a profile card or camera switch last happened.
     */
    private int tapCount = 0;
    private Handler delayHandler;
    private long lastProfileOpenTime = 0;

    /**
     * Remote-stream tile. The stream is attached only if setSubscriber finds the user; the loading
     * layout and friend button are then set from the flags.
     */
    public VideoElementView(Context context, Activity activity, StreamSubscriber subscriber, boolean isSuppressed) {
        super(context);
        initViews(context, activity);
        this.subscriber = subscriber;
        this.isPublisher = false;
        // The user comes from the cache and may be null; such a tile offers no friend action and
        // opens no profile card.
        this.user = DataHandler.getInstance().getUser(subscriber.getUserName());
        this.isSuppressed = isSuppressed;
        setSubscriber(subscriber);
        updateLoadingState();
        updateAddFriendButton();
    }

    /**
     * Placeholder tile for a user with no stream. subscriber stays null, so updateLoadingState
     * takes its loading branch unless the tile is suppressed. user must be non-null, since its
     * nickname is read at once.
     */
    public VideoElementView(Context context, Activity activity, UserModel user, boolean isSuppressed) {
        super(context);
        initViews(context, activity);
        this.isPublisher = false;
        this.user = user;
        this.isSuppressed = isSuppressed;
        this.nameView.setText(user.getNickname());
        this.pausedNameView.setText(user.getNickname());
        this.nameContainer.setVisibility(VISIBLE);
        updateLoadingState();
        updateAddFriendButton();
    }

    /**
     * Local camera tile. The publisher's view goes straight into the frame, the name strip is
     * hidden, and the muted overlay is shown when the app-wide audio state is MUTE.
     * updateLoadingState and updateAddFriendButton are not called here.
     */
    public VideoElementView(Context context, Activity activity, Publisher publisher, boolean isSuppressed) {
        super(context);
        initViews(context, activity);
        isPaused = true;
        isUnstable = true;
        isPublisher = true;
        this.publisher = publisher;
        this.user = DataHandler.getInstance().getCurrentUser();
        this.isSuppressed = isSuppressed;
        videoFrame.addView(this.publisher.getView());
        nameContainer.setVisibility(GONE);
        if (PublisherManager.getInstance().getAudioState() == PublisherManager.MuteState.MUTE) {
            updateMutedState(false);
        }
    }

    /**
     * Called first by every constructor, before they set isSuppressed and isPublisher, so
     * loadAnimation and adjustAnimationHeight see both flags as false at this point.
     */
    private void initViews(Context context, Activity activity) {
        Logger.info("VideoElementView", "init");
        this.context = context;
        this.activity = activity;

        // Inflated with no parent and added below, so this RelativeLayout wraps the whole inflated
        // layout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.videogrid_element, null, false);
        backgroundView = (RelativeLayout) rootView.findViewById(R.id.background);
        mutedView = (LinearLayout) rootView.findViewById(R.id.linearLayoutMuted);
        pausedView = (RelativeLayout) rootView.findViewById(R.id.linearLayoutVideoPaused);
        unstableView = (RelativeLayout) rootView.findViewById(R.id.linearLayoutNetworkUnstable);
        pausedNameView = (TextView) rootView.findViewById(R.id.textVideoPausedName);
        unstableNameView = (TextView) rootView.findViewById(R.id.textNetworkUnstableName);
        videoFrame = (FrameLayout) rootView.findViewById(R.id.frameVideo);
        animationView = (ImageView) rootView.findViewById(R.id.frameAnimation);
        addFriendButton = (TextView) rootView.findViewById(R.id.textAddFriend);
        nameView = (TextView) rootView.findViewById(R.id.textVideoName);
        nameContainer = (LinearLayout)  rootView.findViewById(R.id.linearLayoutVideoName);

        loadAnimation();

        this.addView(rootView);

        randomizeBackground();
        adjustAnimationHeight();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public StreamSubscriber getSubscriber() {
        return subscriber;
    }

    /**
     * A view can have only one parent, so the stream view is detached from any previous container
     * first; removeAllViews clears every child of that container. With no cached user nothing
     * changes, not even the subscriber field or its listener.
     */
    public void setSubscriber(StreamSubscriber subscriber) {
        UserModel user = DataHandler.getInstance().getUser(subscriber.getUserName());
        if (user != null) {
            this.subscriber = subscriber;
            this.subscriber.setStreamListener(this);
            if (subscriber.getView().getParent() != null) {
                ((ViewGroup) subscriber.getView().getParent()).removeAllViews();
            }
            videoFrame.addView(subscriber.getView());
            nameView.setText(user.getNickname());
            pausedNameView.setText(user.getNickname());
            unstableNameView.setText(user.getNickname());
        }
    }

    private void randomizeBackground() {
        // nextInt(255) yields 0 to 254, so each channel stays below full 255.
        int rgb1 = new Random().nextInt(255);
        int rgb2 = new Random().nextInt(255);
        int rgb3 = new Random().nextInt(255);
        int color = Color.rgb(rgb1, rgb2, rgb3);
        backgroundView.setBackgroundColor(color);
    }

    private void loadAnimation() {
        int res = R.drawable.animation_videoloading_1;
        if (!isSuppressed && !isPublisher) {
            // rand is 1 to 10; 1 has no case and keeps animation_videoloading_1, so each of the
            // ten GIFs is equally likely.
            int rand = new Random().nextInt(10) + 1;
            switch (rand) {
                case 2:
                    res = R.drawable.animation_videoloading_2;
                    break;
                case 3:
                    res = R.drawable.animation_videoloading_3;
                    break;
                case 4:
                    res = R.drawable.animation_videoloading_4;
                    break;
                case 5:
                    res = R.drawable.animation_videoloading_5;
                    break;
                case 6:
                    res = R.drawable.animation_videoloading_6;
                    break;
                case 7:
                    res = R.drawable.animation_videoloading_7;
                    break;
                case 8:
                    res = R.drawable.animation_videoloading_8;
                    break;
                case 9:
                    res = R.drawable.animation_videoloading_9;
                    break;
                case 10:
                    res = R.drawable.animation_videoloading_10;
                    break;
            }
            // If the GIF fails to load, the tile is left with no loading animation.
            try {
                loadingDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), res);
                animationView.setBackground(loadingDrawable);
            } catch (IOException e) {

            }
        }
    }

    /**
     * Posted so that the width has been measured when it is read. The height keeps a 562:300
     * ratio, e.g. width 1080 gives 1080 * 300 / 562 = 576.5, truncated to 576.
     */
    public void adjustAnimationHeight() {
        if (!isSuppressed) {
            animationView.post(new Runnable() {
                @Override
                public void run() {
                    final int height = (int) (animationView.getWidth() * 300.0f / 562.0f);
                    animationView.getLayoutParams().height = height;
                    animationView.requestLayout();
                }
            });
        }
    }

    /**
     * In the video branch the name strip is INVISIBLE, which still takes layout space, so its
     * height is cut to regular_margin. In the loading branch it is shown at the forty dimension. A
     * placeholder tile has no subscriber, so it lands in the loading branch unless it is
     * suppressed.
     */
    private void updateLoadingState() {
        if ((subscriber != null && (isPaused || isUnstable)) || isPublisher || isSuppressed) {
            showVideo();
            animationView.setVisibility(GONE);
            nameContainer.setVisibility(INVISIBLE);
            nameContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.regular_margin);
            nameContainer.requestLayout();
        } else {
            hideVideo();
            animationView.setVisibility(VISIBLE);
            nameContainer.setVisibility(VISIBLE);
            nameContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.forty);
            nameContainer.requestLayout();
        }
    }

    /**
     * Nothing changes when the tile is suppressed or has no user, leaving the button as the layout
     * sets it. The own user, BOTH_FRIEND and IS_FOLLOWING get no button. IS_FOLLOWED gets the
     * accept_friend_request label and every other relation the add_friend label; both call
     * FriendActions.follow. The stored value is compared to enum ordinals, so it depends on the
     * enum's order. Call again after a relation changes.
     */
    public void updateAddFriendButton() {
        if (!isSuppressed && user != null) {
            if (user.getId().equals(AccountManager.getInstance().loadUserId(context))) {
                addFriendButton.setVisibility(GONE);
            } else if (user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal() || user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) {
                addFriendButton.setVisibility(GONE);
            } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
                // bringToFront raises the button to the top of its parent's drawing order.
                addFriendButton.bringToFront();
                addFriendButton.setVisibility(VISIBLE);
                addFriendButton.setText(activity.getString(R.string.accept_friend_request));
                addFriendButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendActions.follow(user);
                    }
                });
            } else {
                addFriendButton.bringToFront();
                addFriendButton.setVisibility(VISIBLE);
                addFriendButton.setText(activity.getString(R.string.add_friend));
                addFriendButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendActions.follow(user);
                    }
                });
            }
        }
    }

    /**
     * A stopped stream shows the paused overlay whatever the audio state. A live stream shows the
     * muted overlay only when audio is off. Suppressed tiles keep their overlays untouched.
     */
    public void updatePausedState(boolean streamActived, boolean audioActived) {
        if (!isSuppressed) {
            if (!streamActived) {
                pausedView.setVisibility(VISIBLE);
                mutedView.setVisibility(GONE);
            } else {
                if (!audioActived) {
                    pausedView.setVisibility(GONE);
                    mutedView.setVisibility(VISIBLE);
                } else {
                    pausedView.setVisibility(GONE);
                    mutedView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Unlike updatePausedState, this runs on suppressed tiles too and always clears the paused
     * overlay.
     */
    public void updateMutedState(boolean audioActived) {
        if (!audioActived) {
            pausedView.setVisibility(GONE);
            mutedView.setVisibility(VISIBLE);
        } else {
            pausedView.setVisibility(GONE);
            mutedView.setVisibility(GONE);
        }
    }

    /**
     * x and y are compared against getLocationInWindow, so they must be window coordinates. A
     * touch on the visible add-friend button, edges included, is left to the button's own click
     * listener and not counted as a tap.
     */
    public void onTouchAt(int x, int y) {
        if (!isSuppressed) {
            if (addFriendButton.getVisibility() == VISIBLE) {
                int[] location = new int[2];
                addFriendButton.getLocationInWindow(location);
                if (location[0] <= x && x <= location[0] + addFriendButton.getWidth() && location[1] <= y && y <= location[1] + addFriendButton.getHeight()) {
                    return;
                }
            }
            handleTap();
        }
    }

    // A single tap opens the profile card; a double tap on the publisher's own view switches the camera.
    private void handleTap() {
        // Every tap is counted. A new 350 ms window starts only when none is open and more than
        // 1000 ms have passed since the last profile or camera action. Taps during that cooldown
        // still raise tapCount and count toward the next window, so one cooldown tap and one later
        // tap read as two.
        tapCount++;

        if (delayHandler == null && TimeUtils.nowMillis() - lastProfileOpenTime > 1000) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, normally the main thread.
            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: two taps within 350 ms leave tapCount at 2, so the profile card is
                    // skipped; a publisher tile switches camera and other tiles do nothing.
                    if (tapCount == 1 && user != null) {
                        IntercomHelper.showProfileCard(user.getId(), "room");
                        ProfileCard.getInstance().show(activity, user);
                        lastProfileOpenTime = TimeUtils.nowMillis();
                    } else {
                        if (isPublisher) {
                            RoomManager.getInstance().switchCamera(activity);
                            lastProfileOpenTime = TimeUtils.nowMillis();
                        }
                    }
                    tapCount = 0;
                    delayHandler = null;
                }
            }, 350);
        }
    }

    /**
     * Padding is the same for all sizes. LARGE uses 14 sp text and regular_margin on the left, top
     * and right; MEDIUM uses 12 sp and SMALL 11 sp, both with regular_margin_small. The bottom
     * margin is always 0, and setting the params back triggers the relayout.
     */
    public void applyButtonSize(ButtonSize size) {
        if (!isSuppressed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addFriendButton.getLayoutParams();
            switch (size) {
                case LARGE:
                    addFriendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    addFriendButton.setPadding((int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small));
                    params.setMargins((int) context.getResources().getDimension(R.dimen.regular_margin),
                            (int) context.getResources().getDimension(R.dimen.regular_margin),
                            (int) context.getResources().getDimension(R.dimen.regular_margin), 0);
                    break;
                case MEDIUM:
                    addFriendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    addFriendButton.setPadding((int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small));
                    params.setMargins((int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small), 0);
                    break;
                case SMALL:
                    addFriendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    addFriendButton.setPadding((int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_ex_small));
                    params.setMargins((int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small),
                            (int) context.getResources().getDimension(R.dimen.regular_margin_small), 0);
                    break;
            }
            addFriendButton.setLayoutParams(params);
        }
    }

    @Override
    public void onStreamStateChanged(boolean audioActived, boolean streamActived) {
        // Both flags are stored before updateLoadingState runs, since it reads them to choose
        // between the video and the loading GIF.
        isPaused = streamActived;
        isUnstable = audioActived;

        updateLoadingState();
        updatePausedState(audioActived, streamActived);
    }

    @Override
    public void onVideoToggled(boolean isVideoOn) {
        if (isVideoOn) {
            unstableView.setVisibility(VISIBLE);
            hideVideo();
        } else {
            unstableView.setVisibility(GONE);
            showVideo();
        }
    }

    /**
     * Acts only when the frame is hidden. On Android 5.0 and later, a remote stream not yet marked
     * ready gets a circular reveal from the center out to half the frame's diagonal, e.g. a 400 by
     * 300 frame gives center 200,150 and radius 250. markReady afterwards makes later reveals
     * instant.
     */
    private void showVideo() {
        if (videoFrame.getVisibility() == INVISIBLE || videoFrame.getVisibility() == GONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isPublisher && !subscriber.isReady()) {
                // createCircularReveal throws on a detached view, so an unattached frame is simply
                // made visible.
                if (videoFrame.isAttachedToWindow()) {
                    int centerX = videoFrame.getWidth() / 2;
                    int centerY = videoFrame.getHeight() / 2;
                    float radius = (float) Math.hypot(centerX, centerY);
                    Animator anim = ViewAnimationUtils.createCircularReveal(videoFrame, centerX, centerY, 0, radius);
                    videoFrame.setVisibility(VISIBLE);
                    anim.start();
                } else {
                    videoFrame.setVisibility(VISIBLE);
                }
            } else {
                videoFrame.setVisibility(VISIBLE);
            }
            subscriber.markReady();
        }
    }

    /**
     * Acts only when the frame is visible. On Android 5.0 and later, remote tiles shrink a circle
     * to zero before hiding, and publisher tiles hide at once. INVISIBLE keeps the frame's space,
     * so the tile layout does not shift.
     */
    private void hideVideo() {
        if (videoFrame.getVisibility() == VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isPublisher) {
                if (videoFrame.isAttachedToWindow()) {
                    int cx = videoFrame.getWidth() / 2;
                    int cy = videoFrame.getHeight() / 2;
                    float radius = (float) Math.hypot(cx, cy);
                    Animator anim = ViewAnimationUtils.createCircularReveal(videoFrame, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Visibility changes only after the animation ends; changing it first
                            // would cut the animation short.
                            videoFrame.setVisibility(INVISIBLE);
                        }
                    });
                    anim.start();
                } else {
                    videoFrame.setVisibility(INVISIBLE);
                }
            } else {
                videoFrame.setVisibility(INVISIBLE);
            }
        }
    }
}
