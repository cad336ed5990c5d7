/*
 * Delivers the task's transaction to onTransaction, and TransactionTask chooses it only when there
 * is no error and the transaction is not null.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMTransListener;

final class TransactionSuccessNotifier implements Runnable {
    private TransactionTask task;
    private PMTransListener listener;

    TransactionSuccessNotifier(TransactionTask task, PMTransListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onTransaction(task.transaction);
    }
}
