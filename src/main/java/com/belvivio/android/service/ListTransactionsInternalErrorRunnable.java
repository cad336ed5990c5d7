/*
 * Reports a list-transactions failure with a fixed INTERNAL PMError, used when the task ended
 * without an error but its transaction collection is null.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListTransListener;

final class ListTransactionsInternalErrorRunnable implements Runnable
{
    private ListTransactionsTask task;

    private PMListTransListener listener;

    ListTransactionsInternalErrorRunnable(ListTransactionsTask task, PMListTransListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        this.listener.onListTransactionsFailed(new PMError(PMError.Type.INTERNAL, "Internal error #11"));
    }
}
