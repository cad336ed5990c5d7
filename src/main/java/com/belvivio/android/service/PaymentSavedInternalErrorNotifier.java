/*
 * Runnable that reports a failed payment save with a new INTERNAL PMError; SavePaymentTask picks
 * it when the task ends with neither an error nor a saved payment.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentSavedListener;

final class PaymentSavedInternalErrorNotifier implements Runnable {

    private SavePaymentTask task;
    private PMPaymentSavedListener listener;

    PaymentSavedInternalErrorNotifier(SavePaymentTask task, PMPaymentSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPaymentSavedFailed(new PMError(PMError.Type.INTERNAL, "Internal error #19"));
    }
}
