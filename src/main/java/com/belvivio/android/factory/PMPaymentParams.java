package com.belvivio.android.factory;

import android.os.Parcelable;

import java.util.Map;

/**
 * Parameters of a payment: currency, amount in cents and description. Parcelable, so it can
 * travel in an Intent. Instances come from {@link PMFactory#genPaymentParams}.
 */
public interface PMPaymentParams extends Parcelable {

	public String getCurrency();

	public int getAmount();

	public String getDescription();

	/**
	 * @return the parameters as the form fields of a transaction or preauthorization request
	 */
	public Map<String, String> toMap();
}
