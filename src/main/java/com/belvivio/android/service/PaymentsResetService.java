package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.PMResetPaymentsListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;

/**
 * Handles reset payments request over the API, calls the {@link PMResetPaymentsListener}
 * callback on completion.
 */
public final class PaymentsResetService extends BaseService<PMResetPaymentsListener> {
    /**
     * Read by ResetSuccessNotifier after execute; stays false unless the response reports success.
     */
    boolean succeeded;
    private SuccessResult response;

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        final String url = "https://mobile.api.example/payments";
        final HashMap<String, String> params = null;
        final HttpClient httpClient = new HttpClient();

        // Sends a DELETE with no parameters, using both service keys, and parses the reply as a
        // SuccessResult.
        response = httpClient.sendForSafeStore(
                url,
                PMService.secretKey,
                PMService.publicKey,
                params,
                HttpClient.Method.DELETE,
                SuccessResult.class,
                true, true);

        succeeded = response.isSuccess();
    }

    @Override
    protected final Runnable createRunnable(final PMResetPaymentsListener handler) {
        Runnable handledRunnable;
        // Only a recorded error routes to the failed callback; otherwise the listener gets
        // succeeded, which may still be false.
        if (error == null) {
            handledRunnable = new ResetSuccessNotifier(this, handler);
        } else {
            handledRunnable = new ResetFailedNotifier(this, handler);
        }
        return handledRunnable;
    }

    /**
     * Creates a {@link PaymentsResetService} instance
     *
     * @param context
     *            the Android context from where this method is called
     * @see PaymentsResetService#execute()
     */
    public PaymentsResetService(final Context context) {
        super(context);
    }

}
