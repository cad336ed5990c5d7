/*
 * Runnable that hands the SavePaymentTask's stored error to the listener's onPaymentSavedFailed
 * callback; the task picks it whenever its error field is set.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentSavedListener;

final class PaymentSavedFailureNotifier implements Runnable {

    private SavePaymentTask task;
    private PMPaymentSavedListener listener;

    PaymentSavedFailureNotifier(SavePaymentTask task, PMPaymentSavedListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPaymentSavedFailed(this.task.error);
    }
}
