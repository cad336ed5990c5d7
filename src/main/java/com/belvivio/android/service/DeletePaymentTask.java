/*
 * Deletes a stored payment by its id. execute checks the id and the password, builds the request
 * values from the password with ApiUrls.tokenParams, and sends a DELETE through
 * HttpClient.sendForSafeStore, keeping the returned Payment. createRunnable then maps the outcome
 * to a success, failure or internal-error runnable. The overrides at the end are final and public
 * and call straight through to the superclass.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Payment;
import com.belvivio.android.listener.PMPaymentDeletedListener;
import com.belvivio.android.net.HttpClient;

import java.util.Map;

public final class DeletePaymentTask extends ServiceTask {
	private String paymentId, password;
	Payment payment;

	public DeletePaymentTask(Context context, Payment payment, String password) {
		super(context);
		// The id is read at once, so passing a null Payment throws NullPointerException here
		// instead of a PMError from the checks in execute.
		this.paymentId = payment.getId();
		this.password = password;
	}

	public DeletePaymentTask(Context context, String paymentId, String password) {
		super(context);
		this.paymentId = paymentId;
		this.password = password;
	}

	@Override
	protected final void execute() throws PMError {
		// Both checks run before any request is built, so an empty id or password fails without
		// any network call.
		checkNotEmpty(paymentId, "payment");
		checkNotEmpty(password, "password");
		Map<String, String> postValues = ApiUrls.tokenParams(password);

		HttpClient client = new HttpClient();
		payment = client.sendForSafeStore("https://mobile.gateway.example/payments/" + paymentId, PMService.secretKey,
				PMService.publicKey, postValues, HttpClient.Method.DELETE, Payment.class, true, true);
	}

	private Runnable createListenerRunnable(PMPaymentDeletedListener listener) {
		// The error is checked first; the payment is only looked at when no error was recorded.
		if (error == null) {
			if (payment == null) {
				return new DeletePaymentInternalErrorRunnable(this, listener);
			} else
				return new DeletePaymentSuccessRunnable(this, listener);
		} else {
			return new DeletePaymentFailureRunnable(this, listener);
		}
	}

	@Override
	protected final boolean requiresInit() {
		return true;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected final Runnable createRunnable(Object listener) {
		return createListenerRunnable((PMPaymentDeletedListener) listener);
	}

	@Override
	public final void checkNotNull(Object object, String name) throws PMError {
		super.checkNotNull(object, name);
	}

	@Override
	public final void checkNotEmpty(String s, String name) throws PMError {
		super.checkNotEmpty(s, name);
	}

	@Override
	public final PMError getError() {
		return super.getError();
	}

	@Override
	public final Context getContext() {
		return super.getContext();
	}
}
