/*
 * Delivers a failed consume-transaction task to its listener by passing the task's error to
 * onConsumeTransactionFailed when run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumeTransListener;

final class ConsumeFailureRunnable implements Runnable
{
    private ConsumeTransactionTask task;

    private PMConsumeTransListener listener;

    ConsumeFailureRunnable(ConsumeTransactionTask task, PMConsumeTransListener listener)
    {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // task.error is read at run time, not when the runnable is built.
        this.listener.onConsumeTransactionFailed(task.error);
    }
}
