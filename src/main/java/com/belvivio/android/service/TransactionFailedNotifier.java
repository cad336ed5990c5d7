/*
 * Reports a failed transaction by passing the task's stored error to onTransactionFailed, and
 * TransactionTask chooses it whenever that error is set.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMTransListener;

final class TransactionFailedNotifier implements Runnable {
    private TransactionTask task;
    private PMTransListener listener;

    TransactionFailedNotifier(TransactionTask task, PMTransListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onTransactionFailed(task.getError());
    }

}
