/*
 * Reports a fixed INTERNAL error to the consume listener. The task picks this runnable when it
 * ended with no error but also produced no preauthorization.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

final class ConsumePreauthInternalErrorRunnable implements Runnable {
	private ConsumePreauthorizationTask task;
	private PMConsumePreauthListener listener;

	ConsumePreauthInternalErrorRunnable(ConsumePreauthorizationTask task, PMConsumePreauthListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onConsumePreauthFailed(new PMError(PMError.Type.INTERNAL, "Internal error #4"));
	}
}
