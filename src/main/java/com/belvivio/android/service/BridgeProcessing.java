/*
 * Holds one processing response as a Parcelable, with code, reason, result, return, redirect,
 * identification and timestamp parts. parse fills a new instance from a JSON object, and parseList
 * applies parse to each element of a JSON array. The Parcel constructor, readFromParcel and
 * writeToParcel must all keep the same field order. Parcel-based rebuilding goes through the
 * CREATOR field.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessing implements Parcelable {
    private String code;
    private BridgeProcessingReason reason;
    private String result;
    /**
     * This field is filled from the JSON key "return" and read back through getReturnValue.
     */
    private BridgeProcessingReturn returnValue;
    private BridgeProcessingRedirect redirect;
    private BridgeIdentification identification;
    private String timestamp;

    /**
     * The fields are read in exactly the order writeToParcel writes them. Reordering one side
     * without the other shifts every later field onto the wrong value.
     */
    BridgeProcessing(Parcel source) {
        code = source.readString();
        reason = source.readParcelable(BridgeProcessingReason.class.getClassLoader());
        result = source.readString();
        returnValue = source.readParcelable(BridgeProcessingReturn.class.getClassLoader());
        redirect = source.readParcelable(BridgeProcessingRedirect.class.getClassLoader());
        identification = source.readParcelable(BridgeIdentification.class.getClassLoader());
        timestamp = source.readString();
    }

    /**
     * parse uses this constructor, so every field starts as null and stays null unless its JSON
     * key is present.
     */
    private BridgeProcessing() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This refills an existing instance in the same order as the Parcel constructor.
     */
    private void readFromParcel(Parcel source) {
        code = source.readString();
        reason = source.readParcelable(BridgeProcessingReason.class.getClassLoader());
        result = source.readString();
        returnValue = source.readParcelable(BridgeProcessingReturn.class.getClassLoader());
        redirect = source.readParcelable(BridgeProcessingRedirect.class.getClassLoader());
        identification = source.readParcelable(BridgeIdentification.class.getClassLoader());
        timestamp = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        // Nested objects are written with flags 0. A null nested object is written as a null
        // marker and comes back as null from readParcelable.
        dest.writeParcelable(reason, 0);
        dest.writeString(result);
        dest.writeParcelable(returnValue, 0);
        dest.writeParcelable(redirect, 0);
        dest.writeParcelable(identification, 0);
        dest.writeString(timestamp);
    }

    private String getCode() {
        return code;
    }

    private BridgeProcessingReason getReason() {
        return reason;
    }

    public final String getResult() {
        return result;
    }

    public final BridgeProcessingReturn getReturnValue() {
        return returnValue;
    }

    private BridgeProcessingRedirect getRedirect() {
        return redirect;
    }

    private BridgeIdentification getIdentification() {
        return identification;
    }

    private String getTimestamp() {
        return timestamp;
    }

    /**
     * This works like parse but writes into this instance. A field whose key is absent keeps its
     * previous value instead of being cleared.
     */
    private void parseJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // if any of the fields can be parsed successfully, it is considered a
        // success
        // this makes the parse-feature more flexible in some cases and only
        // fails, if neither of the expected contents was not found at all
        boolean success = false;
        // isNull is true both for a missing key and for an explicit JSON null, so both cases leave
        // the field untouched.
        if (!obj.isNull("code")) {
            code = obj.getString("code");
            success = true;
        }
        if (!obj.isNull("reason")) {
            // Each nested object is turned back into JSON text and handed to its own type's
            // fromJson.
            reason = BridgeProcessingReason.fromJson(obj.get("reason").toString());
            success = true;
        }

        if (!obj.isNull("result")) {
            result = obj.getString("result");
            success = true;
        }
        if (!obj.isNull("return")) {
            returnValue = BridgeProcessingReturn.fromJson(obj.get("return").toString());
            success = true;
        }
        if (!obj.isNull("redirect")) {
            redirect = BridgeProcessingRedirect.fromJson(obj.get("redirect").toString());
            success = true;
        }
        if (!obj.isNull("identification")) {
            identification = BridgeIdentification.fromJson(obj.get("identification").toString());
            success = true;
        }
        if (!obj.isNull("timestamp")) {
            timestamp = obj.getString("timestamp");
            success = true;
        }
        if (!success) {
            throw new JSONException("Cannot parse BridgeProcessing, no matching fields found ");
        }
    }

    /**
     * Malformed JSON throws from the JSONObject constructor before any field is read.
     */
    public static BridgeProcessing parse(String json) throws JSONException {
        BridgeProcessing processing = new BridgeProcessing();
        JSONObject obj = new JSONObject(json);
        // if any of the fields can be parsed successfully, it is considered a
        // success
        // this makes the parse-feature more flexible in some cases and only
        // fails, if neither of the expected contents was not found at all
        boolean success = false;
        if (!obj.isNull("code")) {
            processing.code = obj.getString("code");
            success = true;
        }
        if (!obj.isNull("reason")) {
            processing.reason = BridgeProcessingReason.fromJson(obj.get("reason").toString());
            success = true;
        }

        if (!obj.isNull("result")) {
            processing.result = obj.getString("result");
            success = true;
        }
        if (!obj.isNull("return")) {
            processing.returnValue = BridgeProcessingReturn.fromJson(obj.get("return").toString());
            success = true;
        }
        if (!obj.isNull("redirect")) {
            processing.redirect = BridgeProcessingRedirect.fromJson(obj.get("redirect").toString());
            success = true;
        }
        if (!obj.isNull("identification")) {
            processing.identification = BridgeIdentification.fromJson(obj.get("identification")
                    .toString());
            success = true;
        }
        if (!obj.isNull("timestamp")) {
            processing.timestamp = obj.getString("timestamp");
            success = true;
        }
        // For example, {"result":"ACK"} sets only result and returns normally, while {"other":1}
        // matches no key and throws.
        if (!success) {
            throw new JSONException("Cannot parse BridgeProcessing, no matching fields found ");
        }
        return processing;
    }

    /**
     * If any element matches no known key, parse throws and the whole list fails. An empty JSON
     * array yields an empty list.
     */
    static Collection<BridgeProcessing> parseList(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        BridgeProcessing[] array = new BridgeProcessing[jsonArray.length()];

        for (int i = 0; i < array.length; i++) {
            array[i] = BridgeProcessing.parse(jsonArray.get(i).toString());
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(array);
    }

    /**
     * The Android framework looks up this static field when it rebuilds a BridgeProcessing from a
     * Parcel.
     */
    public static final Parcelable.Creator<BridgeProcessing> CREATOR = new BridgeProcessingCreator();

}
