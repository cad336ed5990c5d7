/*
 * Fetches the stored payments list for a token. execute checks the token, sends a GET request with
 * it to the payments URL through HttpClient, and keeps the resulting collection. ServiceTask.run
 * then calls createRunnable once per listener and posts the chosen notifier to the main thread.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Payment;
import com.belvivio.android.listener.PMListPaymentsListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;
import java.util.Map;

public final class PaymentsTask extends ServiceTask<PMListPaymentsListener> {

    private String token;

    Collection<Payment> payments;

    public PaymentsTask(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        // A null or empty token throws WRONG_PARAMS with the message "Invalid password", so no
        // request is sent.
        super.checkNotEmpty(token, "password");

        Map<String, String> params = ApiUrls.tokenParams(token);

        payments = new HttpClient().sendForSafeStoreList(
                ApiUrls.paymentsUrl(), PMService.secretKey, PMService.publicKey, params,
                HttpClient.Method.GET, Payment.class, true, true);

    }

    @Override
    protected final Runnable createRunnable(PMListPaymentsListener listener) {
        return createPaymentsRunnable(listener);
    }

    private Runnable createPaymentsRunnable(PMListPaymentsListener listener) {
        // There are three outcomes. A set error selects the failed notifier, a missing result
        // selects the internal-error notifier, and otherwise the success notifier is used.
        if (error == null) {
            if (payments == null) {
                return new PaymentsInternalErrorNotifier(this, listener);
            }
            return new PaymentsSuccessNotifier(this, listener);
        } else {
            return new PaymentsFailedNotifier(this, listener);
        }
    }


}
