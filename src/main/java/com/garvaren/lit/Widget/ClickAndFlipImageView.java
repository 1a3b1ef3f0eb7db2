/*
 * Image view that flips between a front and a back drawable when clicked, with a two-part flip
 * animation and a shrink/expand effect while pressed. setDrawables must run first: it loads both
 * flip animations, makes this view their listener and installs the click and touch handlers. A
 * click disables the view and starts the first half, and onAnimationEnd chains into the second
 * half. isFront and pressed are the state shared by the display, click and touch code.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garvaren.lit.R;

public class ClickAndFlipImageView extends ImageView implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
	private Drawable frontDrawable;
	private Drawable backDrawable;
	/**
	 * Chooses the drawable refreshImage shows; it starts on the front and is toggled once per
	 * flip, at the midpoint.
	 */
	private boolean isFront = true;
	private Animation flipToMiddleAnimation;
	private Animation flipFromMiddleAnimation;
	private OnFlipListener flipListener;

    /**
     * True between the shrink on DOWN and its matching expand, so repeated DOWN or UP events don't
     * replay the same animation.
     */
    private boolean pressed = false;

	public ClickAndFlipImageView(Context context) {
		super(context);
	}

    public ClickAndFlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAndFlipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    /**
     * The listeners are attached only here, so a view never given drawables has no flip or press
     * behaviour of its own.
     */
    public void setDrawables(Drawable normalDrawable, Drawable pressedDrawable) {
        this.frontDrawable = normalDrawable;
        this.backDrawable = pressedDrawable;
        flipToMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.flip_to_middle);
        flipToMiddleAnimation.setAnimationListener(this);
        flipFromMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.flip_from_middle);
        flipFromMiddleAnimation.setAnimationListener(this);

        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

	public void showFront() {
        isFront = true;
        refreshImage();
    }

    public void showBack() {
		isFront = false;
        refreshImage();
	}

	private void refreshImage() {
        if (isFront) {
            setImageDrawable(frontDrawable);
        } else {
            setImageDrawable(backDrawable);
		}
	}

	public void setOnFlipListener(OnFlipListener flipListener) {
		this.flipListener = flipListener;
	}

	@Override
	public void onClick(View v) {
		// Disabling blocks further clicks until the second half ends, so a flip cannot be
		// restarted midway.
		setEnabled(false);
		// Drops any animation still attached, such as a press shrink or expand, before the first
		// flip half takes over.
		clearAnimation();
        setAnimation(flipToMiddleAnimation);
        startAnimation(flipToMiddleAnimation);
		// The listener is told as the flip begins, before the face has changed.
		if (flipListener != null) {
			flipListener.onFlip();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!pressed) {
                    // Shrinks only on the first DOWN of a press; the flag keeps it to one shrink
                    // until an expand resets it.
                    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shrink_from_normal_to_80));
                    pressed = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (pressed) {
                    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.expand_from_80_to_normal));
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.expand_from_80_to_normal));
                    pressed = false;
                }
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs and
        // the click listener fires after UP.
        return false;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// At the midpoint isFront is toggled and the new face shown before the second half starts;
		// once that second half ends the view takes clicks again.
		if (animation == flipToMiddleAnimation) {
			isFront = !isFront;
            refreshImage();
			clearAnimation();
            setAnimation(flipFromMiddleAnimation);
            startAnimation(flipFromMiddleAnimation);
		} else {
            // Only the two flip animations have this view as their listener, since the press
            // animations in onTouch get none, so this branch runs when the second half ends and
            // does not toggle isFront again.
            refreshImage();
			this.setEnabled(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * Callback that onClick fires as each flip starts.
	 */
	public interface OnFlipListener {
		void onFlip();
	}
}
