package com.belvivio.android.service;

import com.belvivio.android.listener.PMListTransListener;

/**
 * Delivers the task's collection to onListTransactions; the task picks this runnable only when it
 * is non-null.
 */
final class ListTransactionsSuccessRunnable implements Runnable {
	private ListTransactionsTask task;
	private PMListTransListener listener;

	ListTransactionsSuccessRunnable(ListTransactionsTask task, PMListTransListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onListTransactions(task.transactions);
	}
}
