/*
 * Hands the collection fetched by ListPreauthorizationsTask to onListPreauths. The task picks it
 * only when there was no error and the collection is non-null, though the collection may be empty.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

final class ListPreauthsSuccessRunnable implements Runnable {
	private ListPreauthorizationsTask task;
	private PMListPreauthsListener listener;

	ListPreauthsSuccessRunnable(ListPreauthorizationsTask task, PMListPreauthsListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onListPreauths(task.preauthorizations);
	}
}
