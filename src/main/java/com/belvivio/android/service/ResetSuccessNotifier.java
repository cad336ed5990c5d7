/*
 * Runnable PaymentsResetService picks whenever no error is set, so it runs even when the reply
 * reports no success.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMResetPaymentsListener;

final class ResetSuccessNotifier implements Runnable {

    private PaymentsResetService service;
    private PMResetPaymentsListener listener;

    ResetSuccessNotifier(final PaymentsResetService service, final PMResetPaymentsListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // succeeded holds the reply's isSuccess value.
        listener.onResetPayments(service.succeeded);
    }

}
