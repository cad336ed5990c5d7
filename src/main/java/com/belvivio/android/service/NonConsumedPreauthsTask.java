/*
 * Fetches the non-consumed preauthorizations with a GET request and reports the result to a
 * PMListNotConsPreauthsListener. execute runs the request and either fills preauthorizations or
 * throws PMError. createRunnable then picks one of three runnables from the inherited error field
 * and the fetched list, so it depends on execute having run first.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMListNotConsPreauthsListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;

final class NonConsumedPreauthsTask extends ServiceTask {
    Collection<Preauthorization> preauthorizations;

    public NonConsumedPreauthsTask(final Context context) {
        super(context);
    }

    @Override
    protected final void execute() throws PMError {

        // Sends no request parameters, and the two trailing flags are passed to HttpClient
        // unchanged.
        preauthorizations = new HttpClient().sendForList(
                "https://mobile.gateway.example/preauthorizations/non-consumed",
                PMService.secretKey, PMService.publicKey, null, HttpClient.Method.GET,
                Preauthorization.class, true, true);
    }

    @Override
    protected final Runnable createRunnable(final Object listener) {
        // A listener of any other type makes this cast throw ClassCastException.
        return createRunnable((PMListNotConsPreauthsListener) listener);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    /**
     * Creates a runnable that reports the result to the listener.
     *
     * @param listener
     *            The listener class to be used in the Runnable.
     * @return The runnable.
     */
    private Runnable createRunnable(final PMListNotConsPreauthsListener listener) {
        // error is checked before the list, so a recorded error wins even if a list was set, and a
        // null list without an error becomes the internal-error case.
        if (error != null) {
            return new NotConsPreauthsFailedRunnable(this, listener);
        }

        if (preauthorizations == null) {
            return new NotConsPreauthsInternalErrorRunnable(this, listener);
        }

        return new NotConsPreauthsSuccessRunnable(this, listener);
    }
}
