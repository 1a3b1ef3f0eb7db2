/*
 * Static helpers that fade, slide, pulse or restart a hint animation on a given view; each starts
 * at once and returns without waiting. fadeOut and fadeIn use view animations that also switch
 * visibility, while the slide and pulse helpers use property animators that change the view's real
 * translation or scale.
 */
package com.garvaren.lit.Utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garvaren.lit.R;

public class ViewAnimations {

    // Use this to fade out a view  (duration and startoffset are always int, they are in millis)
    public static void fadeOut(final View view, int duration, int offset){
        // Alpha Animate
        Animation anim = new AlphaAnimation( 1.0f, 0.0f ) ;
        // Times are in milliseconds: with duration 300 and offset 200, the fade starts 200ms after
        // the call and ends 500ms after it.
        anim.setDuration( duration ) ;
        anim.setStartOffset( offset ) ;

        view.setAnimation( anim ) ;// set the Animation to the view
        anim.setAnimationListener(new Animation.AnimationListener(){
            // Hiding here matters because a view animation does not keep its final alpha by
            // default, so without it the view would snap back to fully opaque.
            public void onAnimationEnd(Animation animation) {
                // After animation hide view
                view.setVisibility( View.GONE );
            }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationStart(Animation animation) { }
        });
        view.startAnimation( anim ) ; // Start the animation

    }

    // Use this to fade in a view  (duration and startoffset are always int, they are in millis)
    public static void fadeIn(final View view, int duration, int offset) {
        // Alpha Animate
        Animation anim = new AlphaAnimation( 0.0f, 1.0f ) ;
        // Same timing as fadeOut: the offset delays the start and the duration follows it.
        anim.setDuration( duration ) ;
        anim.setStartOffset(offset) ;

        view.setAnimation( anim ) ;// set the Animation to the view
        anim.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationStart(Animation animation) {
                view.setVisibility( View.VISIBLE ) ;
            }
        });
        // Start the animation
        view.startAnimation( anim ) ;
    }

    public static void animateTranslationY(final View view, int translationFrom, int translationTo, int duration)
    {
        // Values are absolute translationY in pixels: from 0 to 200 with duration 300 moves the
        // view 200px down over 300ms, and it stays there after the end.
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY", translationFrom, translationTo);
        slide.setDuration(duration);
        // Every listener body is empty, so nothing runs when the slide starts, ends, repeats or is
        // cancelled.
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slide.start();
    }

    /**
     * Does the same as animateTranslationY, step for step.
     */
    public static void animateTranslationYAgain(final View view, int translationFrom, int translationTo, int duration)
    {
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY", translationFrom, translationTo);
        slide.setDuration(duration);
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slide.start();
    }

    public static void pulseView(View view) {
        AnimatorSet set = new AnimatorSet();

        // An ofFloat with a single value animates from the view's scale at the moment the animator
        // starts.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.5f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.5f);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f);

        set.playTogether(scaleUpX, scaleUpY);
        // The scale-down pair starts after scaleUpX ends, so it starts from 1.5. setDuration(100)
        // applies to each child, which makes about 200ms in all: 100ms up to 1.5, then 100ms back
        // to 1.0.
        set.play(scaleDownX).with(scaleDownY).after(scaleUpX);

        set.setDuration(100);
        set.start();
    }

    // restarts the "pull down to see more" hint animation
    public static void showPullDownHint(View view)
    {
        // Clearing first drops any running animation, so the hint always starts over from its
        // first frame.
        view.clearAnimation();
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.pull_down_to_see_more_animation));
    }
}
