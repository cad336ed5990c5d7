/*
 * Creates a transaction for a payment. It posts the payment id, a consumable flag and the payment
 * parameter fields to the transactions endpoint. The parsed Transaction is stored in the inherited
 * transaction field. The constructor also sets the inherited errorMessage.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a transaction for a payment.
 */
final class TransactionCreateTask extends TransactionTask {

    private boolean consumable;
    private String paymentId;
    private PMPaymentParams paymentParams;

    public TransactionCreateTask(Context context, String paymentId, PMPaymentParams paymentParams, boolean consumable) {
        super(context);
        this.paymentId = paymentId;
        this.paymentParams = paymentParams;
        this.consumable = consumable;
        errorMessage = "Internal error #17";
    }

    @Override
    final protected void execute() throws PMError {

        PaymentParams pPaymentParams = null;

        checkNotNull(this.paymentParams, "PaymentParams");
        // Any value that is not a PaymentParams, including null, fails this test and is reported
        // as WRONG_PARAMS.
        if ((this.paymentParams != null) && (this.paymentParams instanceof PaymentParams)) {
            pPaymentParams = (PaymentParams) this.paymentParams;
        } else {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentParams");
        }

        Map<String, String> paymentParamsMap = pPaymentParams.toMap();

        checkNotEmpty(this.paymentId, "paymentId");

        HttpClient client = new HttpClient();
        Map<String, String> payMap = new HashMap<>();
        payMap.put("payment", this.paymentId);
        // Boolean.toString sends the flag as the text true or false.
        payMap.put("consumable", Boolean.toString(this.consumable));
        // Parameter fields are added last, so they overwrite payment or consumable if they use
        // those keys.
        payMap.putAll(paymentParamsMap);
        this.transaction = client.sendForObject("https://mobile.api.example/transactions", PMService.secretKey,
                PMService.publicKey, payMap, HttpClient.Method.POST, Transaction.class, true, true);
    }
}
