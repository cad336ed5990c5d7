/*
 * Passes the error recorded by DeletePaymentTask to the listener's onPaymentDeletedFailed
 * callback. The task picks this runnable whenever it finished with a non-null error.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentDeletedListener;

final class DeletePaymentFailureRunnable implements Runnable {
	private DeletePaymentTask task;
	private PMPaymentDeletedListener listener;

	DeletePaymentFailureRunnable(DeletePaymentTask task, PMPaymentDeletedListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onPaymentDeletedFailed(task.error);
	}
}
