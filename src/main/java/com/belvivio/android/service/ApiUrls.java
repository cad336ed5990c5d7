/*
 * Builds the REST endpoint URLs and the request parameter maps used by the service tasks. Each URL
 * method joins one fixed base with resource segments such as preauthorizations, transactions,
 * payments or merchants, and optionally an id plus a trailing action. For example,
 * preauthorizationConsumeUrl("42") yields the base followed by preauthorizations/42/consume. The
 * parameter helpers each return a new HashMap holding the token, id, payment or consumable values
 * a request sends.
 */
package com.belvivio.android.service;

import java.util.HashMap;
import java.util.Map;

final class ApiUrls {

    /**
     * Every URL begins with this base. It ends in a slash, so each first segment is appended with
     * no separator of its own.
     */
    private static final String BASE_URL = "https://mobile.api.example/";

    private static final String PREAUTHORIZATIONS = "preauthorizations";

    private static final String TRANSACTIONS = "transactions";

    private static final String PAYMENTS = "payments";

    private static final String MERCHANTS = "merchants";

    private static final String CONSUME = "consume";

    private static final String NON_CONSUMED = "non-consumed";

    private static final String ANY = "any";

    static String preauthorizationsUrl() {
        return BASE_URL + PREAUTHORIZATIONS;
    }

    /**
     * The id is appended as given, with no encoding, and a null id becomes the text "null" through
     * Java string concatenation.
     */
    static String preauthorizationUrl(String id) {
        return BASE_URL + PREAUTHORIZATIONS + "/" + id;
    }

    /**
     * This is the same path as preauthorizationUrl plus a final consume segment, so id "7" gives
     * preauthorizations/7/consume.
     */
    static String preauthorizationConsumeUrl(String id) {
        return BASE_URL + PREAUTHORIZATIONS + "/" + id + "/" + CONSUME;
    }

    static String transactionsUrl() {
        return BASE_URL + TRANSACTIONS;
    }

    static String transactionUrl(String id) {
        return BASE_URL + TRANSACTIONS + "/" + id;
    }

    static String transactionConsumeUrl(String id) {
        return BASE_URL + TRANSACTIONS + "/" + id + "/" + CONSUME;
    }

    /**
     * The literal segment non-consumed sits where an id would go, giving
     * transactions/non-consumed.
     */
    static String nonConsumedTransactionsUrl() {
        return BASE_URL + TRANSACTIONS + "/" + NON_CONSUMED;
    }

    /**
     * This overload ends at merchants/{merchantId}/device. The two-argument overload below adds
     * the device id as one more segment.
     */
    static String merchantDeviceUrl(String merchantId) {
        return BASE_URL + MERCHANTS + "/" + merchantId + "/device";
    }

    static String merchantDeviceUrl(String merchantId, String deviceId) {
        return BASE_URL + MERCHANTS + "/" + merchantId + "/device" + "/" + deviceId;
    }

    static String paymentsUrl() {
        return BASE_URL + PAYMENTS;
    }

    static String paymentUrl(String id) {
        return BASE_URL + PAYMENTS + "/" + id;
    }

    static String anyPaymentUrl() {
        return BASE_URL + PAYMENTS + "/" + ANY;
    }

    /**
     * Each helper builds a fresh mutable map per call, so a caller may add entries without
     * affecting any other request.
     */
    private static Map<String, String> tokenOnlyParams(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    static Map<String, String> tokenConsumableParams(String token, boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // Boolean.toString turns the flag into the exact text "true" or "false".
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

    static Map<String, String> paymentConsumableParams(String payment, boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("payment", payment);
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

    private static Map<String, String> tokenOnlyParamsAlt(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    static String nonConsumedPreauthorizationsUrl() {
        return BASE_URL + PREAUTHORIZATIONS + "/" + NON_CONSUMED;
    }

    static Map<String, String> tokenConsumableParamsAlt(String token, boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

    static Map<String, String> paymentConsumableParamsAlt(String payment, boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("payment", payment);
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

    /**
     * PaymentsTask sends this single-entry map with its GET request for the payments list.
     */
    static Map<String, String> tokenParams(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    static Map<String, String> idTokenParams(String id, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("token", token);
        return params;
    }

}
