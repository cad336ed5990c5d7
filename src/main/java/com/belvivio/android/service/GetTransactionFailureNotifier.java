/*
 * Runnable that hands the failed GetTransactionTask's stored error to the listener's
 * onGetTransactionFailed callback; the task picks it whenever its error field is set.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

final class GetTransactionFailureNotifier implements Runnable {

    private GetTransactionTask task;
    private PMGetTransListener listener;

    GetTransactionFailureNotifier(GetTransactionTask task, PMGetTransListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onGetTransactionFailed(this.task.error);
    }
}
