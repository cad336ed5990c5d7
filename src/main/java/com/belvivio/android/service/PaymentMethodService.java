/*
 * Abstract class that adds nothing to TokenGenerationTask; its constructor passes context, payment
 * method and params straight to the superclass.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * Name under which {@link TokenService} extends {@link TokenGenerationTask}.
 */
abstract class PaymentMethodService extends TokenGenerationTask {

    PaymentMethodService(Context context, PMPaymentMethod paymentMethod, PMPaymentParams params) {
        super(context, paymentMethod, params);
    }
}
