/*
 * Turns a payment method and optional payment params into a token by sending them as parameters to
 * a token bridge and reading the unique id from its reply. execute builds one flat parameter map
 * (channel, mode, callback name, method fields, optional amount and currency) and picks the
 * endpoint from the service mode and the method's bridge type. It stores the id in token. A
 * rejected or malformed reply becomes a PMError carrying a BridgeError mapped from the reply's
 * return code. Subclasses supply the channel id and service mode, and createRunnable turns the
 * task's state into a listener callback.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;

/**
 * Subclasses only supply getChannelId and getServiceMode; execute and the callback choice are
 * final here.
 */
abstract class TokenGenerationTask extends ServiceTask {

    /**
     * One constant is used both as the jsonPFunction parameter and as the name given to
     * sendForBridge, so both uses name the same function.
     */
    private final static String jsonPFunctionName = "mobileSDK";
    private PMPaymentMethod paymentMethod;
    private PMPaymentParams paymentParams;
    /**
     * Assigned in execute from the reply's unique id. If that id is empty, execute throws, but the
     * empty value stays in the field.
     */
    String token;

    public TokenGenerationTask(Context context, PMPaymentMethod paymentMethod, PMPaymentParams params) {
        super(context);
        this.paymentMethod = paymentMethod;
        this.paymentParams = params;
    }

    abstract String getChannelId();

    abstract PMService.ServiceMode getServiceMode();

    @Override
    protected final void execute() throws PMError {
        // Only the method is mandatory; null params just leave out the 3-D amount and currency.
        checkNotNull(paymentMethod, "PaymentMethod");

        final String channelId = getChannelId();
        // getServiceMode is called here and again when the URL is chosen. The transaction mode and
        // the endpoint agree only if it returns the same value both times.
        final PMService.ServiceMode serviceMode = getServiceMode();

        final String url;
        BridgeFactory.BridgeType bridgeType;

        // create the map with parameters
        HashMap<String, String> map = new HashMap<String, String>();

        // basic data
        map.put("channel.id", channelId);
        // Every mode other than LIVE is sent as CONNECTOR_TEST, and a null mode makes this switch
        // throw NullPointerException.
        switch (serviceMode) {
            case LIVE:
                map.put("transaction.mode", "LIVE");
                break;
            default:
                map.put("transaction.mode", "CONNECTOR_TEST");
                break;
        }
        map.put("jsonPFunction", jsonPFunctionName);

        // payment method data
        if (paymentMethod instanceof SepaPaymentMethod) {
            SepaPaymentMethod method = (SepaPaymentMethod) paymentMethod;

            HashMap<String, String> paymentMethodMap = new HashMap<String, String>();
            paymentMethodMap.put("account.holder", method.accountHolder);
            // For this type the IBAN and BIC go under account.number and account.bank, unlike the
            // bank-account branch, which uses account.iban and account.bic.
            paymentMethodMap.put("account.number", method.iban);
            paymentMethodMap.put("account.bank", method.bic);
            paymentMethodMap.put("account.country", method.countryCode);
            map.putAll(paymentMethodMap);

            bridgeType = BridgeFactory.BridgeType.ELV;
        } else if (paymentMethod instanceof CardPaymentMethod) {
            CardPaymentMethod method = (CardPaymentMethod) paymentMethod;

            HashMap<String, String> paymentMethodMap = new HashMap<String, String>();
            paymentMethodMap.put("account.number", method.cardNumber);
            paymentMethodMap.put("account.expiry.month", method.expiryMonth);
            paymentMethodMap.put("account.expiry.year", method.expiryYear);
            paymentMethodMap.put("account.verification", method.verificationCode);
            // For cards the holder is optional: a null or empty holder is left out rather than
            // sent blank.
            if (!TextUtils.isEmpty(method.accountHolder)) {
                paymentMethodMap.put("account.holder", method.accountHolder);
            }
            map.putAll(paymentMethodMap);

            bridgeType = BridgeFactory.BridgeType.CreditCard;
        } else if (paymentMethod instanceof BankAccountPaymentMethod) {
            BankAccountPaymentMethod method = (BankAccountPaymentMethod) paymentMethod;

            HashMap<String, String> paymentMethodMap = new HashMap<String, String>();
            paymentMethodMap.put("account.holder", method.accountHolder);
            paymentMethodMap.put("account.iban", method.iban);
            paymentMethodMap.put("account.bic", method.bic);
            // The country is always sent as DE for this method type.
            paymentMethodMap.put("account.country", "DE");
            map.putAll(paymentMethodMap);

            bridgeType = BridgeFactory.BridgeType.DirectDebit;
        } else {
            // Any PMPaymentMethod implementation other than the three handled above is rejected
            // here.
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentMethod");
        }

        // payment params
        if (paymentParams != null) {

            // Params are read through the PMPaymentParams interface, but only the PaymentParams
            // class is accepted.
            if (paymentParams instanceof PaymentParams) {
                HashMap<String, String> paymentMethodMap = new HashMap<String, String>();
                paymentMethodMap.put("presentation.amount3D", BridgeFactory.formatAmount(paymentParams.getAmount()));
                paymentMethodMap.put("presentation.currency3D", paymentParams.getCurrency());
                map.putAll(paymentMethodMap);
            }
            else {
                throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid PaymentParams");
            }
        }

        // perform the request
        HttpClient httpClient = new HttpClient();

        // In LIVE mode the endpoint depends on the bridge type, with ELV and credit card sharing
        // one; every other mode uses the single test endpoint.
        if (getServiceMode() == PMService.ServiceMode.LIVE) {
            switch (bridgeType) {
                case ELV:
                    url = "https://token-v2.acmepay.example/";
                    break;
                case DirectDebit:
                    url = "https://token.acmepay.example";
                    break;
                default:
                    url = "https://token-v2.acmepay.example/";
                    break;
            }

        } else {
            url = "https://test-token.acmepay.example/";

        }

        // The parameter map goes out with a GET request, and the reply comes back as a BridgeMain.
        BridgeMain bridgeResult = httpClient.sendForBridge(
                url,
                map,
                HttpClient.Method.GET,
                jsonPFunctionName);

        String status;

        // A missing level of the reply (transaction, processing or result) surfaces as a
        // NullPointerException and is turned into a PMError with the mapped bridge error and the
        // reply's text.
        try {
            status = bridgeResult.getTransaction().getProcessing().getResult();
        } catch (NullPointerException e) {
            throw new PMError(
                    errorFromResponse(bridgeResult),
                    bridgeResult.toString());
        }

        // Only a result of exactly ACK continues; anything else is reported as a failure.
        if (status.compareTo("ACK") != 0) {
            throw new PMError(
                    errorFromResponse(bridgeResult),
                    bridgeResult.toString());
        }

        try {
            token = bridgeResult.getTransaction().getIdentification().getUniqueId();
        } catch (NullPointerException e) {
            throw new PMError(
                    errorFromResponse(bridgeResult),
                    bridgeResult.toString());
        }

        // A reply with ACK but an empty unique id is still a failure.
        if (TextUtils.isEmpty(token)) {
            throw new PMError(
                    errorFromResponse(bridgeResult),
                    bridgeResult.toString());
        }
    }

    /**
     * Maps the reply's return code to a BridgeError; for example 100.100.600 gives CC_INVALID_CVC
     * and 100.100.402 gives INVALID_HOLDER. A missing return code, or any code not listed, gives
     * UNKNOWN, so a malformed reply does not escape as a NullPointerException.
     */
    private static PMError.BridgeError errorFromResponse(BridgeMain bridgeResult) {
        PMError.BridgeError value;
        String resultcode;

        try {
            resultcode = bridgeResult.getTransaction().getProcessing().getReturnValue().getCode();

            // Check credit card errors.
            if (resultcode.equals("100.100.600") ||
                    resultcode.equals("100.100.601")) {
                value = PMError.BridgeError.CC_INVALID_CVC;
            } else if (resultcode.equals("100.100.303") ||
                    resultcode.equals("100.100.304")) {
                value = PMError.BridgeError.CC_INVALID_EXPIRY;
            } else if (resultcode.equals("100.100.303") ||
                    resultcode.equals("100.100.304")) {
                value = PMError.BridgeError.CC_INVALID_EXPIRY;
            } else if (resultcode.equals("100.100.301") ||
                    resultcode.equals("100.100.300")) {
                value = PMError.BridgeError.CC_INVALID_EXP_YEAR;
            } else if (resultcode.equals("100.100.201") ||
                    resultcode.equals("100.100.200")) {
                value = PMError.BridgeError.CC_INVALID_EXP_MONTH;
            } else if (resultcode.equals("100.100.100") ||
                    resultcode.equals("100.100.101")) {
                value = PMError.BridgeError.INVALID_NUMBER;
            } else if (resultcode.equals("100.100.400") ||
                    resultcode.equals("100.100.401") ||
                    resultcode.equals("100.100.402")) {
                value = PMError.BridgeError.INVALID_HOLDER;
            } else {
                value = PMError.BridgeError.UNKNOWN;
            }
        } catch (NullPointerException e) {
            value = PMError.BridgeError.UNKNOWN;
        }
        return value;
    }

    /**
     * Applies the same table as errorFromResponse to a code string directly. Nothing catches here,
     * so a null code throws NullPointerException.
     */
    private static PMError.BridgeError errorFromCode(String code) {
        PMError.BridgeError value;

        // Check credit card errors.
        if (code.equals("100.100.600") ||
                code.equals("100.100.601")) {
            value = PMError.BridgeError.CC_INVALID_CVC;
        } else if (code.equals("100.100.303") ||
                code.equals("100.100.304")) {
            value = PMError.BridgeError.CC_INVALID_EXPIRY;
        } else if (code.equals("100.100.303") ||
                code.equals("100.100.304")) {
            value = PMError.BridgeError.CC_INVALID_EXPIRY;
        } else if (code.equals("100.100.301") ||
                code.equals("100.100.300")) {
            value = PMError.BridgeError.CC_INVALID_EXP_YEAR;
        } else if (code.equals("100.100.201") ||
                code.equals("100.100.200")) {
            value = PMError.BridgeError.CC_INVALID_EXP_MONTH;
        } else if (code.equals("100.100.100") ||
                code.equals("100.100.101")) {
            value = PMError.BridgeError.INVALID_NUMBER;
        } else if (code.equals("100.100.400") ||
                code.equals("100.100.401") ||
                code.equals("100.100.402")) {
            value = PMError.BridgeError.INVALID_HOLDER;
        } else {
            value = PMError.BridgeError.UNKNOWN;
        }

        return value;
    }

    /**
     * Chooses the callback from the task's state. An error gives TokenFailureRunnable, no error
     * with a null or empty token gives TokenInternalErrorRunnable, and otherwise
     * TokenSuccessRunnable.
     */
    private Runnable createRunnable(PMGenerateTokenListener listener) {
        if (this.error == null) {
            if (TextUtils.isEmpty(token)) {
                return new TokenInternalErrorRunnable(this, listener);
            } else {
                return new TokenSuccessRunnable(this, listener);
            }
        } else {
            return new TokenFailureRunnable(this, listener);
        }
    }

    public final String getToken() {
        return token;
    }

    @Override
    protected final Runnable createRunnable(Object listener) {
        // The cast throws ClassCastException if the listener is not a PMGenerateTokenListener.
        return createRunnable((PMGenerateTokenListener) listener);
    }

}
