/*
 * Runnable that PaymentsResetService returns from createRunnable when its error is set, passing
 * that error to the reset-failure callback.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMResetPaymentsListener;

final class ResetFailedNotifier implements Runnable {

    private PaymentsResetService service;
    private PMResetPaymentsListener listener;

    ResetFailedNotifier(final PaymentsResetService service, final PMResetPaymentsListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Reads the service's error at run time.
        listener.onResetPaymentsFailed(service.error);
    }

}
