package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a transaction in one of two modes chosen by the constructor: with a token given by the
 * caller, or with a payment method from which a token is fetched first. mode records which.
 */
final class PaymentTransactionTask extends TransactionTask {
    private InputMode mode;
    private boolean consumable;
    private PMPaymentMethod paymentMethod;
    private PMPaymentParams paymentParams;
    private String token;

    /**
     * Using transaction with token
     */
    public PaymentTransactionTask(final Context context, final String token,
            final PMPaymentParams params, final boolean consumable) {
        super(context);
        mode = InputMode.WithToken;
        this.token = token;
        paymentParams = params;
        this.consumable = consumable;
        // Default message for this task, set the same way by both constructors.
        errorMessage = "Internal error #14";
    }

    /**
     * Using transaction with payment method and token fetching.
     */
    public PaymentTransactionTask(final Context context, final PMPaymentMethod paymentMethod,
            final PMPaymentParams params, final boolean consumable) {
        super(context);
        mode = InputMode.WithMethod;
        this.paymentMethod = paymentMethod;
        this.paymentParams = params;
        this.consumable = consumable;
        errorMessage = "Internal error #14";
    }

    @Override
    protected final void execute() throws PMError {
        checkNotNull(paymentParams, "PaymentParams");

        // Only PaymentParams provides toMap, so any other PMPaymentParams implementation is
        // rejected as WRONG_PARAMS.
        if (paymentParams == null || !(paymentParams instanceof PaymentParams)) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentParams");
        }
        final Map<String, String> params = ((PaymentParams) paymentParams).toMap();

        if (mode == InputMode.WithMethod) {
            checkNotNull(paymentMethod, "PaymentMethod");
            // Overwrites the token field with the fetched token, which the request below then
            // sends.
            token = TokenService.fetchToken(getContext(), paymentMethod, paymentParams);
        } else {
            // Token mode only checks the token given at construction; an empty one is rejected
            // before any request.
            checkNotEmpty(token, "token");
        }

        transaction = new HttpClient().sendForObject("https://mobile.gateway.example/transactions",
                PMService.secretKey, PMService.publicKey, createMap(token, consumable, params),
                HttpClient.Method.POST, Transaction.class, true, true);
    }

    /**
     * Creates the HashMap with the data to send to the web service.
     *
     * @param token
     *            The token to send.
     * @param consumable
     *            Whether the transaction is consumable.
     * @param paymentMap
     *            Map with payment information.
     * @return A map with all the data in it to send to web service.
     */
    private Map<String, String> createMap(final String token, final boolean consumable,
            final Map<String, String> paymentMap) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("consumable", Boolean.toString(consumable));
        // putAll runs last, so a "token" or "consumable" key in paymentMap replaces the value set
        // above. For example, paymentMap {"amount":"100","token":"x"} sends token "x".
        params.putAll(paymentMap);
        return params;
    }

    /**
     * Enum containing input modes (token or method).
     */
    private enum InputMode {
        WithMethod, WithToken
    }
}
