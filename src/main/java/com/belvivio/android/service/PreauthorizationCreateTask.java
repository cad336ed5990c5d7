/*
 * Creates a preauthorization for a stored payment. It posts the payment id, a consumable flag and
 * the fields of the payment parameters to the preauthorizations endpoint. The parsed response goes
 * into the inherited transaction field. The public constructor also sets the inherited
 * errorMessage.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a preauthorization for a payment.
 */
final class PreauthorizationCreateTask extends PreauthService {

    private PMPaymentParams paymentParams;
    private boolean consumable;
    private String paymentId;

    public PreauthorizationCreateTask(Context context, String paymentId, PMPaymentParams paymentParams,
            boolean consumable) {
        super(context);
        this.paymentId = paymentId;
        this.paymentParams = paymentParams;
        this.consumable = consumable;
        this.errorMessage = "Internal error #18";
    }

    @SuppressWarnings("unused")
    private PreauthorizationCreateTask(Context context, PMPaymentParams paymentParams, boolean consumable) {
        super(context);
        this.paymentParams = paymentParams;
        this.consumable = consumable;
        this.errorMessage = "Internal error #18";
    }

    @Override
    protected final void execute() throws PMError {

        PaymentParams pPaymentParams = null;

        checkNotNull(paymentParams, "PaymentParams");
        // execute needs toMap from the concrete PaymentParams type. Any other PMPaymentParams
        // implementation is rejected as WRONG_PARAMS.
        if (paymentParams instanceof PaymentParams) {
            pPaymentParams = (PaymentParams) paymentParams;
        } else {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentParams");
        }

        Map<String, String> paymentParamsMap = pPaymentParams.toMap();

        // paymentId is checked only after the parameters have been validated and converted to a
        // map.
        checkNotEmpty(this.paymentId, "paymentId");

        HttpClient client = new HttpClient();
        Map<String, String> payMap = new HashMap<>();
        payMap.put("payment", this.paymentId);
        payMap.put("consumable", Boolean.toString(this.consumable));
        // Copied last, so a parameter key named payment or consumable replaces the value set
        // above.
        payMap.putAll(paymentParamsMap);
        transaction = client.sendForObject("https://mobile.api.example/preauthorizations", PMService.secretKey,
                PMService.publicKey, payMap, HttpClient.Method.POST, Transaction.class, true, true);
    }
}
