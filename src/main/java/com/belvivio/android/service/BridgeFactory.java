package com.belvivio.android.service;

import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request fields and picks the endpoint for the bridge server. Each mapping method
 * returns a new HashMap, so callers can add further entries to it.
 */
final class BridgeFactory {

    private static final String URL_V1_LEGACY = "https://token.tokenizer.example";
    private static final String URL_V2_LIVE = "https://token-v2.tokenizer.example/";
    private static final String URL_V2_LIVE_2 = "https://token-v2.tokenizer.example/";
    private static final String URL_V2_TEST = "https://test-token.tokenizer.example/";
    private static final String MODE_TEST = "CONNECTOR_TEST";
    private static final String MODE_LIVE = "LIVE";

    private static final String CHANNEL_ID_KEY = "channel.id";
    private static final String MODE_KEY = "transaction.mode";
    private static final String JSON_P_KEY = "jsonPFunction";

    public static enum BridgeType {
        CreditCard, DirectDebit, ELV
    }

    private static final String CC_NUMBER_KEY = "account.number";
    private static final String CC_MONTH_KEY = "account.expiry.month";
    private static final String CC_YEAR_KEY = "account.expiry.year";
    private static final String CC_CVC_KEY = "account.verification";

    private static final String DD_NAME_KEY = "account.holder";

    private static final String DD_BANK_KEY = "account.bank";
    private static final String DD_COUNTRY_KEY = "account.country";

    private static final String ELV_IBAN_KEY = "account.iban";
    private static final String ELV_BIC_KEY = "account.bic";

    private static final String AMOUNT_KEY = "presentation.amount3D";

    private static final String CURRENCY_KEY = "presentation.currency3D";

    /**
     * Returns Bridge representation of a V1 bank account
     * 
     * @param v1Accont
     *            - v1 bank account
     * @return map used for bridge server
     */
    public static Map<String, String> bankAccountToMap(final SepaPaymentMethod v1Accont) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put(DD_NAME_KEY, v1Accont.accountHolder);
        map.put(CC_NUMBER_KEY, v1Accont.iban);
        map.put(DD_BANK_KEY, v1Accont.bic);
        map.put(DD_COUNTRY_KEY, v1Accont.countryCode);
        return map;
    }

    /**
     * Returns Bridge representation of a V1 credit card
     * 
     * @param creditCard
     *            - v1 credit card
     * @return map used for bridge server
     */
    public static Map<String, String> creditCardToMap(final CardPaymentMethod creditCard) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put(CC_NUMBER_KEY, creditCard.cardNumber);
        map.put(CC_MONTH_KEY, creditCard.expiryMonth);
        map.put(CC_YEAR_KEY, creditCard.expiryYear);
        map.put(CC_CVC_KEY, creditCard.verificationCode);

        // The holder is added only when it is non-empty. Null and "" both leave the entry out, so
        // the map then holds just the four card fields.
        if (!TextUtils.isEmpty(creditCard.accountHolder)) {
            map.put(DD_NAME_KEY, creditCard.accountHolder);
        }

        return map;
    }

    /**
     * Returns Bridge representation of a V1 sepa account
     * 
     * @param sepaAccount
     *            - v1 sepa account
     * @return map used for bridge server
     */
    public static Map<String, String> sepaAccountToMap(final BankAccountPaymentMethod sepaAccount) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put(DD_NAME_KEY, sepaAccount.accountHolder);
        map.put(ELV_IBAN_KEY, sepaAccount.iban);
        map.put(ELV_BIC_KEY, sepaAccount.bic);
        map.put(DD_COUNTRY_KEY, "DE"); // always Germany
        return map;
    }

    /**
     * Returns Bridge representation of V1 payment params
     * 
     * @param params
     *            - v1 payment params
     * @return map used for bridge server
     */
    public static Map<String, String> paymentParamsToMap(final PMPaymentParams params) {
        // This map holds only the presentation fields. Connector fields come from
        // connectorParamsToMap and are added separately.
        final Map<String, String> map = new HashMap<String, String>();

        final String amount = formatAmount(params.getAmount());
        final String currency = params.getCurrency();

        map.put(BridgeFactory.AMOUNT_KEY, amount);
        map.put(BridgeFactory.CURRENCY_KEY, currency);

        return map;
    }

    /**
     * Converts amount from int to string with needed format.
     * 
     * @param amount
     *            - numeric amount
     * @return string with point in connect place
     */
    static String formatAmount(final int amount) {
        // The amount is in minor units. It is left-padded to at least three digits so there is
        // always a digit before the point: 5 -> "005" -> "0.05", 1234 -> "12.34". Only
        // non-negative amounts give this shape.
        String strAmount = String.valueOf(amount);
        while (strAmount.length() < 3) {
            strAmount = "0" + strAmount;
        }
        final StringBuffer buffer = new StringBuffer(strAmount);
        // The point goes before the last two digits, which fixes the output at two decimals.
        buffer.insert(strAmount.length() - 2, ".");
        return buffer.toString();
    }

    /**
     * Values are stored as given. HashMap accepts null values, so a null key or function name ends
     * up in the map as null.
     */
    public static Map<String, String> connectorParamsToMap(final String pubKey,
            final PMService.ServiceMode mode,
            final String jsonFunction) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put(CHANNEL_ID_KEY, pubKey);
        map.put(MODE_KEY, modeToString(mode));
        map.put(JSON_P_KEY, jsonFunction);
        return map;
    }

    /**
     * Only LIVE maps to the live mode string. Every other value, including any constant added to
     * ServiceMode later, falls back to test. A null mode throws NullPointerException at the
     * switch.
     */
    private static String modeToString(final PMService.ServiceMode mode) {
        switch (mode) {
            case LIVE:
                return MODE_LIVE;
            default:
                return MODE_TEST;
        }
    }

    /**
     * The type matters only in LIVE mode. Every other mode goes to the single test endpoint
     * whatever the type. In LIVE mode a null type throws NullPointerException at the switch.
     */
    public static String getBridgeUrl(final PMService.ServiceMode mode, final BridgeType type) {
        String result;
        if (mode == PMService.ServiceMode.LIVE) {
            switch (type) {
                case CreditCard:
                    result = URL_V2_LIVE;
                    break;
                case DirectDebit:
                    // dd -> v1
                    result = URL_V1_LEGACY;
                    break;
                case ELV:
                    // elv -> v2
                    result = URL_V2_LIVE;
                    break;
                // This is reached only if BridgeType gains a value that has no case of its own.
                default:
                    result = URL_V2_LIVE_2;
                    break;
            }
        } else {
            result = URL_V2_TEST;
        }
        return result;
    }

}
