package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.PMPaymentsAvailListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;

/**
 * Queries payments/any with a GET and reports the result through PMPaymentsAvailListener.
 */
public final class PaymentsAvailService extends BaseService<PMPaymentsAvailListener> {
    /**
     * Read by PaymentsAvailNotifier; stays false unless the response reports stored payments.
     */
    boolean succeeded;
    private ExistsResult response;

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        final String url = "https://mobile.api.example/payments/any";
        final HashMap<String, String> params = new HashMap<String, String>();

        final HttpClient httpClient = new HttpClient();

        // This call will throw PMError when something goes wrong
        response = httpClient.sendForSafeStore(
                url,
                PMService.secretKey,
                PMService.publicKey,
                params,
                HttpClient.Method.GET,
                ExistsResult.class,
                true, true);

        succeeded = response.getExists();
    }

    @Override
    protected final Runnable createRunnable(final PMPaymentsAvailListener handler) {
        Runnable handledRunnable;
        // Only a recorded error routes to the failed callback; otherwise the listener gets
        // succeeded, which may still be false.
        if (error == null) {
            handledRunnable = new PaymentsAvailNotifier(this, handler);
        } else {
            handledRunnable = new PaymentsAvailFailedNotifier(this, handler);
        }
        return handledRunnable;
    }
    
    /**
     * Creates a {@link PaymentsAvailService} instance
     *
     * @param context
     *            the Android context from where this method is called
     * @see PaymentsAvailService#execute()
     */
    public PaymentsAvailService(final Context context) {
        super(context);
    }

}
