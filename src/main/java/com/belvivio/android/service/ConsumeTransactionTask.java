/*
 * Marks one transaction as consumed by sending a GET to a consume endpoint built from the
 * transaction id, and keeps the returned Transaction. execute validates the id, performs the
 * request with the keys held in PMService, and stores the result in the package-visible
 * transaction field. createRunnable then picks one of three listener runnables from the error and
 * transaction fields.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMConsumeTransListener;
import com.belvivio.android.net.HttpClient;

final class ConsumeTransactionTask extends ServiceTask
{

    Transaction transaction;

    private String transactionId;

    public ConsumeTransactionTask(Context context, String transactionId)
    {
        super(context);
        this.transactionId = transactionId;
    }

    @Override
    protected final void execute() throws PMError
    {
        // Null and empty ids both fail here, before any request is made.
        if (TextUtils.isEmpty(transactionId))
        {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid transactionId");
        }

        String url = "https://mobile.acmepay.example/transactions/" + this.transactionId + "/consume";

        HttpClient httpClient = new HttpClient();
        transaction = httpClient.sendForObject(url, PMService.secretKey, PMService.publicKey, null,
                                               HttpClient.Method.GET, Transaction.class, true, true);
    }

    @Override
    protected final boolean requiresInit()
    {
        // The request uses the keys that InitTask stores in PMService.
        return true;
    }

    private Runnable createRunnable(PMConsumeTransListener listener)
    {
        // An error gives the failure runnable, no error with a null transaction gives the
        // internal-error runnable, and anything else gives the success runnable.
        if (this.error == null)
        {
            if (transaction == null)
            {
                return new ConsumeInternalErrorRunnable(this, listener);
            }
            else
            {
                return new ConsumeSuccessRunnable(this, listener);
            }
        }
        else
        {
            return new ConsumeFailureRunnable(this, listener);
        }
    }

    @Override
    protected final Runnable createRunnable(Object listener)
    {
        return createRunnable((PMConsumeTransListener) listener);
    }

}
