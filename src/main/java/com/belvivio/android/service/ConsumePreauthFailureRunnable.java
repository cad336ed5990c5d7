/*
 * Delivers a failed consume result to its listener. It reads task.error only when run, so it
 * reports whatever error the finished task recorded.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

final class ConsumePreauthFailureRunnable implements Runnable {
	private ConsumePreauthorizationTask task;
	private PMConsumePreauthListener listener;

	ConsumePreauthFailureRunnable(ConsumePreauthorizationTask task, PMConsumePreauthListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onConsumePreauthFailed(task.error);
	}
}
