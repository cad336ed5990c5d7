/*
 * Runnable that passes the payment returned by SavePaymentTask to the listener's onPaymentSaved
 * callback; the task picks it only when it has no error and a non-null saved payment.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentSavedListener;

final class PaymentSavedNotifier implements Runnable {

    private SavePaymentTask task;
    private PMPaymentSavedListener listener;

    PaymentSavedNotifier(SavePaymentTask task, PMPaymentSavedListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPaymentSaved(this.task.savedPayment);
    }
}
