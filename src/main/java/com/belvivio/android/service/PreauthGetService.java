package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMGetPreauthListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;

/**
 * Fetches a preauthorization over the API, calls the
 * {@link PMGetPreauthListener} callback on completion.
 * 
 * Call this.execute() to perform the request.
 * 
 */
final class PreauthGetService extends BaseService<PMGetPreauthListener> {
    /**
     * Set by execute; with no error recorded, a null value is reported as an internal error.
     */
    Preauthorization preauthorization;
    private String preauthorizationId;

    /**
     * Creates a {@link PreauthGetService} instance 
     * 
     * @param context
     *            the Android context from where this method is called
     * @param preauthorizationId
     *            the preauthorization ID to be fetched
     * @see PreauthGetService#execute()
     */
    public PreauthGetService(final Context context, String preauthorizationId) {
        super(context);
        this.preauthorizationId = preauthorizationId;
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        // Checked before any request, so a null or empty id fails with WRONG_PARAMS and no URL is
        // built.
        if(TextUtils.isEmpty(preauthorizationId))
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid preauthorizationId");

        // The id is appended to the path as given; for example "abc" requests
        // preauthorizations/abc.
        final String url = "https://mobile.api.example/preauthorizations/" + preauthorizationId;
        final HashMap<String, String> params = null;
        final HttpClient httpClient = new HttpClient();

        // This call will throw PMError when something goes wrong
        preauthorization = httpClient.sendForObject(
                url,
                PMService.secretKey,
                PMService.publicKey,
                params,
                HttpClient.Method.GET,
                Preauthorization.class,
                true, true);
    }

    @Override
    protected final Runnable createRunnable(final PMGetPreauthListener handler) {
        Runnable handledRunnable;
        // A recorded error goes to the failed notifier, a null preauthorization to the internal
        // error notifier, otherwise to the success notifier.
        if (error == null) {
            if (preauthorization == null) {
                handledRunnable = new GetPreauthInternalErrorNotifier(this, handler);
            } else {
                handledRunnable = new GetPreauthNotifier(this, handler);
            }
        } else {
            handledRunnable = new GetPreauthFailedNotifier(this, handler);
        }
        return handledRunnable;
    }
}
