package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * Requests a token for the given payment method and payment parameters.
 * 
 * Call this.execute() to perform the request.
 * 
 *
 */
final class TokenService extends PaymentMethodService {

    /**
     * Creates a new instance of TokenService for the given payment information.
     * 
     * @param context
     *            the Android context from where this method is called
     * @param paymentMethod
     *            {@link PMPaymentMethod}
     * @param paymentParams
     *            {@link PMPaymentParams}
     * @see #execute()
     */
    public TokenService(final Context context,
            final PMPaymentMethod paymentMethod, final PMPaymentParams paymentParams) {

        super(context, paymentMethod, paymentParams);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    /**
     * The secret key is what this service reports as its channel id.
     */
    @Override
    final String getChannelId() {
        return PMService.secretKey;
    }

    @Override
    final PMService.ServiceMode getServiceMode() {
        return PMService.mode;
    }

    /**
     * Runs the request on the calling thread and returns the token; a null or empty token becomes
     * an INTERNAL PMError instead of being returned.
     */
    static String fetchToken(final Context context,
            final PMPaymentMethod paymentMethod, final PMPaymentParams paymentParams) throws PMError {
        final PaymentMethodService service = new TokenService(context, paymentMethod, paymentParams);
        // Any PMError thrown by execute reaches the caller before the token is checked.
        service.execute();

        if (TextUtils.isEmpty(service.token)) {
            throw new PMError(PMError.Type.INTERNAL, "Internal error #15");
        } else {
            return service.token;
        }
    }
}
