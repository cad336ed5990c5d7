/*
 * Runnable chosen by PaymentsAvailService when no error is set; it hands the listener the
 * service's succeeded flag.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentsAvailListener;

final class PaymentsAvailNotifier implements Runnable {

    private PaymentsAvailService service;
    private PMPaymentsAvailListener listener;

    PaymentsAvailNotifier(final PaymentsAvailService service, final PMPaymentsAvailListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A false value here comes from a completed request whose reply reported no stored
        // payments.
        listener.onPaymentsAvaialable(service.succeeded);
    }

}
