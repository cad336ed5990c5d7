package com.belvivio.android.factory;

/**
 * Marker for the payment data a token is generated from: credit card, direct debit or IBAN/BIC.
 * Instances come from {@link PMFactory}.
 */
public interface PMPaymentMethod {
}
