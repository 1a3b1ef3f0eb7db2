/*
 * A snackbar for the bottom drawer whose showing, dismissal and timing are left to the
 * DrawerManager singleton, with managerCallback serving as this snackbar's key in every manager
 * call. When its turn comes or ends, the manager calls managerCallback, which hands over to the
 * base class's showView or hideView; these change the view on the main thread and then call
 * onViewShown or onViewDismissed. Those two tell the optional public Callback.
 */
package com.garvaren.lit.Widget;

import android.view.ViewGroup;

/**
 * Bottom drawer snackbar, queued by DrawerManager.
 */
public class LitSnackbarLower extends LitSnackbar {

    /**
     * Kept in step with Position by constant name: the second make maps one to the other with
     * valueOf(name()), which throws IllegalArgumentException for any name Position lacks.
     */
    public enum SnackbarPosition {
        TOP,
        BOTTOM
    }

    /**
     * Told when the snackbar is shown and dismissed; both methods do nothing by default.
     */
    public static class Callback {
        public void onShown(LitSnackbarLower snackbar) {
        }

        public void onDismissed(LitSnackbarLower snackbar, int event) {
        }
    }

    /**
     * The same instance goes into every DrawerManager call below, so it is the identity the
     * manager keeps for this snackbar.
     */
    private final DrawerManager.Callback managerCallback = new DrawerManager.Callback() {
        @Override
        public void onShown() {
            showView();
        }

        @Override
        public void onDismissed(int event) {
            hideView(event);
        }
    };

    /**
     * Null means nobody is told; setCallback replaces any earlier one.
     */
    private Callback callback;

    private LitSnackbarLower(ViewGroup parent, CharSequence text, int duration, Position position) {
        super(parent, text, duration, position);
    }

    /**
     * The last argument has no effect here.
     */
    public static LitSnackbarLower make(ViewGroup parent, CharSequence text, int duration, Position position, boolean flag) {
        return new LitSnackbarLower(parent, text, duration, position);
    }

    public static LitSnackbarLower make(ViewGroup parent, CharSequence text, int duration, SnackbarPosition position, boolean flag) {
        // For example, SnackbarPosition.BOTTOM gives "BOTTOM" and so Position.BOTTOM.
        return make(parent, text, duration, Position.valueOf(position.name()), flag);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Like hide, this only calls dismiss, which reports DISMISS_EVENT_MANUAL.
     */
    public void close() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    @Override
    void onViewShown() {
        // Runs on the main thread after the view has been added and before the timeout restarts.
        if (callback != null) {
            callback.onShown(this);
        }
    }

    @Override
    void onViewDismissed(int event) {
        // Runs after the view has left its parent and the manager has been told.
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }

    @Override
    void managerShow(int duration) {
        // Besides the callback, the snackbar itself is passed.
        DrawerManager.getInstance().show(duration, managerCallback, this);
    }

    @Override
    void managerDismiss(int event) {
        DrawerManager.getInstance().dismiss(managerCallback, event);
    }

    @Override
    void managerOnDismissed() {
        // Called from hideView once the view has been removed.
        DrawerManager.getInstance().onDismissed(managerCallback);
    }

    @Override
    void managerRestartTimeout() {
        // Called from showView after the view is shown, so the timeout counts from when it is on
        // screen.
        DrawerManager.getInstance().restartTimeout(managerCallback);
    }

    @Override
    boolean managerIsActive() {
        return DrawerManager.getInstance().isActive(managerCallback);
    }
}
