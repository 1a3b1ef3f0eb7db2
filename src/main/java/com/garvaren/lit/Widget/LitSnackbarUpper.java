/*
 * A top pop-up snackbar, queued by the PopupManager singleton, with managerCallback as its key in
 * every call. The manager reports the snackbar's turn through managerCallback, which goes on to
 * the base class's showView or hideView, and those change the view on the main thread. No listener
 * is offered, so the shown and dismissed hooks keep their empty base bodies.
 */
package com.garvaren.lit.Widget;

import android.view.ViewGroup;

/**
 * Top pop-up snackbar, queued by PopupManager.
 */
public class LitSnackbarUpper extends LitSnackbar {

    /**
     * Each hook below passes this same instance, so PopupManager can tell this snackbar from the
     * others in its queue.
     */
    private final PopupManager.Callback managerCallback = new PopupManager.Callback() {
        @Override
        public void onShown() {
            showView();
        }

        @Override
        public void onDismissed(int event) {
            hideView(event);
        }
    };

    private LitSnackbarUpper(ViewGroup parent, CharSequence text, int duration, Position position) {
        super(parent, text, duration, position);
    }

    /**
     * The last argument has no effect here.
     */
    public static LitSnackbarUpper make(ViewGroup parent, CharSequence text, int duration, Position position, boolean flag) {
        // The only way to create one, since the constructor is private.
        return new LitSnackbarUpper(parent, text, duration, position);
    }

    @Override
    void managerShow(int duration) {
        PopupManager.getInstance().show(duration, managerCallback, this);
    }

    @Override
    void managerDismiss(int event) {
        PopupManager.getInstance().dismiss(managerCallback, event);
    }

    @Override
    void managerOnDismissed() {
        // Called from hideView after the view is removed.
        PopupManager.getInstance().onDismissed(managerCallback);
    }

    @Override
    void managerRestartTimeout() {
        // Called from showView so that the timeout counts from display.
        PopupManager.getInstance().restartTimeout(managerCallback);
    }

    @Override
    boolean managerIsActive() {
        return PopupManager.getInstance().isActive(managerCallback);
    }
}
