/*
 * Runnable that reports a failed transaction lookup with a new INTERNAL PMError;
 * GetTransactionTask picks it when the task ends with neither an error nor a transaction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

final class GetTransactionInternalErrorNotifier implements Runnable {

    private GetTransactionTask task;
    private PMGetTransListener listener;

    GetTransactionInternalErrorNotifier(GetTransactionTask task, PMGetTransListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onGetTransactionFailed(new PMError(PMError.Type.INTERNAL, "Internal error #12"));
    }
}
