/*
 * Base class for transaction tasks whose execute fills transaction, or errorMessage for an
 * internal failure. Because requiresInit is true, ServiceTask records a NOT_INIT error and skips
 * execute when the service has not started.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMTransListener;

abstract class TransactionTask extends ServiceTask<PMTransListener> {

    protected String errorMessage;

    protected Transaction transaction;

    public TransactionTask(Context context) {
        super(context);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final Runnable createRunnable(PMTransListener listener) {
        return createTransactionRunnable(listener);
    }

    private Runnable createTransactionRunnable(PMTransListener listener) {
        // The same three-way choice as in PaymentsTask applies: an error means the failed
        // notifier, no transaction means the internal-error notifier, and otherwise the success
        // notifier.
        if (error == null) {
            if (transaction == null) {
                return new TransactionInternalErrorNotifier(this, listener);
            }
            return new TransactionSuccessNotifier(this, listener);
        } else {
            return new TransactionFailedNotifier(this, listener);
        }
    }

}
