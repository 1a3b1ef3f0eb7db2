package com.garvaren.lit.Widget;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

/**
 * What LitSnackbarLower, LitSnackbarMid and LitSnackbarUpper share: a SnackbarLayout that is
 * added to the top or bottom of its parent when the snackbar's queue manager shows it, and removed
 * when the manager dismisses it. The manager times the dismissal; durations are Snackbar's
 * (0 LONG, -1 SHORT, -2 INDEFINITE, or a positive time in ms). Each subclass hands the calls on to
 * its own manager.
 */
abstract class LitSnackbar {

    /**
     * Keep these constant names equal to LitSnackbarLower.SnackbarPosition's, because its make
     * converts between them by name.
     */
    public enum Position {
        TOP,
        BOTTOM
    }

    /**
     * A horizontal LinearLayout holding the snackbar's TextView (id snackbar_text). Not static:
     * while it is in the parent it keeps its snackbar reachable, because the managers hold the
     * snackbar's callback only weakly.
     */
    public class SnackbarLayout extends LinearLayout {
        SnackbarLayout() {
            super(parent.getContext());
        }
    }

    // The managers may call back on the caller's thread; the views are changed on the main thread.
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup parent;
    private final int duration;
    private final Position position;
    private final SnackbarLayout view;

    LitSnackbar(ViewGroup parent, CharSequence text, int duration, Position position) {
        this.parent = parent;
        this.duration = duration;
        this.position = position;
        // This must come after parent is assigned, since the inner layout's constructor reads
        // parent for its context.
        view = new SnackbarLayout();
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        view.addView(textView);
    }

    abstract void managerShow(int duration);

    abstract void managerDismiss(int event);

    abstract void managerOnDismissed();

    abstract void managerRestartTimeout();

    abstract boolean managerIsActive();

    void onViewShown() {
    }

    void onViewDismissed(int event) {
    }

    public SnackbarLayout getView() {
        return view;
    }

    public void show() {
        managerShow(duration);
    }

    public void dismiss() {
        // Every dismissal made through here reaches the listener as Snackbar's
        // DISMISS_EVENT_MANUAL.
        managerDismiss(android.support.design.widget.Snackbar.Callback.DISMISS_EVENT_MANUAL);
    }

    /**
     * True while the snackbar is shown or waiting in its manager's queue.
     */
    public boolean isShown() {
        return managerIsActive();
    }

    /**
     * Called by the manager callback when this snackbar's turn comes.
     */
    final void showView() {
        // Show and hide runnables share one main-looper handler, so they run in the order they
        // were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without this check, a second show while the view is attached would make addView
                // throw, because the view already has a parent.
                if (view.getParent() == null) {
                    addToParent();
                }
                onViewShown();
                // The timeout starts once the view is shown.
                managerRestartTimeout();
            }
        });
    }

    /**
     * Called by the manager callback on a timeout, a dismiss or when the next snackbar replaces
     * this one.
     */
    final void hideView(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view leaves the parent before the manager is told, and the subclass hook
                // runs last.
                parent.removeView(view);
                managerOnDismissed();
                onViewDismissed(event);
            }
        });
    }

    private void addToParent() {
        boolean top = position == Position.TOP;
        // FrameLayout is checked first, so any subclass of FrameLayout also takes the gravity
        // branch.
        if (parent instanceof FrameLayout) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM));
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(view, params);
        } else {
            // In a LinearLayout the index puts it first or last.
            parent.addView(view, top ? 0 : -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
