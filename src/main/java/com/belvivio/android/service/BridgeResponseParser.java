package com.belvivio.android.service;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses the JSON parser of one of nine Bridge types from the requested class. Any other class is
 * rejected.
 */
public final class BridgeResponseParser {

    /**
     * Thrown when the requested class matches none of the supported Bridge types.
     */
    public static final class UnknownTypeException extends Exception {
        private static final long serialVersionUID = -8846198328433710619L;
    }

    /**
     * The constructor is private, so only this class can create this exception.
     */
    public static final class ParserRuntimeException extends RuntimeException {
        private static final long serialVersionUID = -784704650486706835L;

        private ParserRuntimeException(String message) {
            super(message);
        }
    }

    /**
     *
     * @param response The JSON response
     * @param unwrap Not used
     * @param cl Type to parse to
     * @return Parsed Object
     * @throws UnknownTypeException If the type is not supported
     * @throws JSONException If the response cannot be parsed
     */
    public static <T> T parse(String response, Class<T> cl, boolean unwrap)
            throws JSONException, UnknownTypeException {

        T ret;

        // Class.equals matches only the exact class, so a subclass of a Bridge type gets
        // UnknownTypeException. Each cast is sound because the branch returns an instance of cl
        // itself. unwrap is ignored here; the whole response goes to the parser.
        if (cl.equals(BridgeIdentification.class)) {
            ret = (T) BridgeIdentification.fromJson(response);
        } else if (cl.equals(BridgeProcessing.class)) {
            ret = (T) BridgeProcessing.parse(response);
        } else if (cl.equals(BridgeTransaction.class)) {
            ret = (T) BridgeTransaction.fromJson(response);
        } else if (cl.equals(BridgeProcessingRedirect.class)) {
            ret = (T) BridgeProcessingRedirect.fromJson(response);
        } else if (cl.equals(BridgeProcessingRedirectParams.class)) {
            ret = (T) BridgeProcessingRedirectParams.fromJson(response);
        } else if (cl.equals(BridgePayment.class)) {
            ret = (T) BridgePayment.fromJson(response);
        } else if (cl.equals(BridgeMain.class)) {
            ret = (T) BridgeMain.fromJson(response);
        } else if (cl.equals(BridgeProcessingReturn.class)) {
            ret = (T) BridgeProcessingReturn.fromJson(response);
        } else if (cl.equals(BridgeProcessingReason.class)) {
            ret = (T) BridgeProcessingReason.fromJson(response);
        } else {
            throw new UnknownTypeException();
        }

        return ret;
    }

    /**
     *
     * @param unwrap Point the parser to the data object inside the response
     * @param response The JSON response
     * @param cl Class to parse to
     * @return Parsed Collection
     * @throws UnknownTypeException If the type is not supported
     * @throws JSONException If the response cannot be parsed
     */
    private static <T> Collection<T> parseCollection(String response, Class<T> cl, boolean unwrap)
            throws JSONException, UnknownTypeException {

        // If unwrap, take the data object of the response
        if (unwrap) {
            // JSONObject.get throws JSONException when "data" is missing or the response is not a
            // JSON object. toString turns the value back into JSON text for the array parser.
            JSONObject jdata = new JSONObject(response);
            response = jdata.get("data").toString();
        }

        Collection<T> ret;

        // Same type list as parse, but each branch calls that type's array parser, whose method
        // name differs from type to type.
        if (cl.equals(BridgeIdentification.class)) {
            ret = (Collection<T>) BridgeIdentification.fromJsonArray(response);
        } else if (cl.equals(BridgeProcessing.class)) {
            ret = (Collection<T>) BridgeProcessing.parseList(response);
        } else if (cl.equals(BridgeTransaction.class)) {
            ret = (Collection<T>) BridgeTransaction.fromJsonArray(response);
        } else if (cl.equals(BridgeProcessingRedirect.class)) {
            ret = (Collection<T>) BridgeProcessingRedirect.listFromJson(response);
        } else if (cl.equals(BridgeProcessingRedirectParams.class)) {
            ret = (Collection<T>) BridgeProcessingRedirectParams.listFromJson(response);
        } else if (cl.equals(BridgePayment.class)) {
            ret = (Collection<T>) BridgePayment.fromJsonArray(response);
        } else if (cl.equals(BridgeMain.class)) {
            ret = (Collection<T>) BridgeMain.listFromJson(response);
        } else if (cl.equals(BridgeProcessingReturn.class)) {
            ret = (Collection<T>) BridgeProcessingReturn.listFromJson(response);
        } else if (cl.equals(BridgeProcessingReason.class)) {
            ret = (Collection<T>) BridgeProcessingReason.listFromJson(response);
        } else {
            throw new UnknownTypeException();
        }

        return ret;
    }
}
