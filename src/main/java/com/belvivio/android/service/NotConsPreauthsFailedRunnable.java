/*
 * Delivers the PMError held by a NonConsumedPreauthsTask to the listener's failure callback when
 * run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle a failed non consumed preauthorization call.
 */
final class NotConsPreauthsFailedRunnable implements Runnable {

    NotConsPreauthsFailedRunnable(final NonConsumedPreauthsTask task,
            final PMListNotConsPreauthsListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // task.error is read when the runnable runs, not when it is built, so this call sees the
        // task's value at that moment.
        listener.onListNotConsPreauthsFailed(task.error);
    }

    private NonConsumedPreauthsTask task;
    private PMListNotConsPreauthsListener listener;
}
