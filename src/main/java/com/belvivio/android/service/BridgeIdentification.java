package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge for Identification Object
 * 
 */
public class BridgeIdentification implements Parcelable {

    private String shortId;

    private String uniqueId;

    /**
     * CREATOR rebuilds instances through the Parcel constructor, which reads fields in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<BridgeIdentification> CREATOR = new BridgeIdentificationCreator();

    /**
     * Creates a new instance of the BridgeIdentification class
     */
    /* packageLocal */BridgeIdentification(final Parcel in) {

        this.readFromParcel(in);
    }

    /**
     * Creates a new instance of the BridgeIdentification without initializing the fields
     */
    private BridgeIdentification() {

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

        // Order is shortId then uniqueId; readFromParcel must read the same order or the two
        // values swap.
        dest.writeString(this.shortId);
        dest.writeString(this.uniqueId);
    }

    /**
     * The fields will be read from the parcel
     */
    private void readFromParcel(final Parcel in) {

        this.shortId = in.readString();
        this.uniqueId = in.readString();
    }

    /**
     * Gets the shortId
     * 
     * @return The shortId
     */
    private String getShortId() {

        return this.shortId;
    }

    /**
     * Gets the uniqueId
     * 
     * @return The uniqueId
     */
    public final String getUniqueId() {

        return this.uniqueId;
    }

    /**
     * Parses the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     */
    private void parseJson(final String jsonstring) throws JSONException {

        // hasValue records whether at least one known key was present and non-null.
        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        // isNull is true for a missing key and for an explicit JSON null alike; either leaves the
        // field null.
        if (!json.isNull("shortId")) {
            hasValue = true;
            // getString coerces non-string values, so a number 42 is stored as "42".
            this.shortId = json.getString("shortId");
        }

        if (!json.isNull("uniqueId")) {
            hasValue = true;
            this.uniqueId = json.getString("uniqueId");
        }

        // An object with only one of the two keys is accepted and the other field stays null.
        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgeIdentification, no matching fields found ");
        }
    }

    /**
     * Creates a new instance of BridgeIdentification from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new instance of BridgeIdentification
     */
    public static BridgeIdentification fromJson(final String jsonstring) throws JSONException {

        // Same key rules as parseJson, applied to a new empty instance.
        BridgeIdentification bridgeIdentification = new BridgeIdentification();

        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        if (!json.isNull("shortId")) {
            hasValue = true;
            bridgeIdentification.shortId = json.getString("shortId");
        }

        if (!json.isNull("uniqueId")) {
            hasValue = true;
            bridgeIdentification.uniqueId = json.getString("uniqueId");
        }

        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgeIdentification, no matching fields found ");
        }

        return bridgeIdentification;
    }

    /**
     * Creates a new array of BridgeIdentification from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new array of BridgeIdentification
     */
    static Collection<BridgeIdentification> fromJsonArray(final String jsonstring) throws JSONException {

        // Each element is turned back into text and parsed again, so one element with neither key
        // makes the whole call throw.
        final JSONArray array = new JSONArray(jsonstring);
        BridgeIdentification[] bridgeIdentifications = new BridgeIdentification[array.length()];

        for (int counter = 0; counter < bridgeIdentifications.length; counter++) {
            bridgeIdentifications[counter] = fromJson(array.get(counter).toString());
        }

        // Arrays.asList gives a fixed-size list: add and remove throw. An empty JSON array gives
        // an empty list.
        return Arrays.asList(bridgeIdentifications);
    }
}
