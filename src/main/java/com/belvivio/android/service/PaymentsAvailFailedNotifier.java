/*
 * Runnable that PaymentsAvailService picks when its error is set; it reports that error to the
 * listener's failure callback.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentsAvailListener;

final class PaymentsAvailFailedNotifier implements Runnable {
    private PaymentsAvailService service;
    private PMPaymentsAvailListener listener;

    PaymentsAvailFailedNotifier(final PaymentsAvailService service, final PMPaymentsAvailListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The error is read from the service when run executes, not at construction.
        listener.onPaymentsAvaialableFailed(service.error);
    }
}
