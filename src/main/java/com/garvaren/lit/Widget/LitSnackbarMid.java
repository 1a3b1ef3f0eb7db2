/*
 * A snackbar for the middle of the main page that is queued by the MidSnackbarManager singleton.
 * The base class's show, dismiss and isShown reach that manager through the abstract hooks below,
 * and managerCallback is the key in each call. The manager's onShown and onDismissed calls go to
 * showView and hideView, which update the view on the main thread. No listener is exposed, so
 * onViewShown and onViewDismissed keep the base class's empty bodies.
 */
package com.garvaren.lit.Widget;

import android.view.ViewGroup;

/**
 * Snackbar in the middle of the main page (the greeting hint), queued by MidSnackbarManager.
 */
public class LitSnackbarMid extends LitSnackbar {

    /**
     * The one key MidSnackbarManager knows this snackbar by; every hook below passes this same
     * instance.
     */
    private final MidSnackbarManager.Callback managerCallback = new MidSnackbarManager.Callback() {
        @Override
        public void onShown() {
            showView();
        }

        @Override
        public void onDismissed(int event) {
            hideView(event);
        }
    };

    private LitSnackbarMid(ViewGroup parent, CharSequence text, int duration, Position position) {
        super(parent, text, duration, position);
    }

    /**
     * The last argument has no effect here.
     */
    public static LitSnackbarMid make(ViewGroup parent, CharSequence text, int duration, Position position, boolean flag) {
        // The only way to create one, since the constructor is private.
        return new LitSnackbarMid(parent, text, duration, position);
    }

    @Override
    void managerShow(int duration) {
        MidSnackbarManager.getInstance().show(duration, managerCallback, this);
    }

    @Override
    void managerDismiss(int event) {
        MidSnackbarManager.getInstance().dismiss(managerCallback, event);
    }

    @Override
    void managerOnDismissed() {
        // Called from hideView after the view is removed.
        MidSnackbarManager.getInstance().onDismissed(managerCallback);
    }

    @Override
    void managerRestartTimeout() {
        // Called from showView, so the timeout starts only when the view is on screen.
        MidSnackbarManager.getInstance().restartTimeout(managerCallback);
    }

    @Override
    boolean managerIsActive() {
        return MidSnackbarManager.getInstance().isActive(managerCallback);
    }
}
