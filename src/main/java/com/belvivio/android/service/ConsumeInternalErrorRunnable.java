/*
 * Reports a consume-transaction failure with a fixed INTERNAL PMError, for a task that finished
 * without an error yet produced no transaction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumeTransListener;

final class ConsumeInternalErrorRunnable implements Runnable
{
    private ConsumeTransactionTask task;

    private PMConsumeTransListener listener;

    ConsumeInternalErrorRunnable(ConsumeTransactionTask task, PMConsumeTransListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        this.listener.onConsumeTransactionFailed(new PMError(PMError.Type.INTERNAL, "Internal error #16"));
    }
}
