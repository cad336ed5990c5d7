/*
 * Reports a failed payments listing by passing the task's stored error to onListPaymentsFailed,
 * and PaymentsTask chooses it whenever its error is set.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPaymentsListener;

final class PaymentsFailedNotifier implements Runnable {
    private PaymentsTask task;
    private PMListPaymentsListener listener;

    PaymentsFailedNotifier(PaymentsTask task, PMListPaymentsListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onListPaymentsFailed(task.getError());
    }
}
