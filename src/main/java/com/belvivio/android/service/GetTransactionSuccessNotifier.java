/*
 * Runnable that passes the transaction fetched by GetTransactionTask to the listener's
 * onGetTransaction callback; the task picks it only when it has no error and a non-null
 * transaction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

final class GetTransactionSuccessNotifier implements Runnable {

    private GetTransactionTask task;
    private PMGetTransListener listener;

    GetTransactionSuccessNotifier(GetTransactionTask task, PMGetTransListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onGetTransaction(this.task.transaction);
    }
}
