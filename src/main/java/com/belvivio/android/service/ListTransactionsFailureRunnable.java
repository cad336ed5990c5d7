/*
 * Keeps a task and a listener so the failure callback can run later on whichever thread runs it;
 * task.error is read when run executes, not at construction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListTransListener;

/**
 * Forwards the error stored on the task to onListTransactionsFailed.
 */
final class ListTransactionsFailureRunnable implements Runnable {
	private ListTransactionsTask task;
	private PMListTransListener listener;

	ListTransactionsFailureRunnable(ListTransactionsTask task, PMListTransListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onListTransactionsFailed(task.error);
	}
}
