package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle a failed non consumed preauthorization call that produced
 * an internal error.
 */
final class NotConsPreauthsInternalErrorRunnable implements Runnable {

    /**
     * Holds the listener; the error reported comes from run, not from the task.
     */
    NotConsPreauthsInternalErrorRunnable(final NonConsumedPreauthsTask task,
            final PMListNotConsPreauthsListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Always reports this fixed INTERNAL error; the task's own error is not used.
        listener.onListNotConsPreauthsFailed(new PMError(PMError.Type.INTERNAL, "Internal error #7"));
    }

    private PMListNotConsPreauthsListener listener;
    private NonConsumedPreauthsTask task;
}
