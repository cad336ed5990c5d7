package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMPreauthListener;

/**
 * Handles transaction preauth over the API, calls the
 * {@link PMPreauthListener} callback on completion.
 * 
 * Call this.execute() to perform the request.
 * 
 */
abstract class PreauthService extends BaseService<PMPreauthListener> {
    /**
     * Set by a subclass's execute; with no error recorded, a null transaction is reported as an
     * internal error instead of success.
     */
    protected Transaction transaction;
    /**
     * Becomes the message of the INTERNAL error sent when no transaction was produced.
     */
    protected String errorMessage;

    @Override
    protected final Runnable createRunnable(final PMPreauthListener handler) {
        Runnable handledRunnable;
        if (error == null) {
            if (transaction == null) {
                handledRunnable = new PreauthInternalErrorNotifier(this, handler);
            } else {
                handledRunnable = new PreauthNotifier(this, handler);
            }
        } else {
            handledRunnable = new PreauthFailedNotifier(this, handler);
        }
        return handledRunnable;
    }

    /**
     * Creates a {@link PreauthService} instance
     * 
     * @param context
     *            the Android context from where this method is called
     * @see PreauthService#execute()
     */
    public PreauthService(final Context context) {
        super(context);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }
}
