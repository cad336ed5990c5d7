/*
 * Saves a payment on the server by posting its id and a token through HttpClient.sendForSafeStore.
 * The returned Payment is kept in savedPayment. After execute runs, createRunnable uses error and
 * savedPayment to choose which notifier informs the PMPaymentSavedListener. The public check and
 * getter methods delegate unchanged to ServiceTask.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Payment;
import com.belvivio.android.listener.PMPaymentSavedListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a payment on the server, protected by a password.
 */
public final class SavePaymentTask extends ServiceTask {

    private Payment payment;
    private String token;

    /**
     * Read by PaymentSavedNotifier and assigned only in execute.
     */
    Payment savedPayment;

    public SavePaymentTask(Context context, Payment payment, String token) {
        super(context);
        this.payment = payment;
        this.token = token;
    }

    @Override
    public final void checkNotNull(Object value, String name) throws PMError {
        super.checkNotNull(value, name);
    }

    @Override
    public final void checkNotEmpty(String value, String name) throws PMError {
        super.checkNotEmpty(value, name);
    }

    @Override
    public final PMError getError() {
        return super.getError();
    }

    @Override
    public final Context getContext() {
        return super.getContext();
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final Runnable createRunnable(Object listener) {
        // Casts the listener, so passing any other listener type throws ClassCastException.
        return createRunnable((PMPaymentSavedListener) listener);
    }

    // Reports the error if one occurred, otherwise the saved payment, or an internal error if neither is set
    private Runnable createRunnable(PMPaymentSavedListener listener) {
        // Example: if error is set and savedPayment is also non-null, the failure notifier still
        // wins, because error is tested first.
        return error == null ? (savedPayment == null ? new PaymentSavedInternalErrorNotifier(this, listener)
                : new PaymentSavedNotifier(this, listener)) : new PaymentSavedFailureNotifier(this, listener);
    }

    @Override
    protected final void execute() throws PMError {

        super.checkNotNull(this.payment, "payment");
        // The token is validated under the name password but sent under the key token.
        super.checkNotEmpty(this.token, "password");

        String paymentId = this.payment.getId();

        Map<String, String> payMap = new HashMap<>();
        payMap.put("id", paymentId);
        payMap.put("token", token);

        HttpClient client = new HttpClient();
        this.savedPayment = client.sendForSafeStore("https://mobile.api.example/payments",
                PMService.secretKey, PMService.publicKey, payMap,
                HttpClient.Method.POST, Payment.class, true, true);

    }

}
