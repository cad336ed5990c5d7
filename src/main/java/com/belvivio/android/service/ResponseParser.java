/*
 * Turns raw response text into typed objects by choosing a parser from the requested class. Both
 * methods can first unwrap the top-level "data" key, then pass the remaining JSON text to the
 * matching type's parser. parseResponse supports four classes and parseResponseList supports only
 * Payment; any other class raises UnsupportedTypeException.
 */
package com.belvivio.android.service;

import com.belvivio.android.api.Payment;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Unchecked exception with a private constructor, so only ResponseParser can create it.
     */
    public static final class ParseRuntimeException extends RuntimeException {

        private static final long serialVersionUID = -784704650486706835L;

        private ParseRuntimeException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Checked exception thrown when the requested class has no parser branch; it carries no
     * message.
     */
    public static final class UnsupportedTypeException extends Exception {

        private static final long serialVersionUID = -8846198328433710619L;

    }

    /**
     * Parses a response into Payment, ExistsResult, SuccessResult or SafeStoreErrorResponse; any other
     * class throws UnsupportedTypeException. With hasData the payload is taken from the top-level
     * "data" key, and a missing key throws JSONException.
     */
    public static <T> T parseResponse(String value, Class<T> type, boolean hasData) throws JSONException,
            UnsupportedTypeException {

        String parseString = value;

        if (hasData) {
            JSONObject responseObj = new JSONObject(parseString);

            // toString re-serialises the value, so an object or array payload reaches the type
            // parser as JSON text; for example {"data":{"id":1}} becomes {"id":1}.
            parseString = responseObj.get("data").toString();
        }

        Object result = null;

        if (type.equals(Payment.class)) {
            result = Payment.fromJson(parseString);
        } else if (type.equals(ExistsResult.class)) {
            result = ExistsResult.fromJson(parseString);
        } else if (type.equals(SuccessResult.class)) {
            result = SuccessResult.fromJson(parseString);
        } else if (type.equals(SafeStoreErrorResponse.class)) {
            result = SafeStoreErrorResponse.parse(parseString);
        } else {
            throw new UnsupportedTypeException();
        }

        // This unchecked cast matches only because each branch pairs the class it tests with the
        // parser that returns that class.
        return (T) result;

    }

    public static <T> Collection<T> parseResponseList(String value, Class<T> type, boolean hasData)
            throws JSONException, UnsupportedTypeException {

        String parseString = value;

        if (hasData) {
            JSONObject responseObj = new JSONObject(parseString);

            parseString = responseObj.get("data").toString();
        }

        // Only lists of Payment are supported here, so asking for a list of any other result class
        // throws UnsupportedTypeException.
        if (type.equals(Payment.class)) {
            return (Collection<T>) Payment.listFromJson(parseString);
        } else {
            throw new UnsupportedTypeException();
        }

    }

}
