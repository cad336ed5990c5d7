/*
 * Fetches the transaction list with one GET request, using the keys stored in PMService, and keeps
 * it in the package-visible transactions field. createRunnable maps the outcome to a listener
 * callback. An error gives the failure runnable, a null collection gives the internal-error
 * runnable, and anything else, including an empty collection, gives the success runnable.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMListTransListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;

final class ListTransactionsTask extends ServiceTask
{

    Collection<Transaction> transactions;

    public ListTransactionsTask(Context context)
    {
        super(context);
    }

    @Override
    protected final void execute() throws PMError
    {
        String url = "https://mobile.acmepay.example/transactions";

        HttpClient httpClient = new HttpClient();
        transactions = httpClient.sendForList(url, PMService.secretKey, PMService.publicKey, null,
                                              HttpClient.Method.GET, Transaction.class, true, true);
    }

    @Override
    protected final boolean requiresInit()
    {
        // The request relies on the keys that InitTask places in PMService.
        return true;
    }

    private Runnable createRunnable(PMListTransListener listener)
    {
        if (this.error == null)
        {
            if (transactions == null)
            {
                return new ListTransactionsInternalErrorRunnable(this, listener);
            }
            else
            {
                return new ListTransactionsSuccessRunnable(this, listener);
            }
        }
        else
        {
            return new ListTransactionsFailureRunnable(this, listener);
        }
    }

    @Override
    protected final Runnable createRunnable(Object listener)
    {
        return createRunnable((PMListTransListener) listener);
    }

}
