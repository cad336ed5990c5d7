/*
 * Hands the preauthorization fetched by ConsumePreauthorizationTask to the listener's success
 * callback. The task picks it only when there was no error and the result is non-null.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

final class ConsumePreauthSuccessRunnable implements Runnable {
	private ConsumePreauthorizationTask task;
	private PMConsumePreauthListener listener;

	ConsumePreauthSuccessRunnable(ConsumePreauthorizationTask task, PMConsumePreauthListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onConsumePreauth(task.preauthorization);
	}
}
