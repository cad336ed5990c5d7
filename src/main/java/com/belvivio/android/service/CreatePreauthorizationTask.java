/*
 * Creates a preauthorization on the gateway, either from a ready token or from a payment method
 * that is first exchanged for a token. execute checks the params and merges them with the token
 * and the consumable flag into POST values. The returned Transaction is stored in the inherited
 * transaction field, and errorMessage is set by both constructors.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

final class CreatePreauthorizationTask extends PreauthService {
	/**
	 * Records which constructor was used, so execute knows whether to fetch a token or to check
	 * the one it was given.
	 */
	private enum PaymentSource {
		WithMethod, WithToken
	}

	private PMPaymentParams paymentParams;
	private PMPaymentMethod paymentMethod;
	private String token;
	private PaymentSource source;
	private boolean consumable;

	public CreatePreauthorizationTask(Context context, String token, PMPaymentParams params, boolean consumable) {
		super(context);
		this.source = PaymentSource.WithToken;
		this.token = token;
		this.paymentParams = params;
		this.consumable = consumable;
		errorMessage = "Internal error #13";
	}

	public CreatePreauthorizationTask(Context context, PMPaymentMethod method, PMPaymentParams params,
			boolean consumable) {
		super(context);
		this.source = PaymentSource.WithMethod;
		this.paymentMethod = method;
		this.paymentParams = params;
		this.consumable = consumable;
		errorMessage = "Internal error #13";
	}

	@Override
	protected final void execute() throws PMError {
		checkNotNull(paymentParams, "PaymentParams");
		Map<String, String> preauthParams;
		// Only this package's PaymentParams can be turned into a map with toMap; any other
		// PMPaymentParams implementation is rejected as WRONG_PARAMS.
		if (!(paymentParams instanceof PaymentParams))
			throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentParams");
		preauthParams = ((PaymentParams) paymentParams).toMap();
		if (source == PaymentSource.WithMethod) {
			checkNotNull(paymentMethod, "PaymentMethod");
			// In the method case the token field starts out null and is filled here by
			// TokenService, which receives the same params.
			token = TokenService.fetchToken(getContext(), paymentMethod, paymentParams);
		} else {
			checkNotEmpty(token, "token");
		}

		HttpClient sender = new HttpClient();
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("token", token);
		postValues.put("consumable", Boolean.toString(consumable));
		// putAll runs last, so a params key named "token" or "consumable" would replace the values
		// put just above.
		postValues.putAll(preauthParams);
		transaction = sender.sendForObject("https://mobile.gateway.example/preauthorizations", PMService.secretKey,
				PMService.publicKey, postValues, HttpClient.Method.POST, Transaction.class, true, true);
	}
}
