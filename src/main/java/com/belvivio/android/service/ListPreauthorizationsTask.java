/*
 * Fetches all preauthorizations with a GET through sendForList and keeps the collection. The
 * runnable chosen afterwards depends on the outcome: failure if an error was recorded, internal
 * error if the collection is null, and success otherwise.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMListPreauthsListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;

final class ListPreauthorizationsTask extends ServiceTask {

	Collection<Preauthorization> preauthorizations;

	public ListPreauthorizationsTask(Context context) {
		super(context);
	}

	@Override
	protected final void execute() throws PMError {
		HttpClient sender = new HttpClient();
		// No request values are sent; the keys are read from PMService's static fields at the
		// moment the task runs.
		preauthorizations = sender.sendForList("https://mobile.gateway.example/preauthorizations",
				PMService.secretKey, PMService.publicKey, null, HttpClient.Method.GET, Preauthorization.class, true,
				true);
	}

	private Runnable createListenerRunnable(PMListPreauthsListener listener) {
		if (error == null) {
			// An empty collection is not null, so it still counts as a success; only null becomes
			// an internal error.
			if (preauthorizations == null) {
				return new ListPreauthsInternalErrorRunnable(this, listener);
			} else
				return new ListPreauthsSuccessRunnable(this, listener);
		} else {
			return new ListPreauthsFailureRunnable(this, listener);
		}
	}

	@Override
	protected final boolean requiresInit() {
		return true;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected final Runnable createRunnable(Object listener) {
		return createListenerRunnable((PMListPreauthsListener) listener);
	}
}
