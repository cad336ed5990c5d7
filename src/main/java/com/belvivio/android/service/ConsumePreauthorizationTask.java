/*
 * Consumes a preauthorization by its id. execute checks the id, sends a GET to the gateway's
 * consume endpoint with the two PMService keys, and stores the parsed Preauthorization. Afterwards
 * createRunnable uses error and preauthorization to pick one of three runnables, which read those
 * fields when they run.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMConsumePreauthListener;
import com.belvivio.android.net.HttpClient;

final class ConsumePreauthorizationTask extends ServiceTask {
	private String preauthorizationId;
	Preauthorization preauthorization;

	public ConsumePreauthorizationTask(Context context, String preauthId) {
		super(context);
		this.preauthorizationId = preauthId;
	}

	@Override
	protected final void execute() throws PMError {
		// TextUtils.isEmpty treats null and "" alike, so both are rejected as WRONG_PARAMS before
		// any request is sent.
		if (TextUtils.isEmpty(preauthorizationId)) {
			throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid preauthorizationId");
		}

		HttpClient sender = new HttpClient();
		preauthorization = sender.sendForObject(
				"https://mobile.gateway.example/preauthorizations/" + preauthorizationId + "/consume",
				PMService.secretKey, PMService.publicKey, null, HttpClient.Method.GET, Preauthorization.class, true,
				true);
	}

	private Runnable createListenerRunnable(PMConsumePreauthListener listener)
	{
		// No error with a null result means the request returned nothing usable, so it is reported
		// as an internal error rather than a success.
		if (error == null) {
			if (preauthorization == null) {
				return new ConsumePreauthInternalErrorRunnable(this, listener);
			} else
				return new ConsumePreauthSuccessRunnable(this, listener);
		} else {
			return new ConsumePreauthFailureRunnable(this, listener);
		}
	}

	@Override
	protected final boolean requiresInit() {
		return true;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected final Runnable createRunnable(Object listener) {
		return createListenerRunnable((PMConsumePreauthListener) listener);
	}
}
