/*
 * Gives the Payment returned by the delete request to the listener's onPaymentDeleted callback.
 * The task picks it only when there was no error and the payment is non-null.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentDeletedListener;

final class DeletePaymentSuccessRunnable implements Runnable {
	private DeletePaymentTask task;
	private PMPaymentDeletedListener listener;

	DeletePaymentSuccessRunnable(DeletePaymentTask task, PMPaymentDeletedListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onPaymentDeleted(task.payment);
	}
}
