package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPaymentsListener;

/**
 * Reports an INTERNAL PMError with a fixed message to onListPaymentsFailed, and PaymentsTask
 * chooses it when execute set no error but left payments null.
 */
final class PaymentsInternalErrorNotifier implements Runnable {
    private PaymentsTask task;
    private PMListPaymentsListener listener;

    PaymentsInternalErrorNotifier(PaymentsTask task, PMListPaymentsListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onListPaymentsFailed(new PMError(PMError.Type.INTERNAL, "Internal error #20"));
    }
}
