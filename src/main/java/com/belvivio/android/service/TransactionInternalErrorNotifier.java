/*
 * Reports an INTERNAL PMError to onTransactionFailed using the task's errorMessage, which may be
 * null. TransactionTask chooses it when there is no error but no transaction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMTransListener;

final class TransactionInternalErrorNotifier implements Runnable {
    private TransactionTask task;
    private PMTransListener listener;

    TransactionInternalErrorNotifier(TransactionTask task, PMTransListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onTransactionFailed(new PMError(PMError.Type.INTERNAL, task.errorMessage));
    }
}
