/*
 * Reports a fixed INTERNAL error through onPaymentDeletedFailed. The task picks it when it ended
 * without an error but got no Payment back from the store call.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMPaymentDeletedListener;

final class DeletePaymentInternalErrorRunnable implements Runnable {
	private DeletePaymentTask task;
	private PMPaymentDeletedListener listener;

	DeletePaymentInternalErrorRunnable(DeletePaymentTask task, PMPaymentDeletedListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onPaymentDeletedFailed(new PMError(PMError.Type.INTERNAL, "Internal error #21"));
	}
}
