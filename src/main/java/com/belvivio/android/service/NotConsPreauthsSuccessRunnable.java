/*
 * Hands the preauthorizations fetched by a NonConsumedPreauthsTask to the listener's success
 * callback when run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle a successful non consumed preauthorizations call.
 */
final class NotConsPreauthsSuccessRunnable implements Runnable {

    NotConsPreauthsSuccessRunnable(final NonConsumedPreauthsTask task,
            final PMListNotConsPreauthsListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // NonConsumedPreauthsTask creates this runnable only after finding no error and a non-null
        // list.
        listener.onListNotConsPreauths(task.preauthorizations);
    }

    private NonConsumedPreauthsTask task;
    private PMListNotConsPreauthsListener listener;
}
