/*
 * Fetches one transaction by id from the mobile API with a signed GET request and reports the
 * outcome through a PMGetTransListener. execute stores the parsed Transaction in the
 * package-visible transaction field, which the success notifier reads later. For that reason
 * execute must run before createRunnable. createRunnable then uses the error and transaction
 * fields to pick one of three notifier Runnables.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMGetTransListener;
import com.belvivio.android.net.HttpClient;

final class GetTransactionTask extends ServiceTask {
    private String transactionId;
    Transaction transaction;

    public GetTransactionTask(Context context, String transactionId) {
        super(context);
        this.transactionId = transactionId;
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final Runnable createRunnable(Object listener) {
        // Casts the listener, so passing any other listener type throws ClassCastException.
        return createRunnable((PMGetTransListener) listener);
    }

    @Override
    protected final void execute() throws PMError {
        // Null and empty ids are both rejected before any request is built.
        if (TextUtils.isEmpty(this.transactionId)) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid transactionId");
        }

        HttpClient client = new HttpClient();
        this.transaction = client.sendForObject("https://mobile.api.example/transactions/" + this.transactionId,
                PMService.secretKey, PMService.publicKey, null, HttpClient.Method.GET, Transaction.class, true, true);
    }

    // Reports the error if one occurred, otherwise the transaction, or an internal error if neither is set
    private Runnable createRunnable(PMGetTransListener listener) {
        return error == null ? (transaction == null ? new GetTransactionInternalErrorNotifier(this, listener)
                : new GetTransactionSuccessNotifier(this, listener)) : new GetTransactionFailureNotifier(this, listener);
    }
}
