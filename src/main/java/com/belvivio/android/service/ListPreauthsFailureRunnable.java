/*
 * Passes the error held by ListPreauthorizationsTask to onListPreauthsFailed. It reads task.error
 * when it runs, so it reports the finished task's state.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

final class ListPreauthsFailureRunnable implements Runnable {
	private ListPreauthorizationsTask task;
	private PMListPreauthsListener listener;

	ListPreauthsFailureRunnable(ListPreauthorizationsTask task, PMListPreauthsListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onListPreauthsFailed(task.error);
	}
}
