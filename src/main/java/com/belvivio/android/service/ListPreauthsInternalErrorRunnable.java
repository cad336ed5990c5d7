/*
 * Reports a fixed INTERNAL error to the list listener. This happens when the listing task ended
 * with no error but produced a null collection.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

final class ListPreauthsInternalErrorRunnable implements Runnable {
	private ListPreauthorizationsTask task;
	private PMListPreauthsListener listener;

	ListPreauthsInternalErrorRunnable(ListPreauthorizationsTask task, PMListPreauthsListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onListPreauthsFailed(new PMError(PMError.Type.INTERNAL, "Internal error #9"));
	}
}
