package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge for Payment Object
 * 
 */
public class BridgePayment implements Parcelable {

    private String code;

    /**
     * CREATOR rebuilds instances through the Parcel constructor; the parcel holds just the one
     * string.
     */
    public static final Parcelable.Creator<BridgePayment> CREATOR = new BridgePaymentCreator();

    /**
     * Creates a new instance of the BridgePayment class
     */
    /* packageLocal */BridgePayment(final Parcel in) {

        this.readFromParcel(in);
    }

    /**
     * Creates a new instance of the BridgePayment without initializing the fields
     */
    private BridgePayment() {

    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Only field written; if fields are added, readFromParcel must read them in the same
        // order.
        dest.writeString(this.code);
    }

    /**
     * The fields will be read from the parcel
     */
    private void readFromParcel(final Parcel in) {

        this.code = in.readString();
    }

    /**
     * Gets the code
     * 
     * @return The code
     */
    private String getCode() {

        return this.code;
    }

    /**
     * Parses the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     */
    private void parseJson(final String jsonstring) throws JSONException {

        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        // code is the only recognised key, so a missing or null code leads to the exception below.
        if (!json.isNull("code")) {
            hasValue = true;
            // getString coerces non-string values, so a number 100 is stored as "100".
            this.code = json.getString("code");
        }

        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgePayment, no matching fields found ");
        }
    }

    /**
     * Creates a new instance of BridgePayment from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new instance of BridgePayment
     */
    public static BridgePayment fromJson(final String jsonstring) throws JSONException {

        // Same rule as parseJson, applied to a new empty instance.
        BridgePayment bridgePayment = new BridgePayment();

        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        if (!json.isNull("code")) {
            hasValue = true;
            bridgePayment.code = json.getString("code");
        }

        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgePayment, no matching fields found ");
        }

        return bridgePayment;
    }

    /**
     * Creates a new array of BridgePayment from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new array of BridgePayment
     */
    static Collection<BridgePayment> fromJsonArray(final String jsonstring) throws JSONException {

        // Each element is parsed from its text form; any element without code fails the whole
        // array.
        final JSONArray array = new JSONArray(jsonstring);
        BridgePayment[] bridgePayments = new BridgePayment[array.length()];

        for (int counter = 0; counter < bridgePayments.length; counter++) {
            bridgePayments[counter] = fromJson(array.get(counter).toString());
        }

        // Fixed-size list from Arrays.asList; an empty JSON array gives an empty list.
        return Arrays.asList(bridgePayments);
    }
}
