/*
 * Hands the transaction fetched by a consume-transaction task to the listener's
 * onConsumeTransaction when run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumeTransListener;

final class ConsumeSuccessRunnable implements Runnable
{
    private ConsumeTransactionTask task;

    private PMConsumeTransListener listener;

    ConsumeSuccessRunnable(ConsumeTransactionTask task, PMConsumeTransListener listener)
    {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // task.transaction is read when run, so it reflects the task's field at that moment.
        this.listener.onConsumeTransaction(task.transaction);
    }
}
