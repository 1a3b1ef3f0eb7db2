/*
 * Queues LitSnackbarUpper popups so one record is current and at most one waits as next, each
 * record holding its callback weakly. show queues a record and asks any current popup to dismiss;
 * that popup is expected to report back through onDismissed, which promotes the waiting record
 * with showNext and calls its onShown. dismissCurrent closes the last-shown popup directly.
 * Timeouts are delayed messages on a main-looper Handler tagged with their record, and the record
 * fields change only under lock.
 */
package com.garvaren.lit.Widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

/*
Basically a duplicate of BaseTransientBottomBar SnackbarManager
 */
public class PopupManager {

    private static PopupManager instance;

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    interface Callback {
        void onShown();
        void onDismissed(int event);
    }

    private final Object lock;
    private final Handler handler;

    private SnackbarRecord currentRecord;
    private SnackbarRecord nextRecord;

    /**
     * Set by each show call and cleared by dismiss, so after a dismiss, dismissCurrent does
     * nothing until the next show.
     */
    private LitSnackbarUpper upperSnackbar;

    private PopupManager() {
        lock = new Object();
        handler =
                new Handler(
                        Looper.getMainLooper(),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                switch (message.what) {
                                    case MSG_TIMEOUT:
                                        handleTimeout((SnackbarRecord) message.obj);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
    }

    /**
     * Stays true after a dismissal is requested, until the popup reports back through onDismissed.
     */
    public boolean hasCurrent() {
        return currentRecord != null;
    }

    public void dismissCurrent() {
        if (upperSnackbar != null) {
            upperSnackbar.dismiss();
        }
    }

    /**
     * A repeat call for the current callback only updates the duration and reschedules the timer.
     * A new callback becomes next and replaces any other waiting record, which gets no notice.
     */
    public void show(int duration, Callback callback, LitSnackbarUpper snackbar) {
        upperSnackbar = snackbar;
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Means that the callback is already in the queue. We'll just update the duration
                currentRecord.duration = duration;

                // If this is the BaseTransientBottomBar currently being shown, call re-schedule it's
                // timeout
                handler.removeCallbacksAndMessages(currentRecord);
                scheduleTimeout(currentRecord);
                return;
            } else if (isNext(callback)) {
                nextRecord.duration = duration;
            } else {
                // Else, we need to create a new record and queue it
                nextRecord = new SnackbarRecord(duration, callback);
            }

            // While a current callback is alive, it receives DISMISS_EVENT_CONSECUTIVE and the new
            // record waits for onDismissed; if there is none, or it was collected, the new record
            // is shown immediately.
            if (currentRecord != null && notifyDismissed(currentRecord, Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE)) {
                // If we currently have a BaseTransientBottomBar, try and notify it that it should dismiss
                // the current
                return;
            } else {
                // Clear out the current record
                currentRecord = null;
                // Otherwise, just show it now
                showNext();
            }
        }
    }

    /**
     * Only notifies the callback; the record stays in its slot until onDismissed reports back.
     */
    public void dismiss(Callback callback, int event) {
        upperSnackbar = null;
        synchronized (lock) {
            if (isCurrent(callback)) {
                notifyDismissed(currentRecord, event);
            } else if (isNext(callback)) {
                notifyDismissed(nextRecord, event);
            }
        }
    }

    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // If the callback is from a BaseTransientBottomBar that is currently being
                // shown, we set it to null, and initiate the next in the queue
                currentRecord = null;
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }

    public void restartTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * Cancels the pending timeout; resumeTimeout schedules a fresh full delay rather than the time
     * remaining.
     */
    public void pauseTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    public void resumeTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public boolean isActive(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Does not start a timer; the promoted record times out only after restartTimeout or
     * resumeTimeout is called for it.
     */
    private void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;

            final SnackbarRecord record = currentRecord;
            final Callback callback = record.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                // The callback doesn't exist any more, so clear out the current record
                currentRecord = null;
            }
        }
    }

    /**
     * Returns false for a collected callback, which lets show skip waiting and promote at once.
     */
    private boolean notifyDismissed(SnackbarRecord record, int event) {
        final Callback callback = record.callbackRef.get();
        if (callback != null) {
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback callback) {
        return currentRecord != null && currentRecord.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return nextRecord != null && nextRecord.matches(callback);
    }

    private static class SnackbarRecord {
        private final WeakReference<Callback> callbackRef;
        private int duration;

        SnackbarRecord(int duration, Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Identity match; a null argument or a collected callback never matches.
         */
        boolean matches(Callback callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }

    /**
     * Snackbar's LENGTH_INDEFINITE, LENGTH_SHORT and LENGTH_LONG are -2, -1 and 0, so any positive
     * value is milliseconds: 2000 waits 2000 ms, LENGTH_SHORT 1500 ms, and LENGTH_LONG or any
     * other non-positive value 2750 ms.
     */
    private void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == Snackbar.LENGTH_INDEFINITE) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }
        final int durationMs;
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == Snackbar.LENGTH_SHORT) {
            durationMs = SHORT_DURATION_MS;
        } else {
            durationMs = LONG_DURATION_MS;
        }
        // The record is the message's obj, so removing by that token drops only its earlier
        // timeout.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    private void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A message for a record no longer current or next is ignored.
            if (currentRecord == record || nextRecord == record) {
                notifyDismissed(record, Snackbar.Callback.DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    private static final int MSG_TIMEOUT = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
}
