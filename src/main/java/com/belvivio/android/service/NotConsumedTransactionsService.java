package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMListNotConsTransListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;
import java.util.HashMap;

/**
 * Lists the non-consumed transactions over the API, calls the
 * {@link PMListNotConsTransListener} callback on completion.
 * Call this.execute() to perform the request.
 * 
 */
final class NotConsumedTransactionsService extends BaseService<PMListNotConsTransListener> {

    /**
     * Set by execute; with no error recorded, a null here is reported as an internal error, not as
     * an empty success.
     */
    Collection<Transaction> transactions;

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        final String url = "https://mobile.api.example/transactions/non-consumed";
        final HashMap<String, String> params = null;

        final HttpClient httpClient = new HttpClient();

        // The reply is parsed as a collection of Transaction; an empty collection still counts as
        // success.
        transactions = httpClient.sendForList(url,
                PMService.secretKey,
                PMService.publicKey,
                params,
                HttpClient.Method.GET,
                Transaction.class,
                true, true);
    }

    @Override
    protected final Runnable createRunnable(final PMListNotConsTransListener handler) {
        Runnable handledRunnable;
        // Three outcomes: a recorded error goes to the failed notifier, a null collection to the
        // internal error notifier, anything else to the success notifier.
        if (error == null) {
            if (transactions == null) {
                handledRunnable = new NotConsumedInternalErrorNotifier(this, handler);
            } else {
                handledRunnable = new NotConsumedSuccessNotifier(this, handler);
            }
        } else {
            handledRunnable = new NotConsumedFailedNotifier(this, handler);
        }
        return handledRunnable;
    }

    /**
     * Creates a {@link NotConsumedTransactionsService} instance
     * 
     * @param context
     *            the Android context from where this method is called
     * @see NotConsumedTransactionsService#execute()
     */
    public NotConsumedTransactionsService(final Context context) {
        super(context);
    }
}
