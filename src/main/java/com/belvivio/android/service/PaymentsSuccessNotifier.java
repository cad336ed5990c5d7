package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPaymentsListener;

/**
 * Delivers the task's fetched payments collection to onListPayments, and PaymentsTask chooses it
 * only when there is no error and payments is not null.
 */
final class PaymentsSuccessNotifier implements Runnable {
    private PaymentsTask task;
    private PMListPaymentsListener listener;

    PaymentsSuccessNotifier(PaymentsTask task, PMListPaymentsListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onListPayments(task.payments);
    }
}
