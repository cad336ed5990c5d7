package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge for Transaction Object
 * 
 */
public class BridgeTransaction implements Parcelable {

    private String mode;

    private String channel;

    private String response;

    private BridgePayment payment;

    private BridgeProcessing processing;

    private BridgeIdentification identification;

    /**
     * CREATOR rebuilds instances through the Parcel constructor, which must read fields in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<BridgeTransaction> CREATOR = new BridgeTransactionCreator();

    /**
     * Creates a new instance of the BridgeTransaction class
     */
    BridgeTransaction(final Parcel in) {

        this.readFromParcel(in);
    }

    /**
     * Creates a new instance of the BridgeTransaction without initializing the fields
     */
    private BridgeTransaction() {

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

        // Order is three strings then three parcelables; readFromParcel mirrors it, so a new field
        // must go at the same position in both.
        dest.writeString(this.mode);
        dest.writeString(this.channel);
        dest.writeString(this.response);
        // writeParcelable records a null as null, so an absent nested object comes back as null
        // after reading.
        dest.writeParcelable(this.payment, 0);
        dest.writeParcelable(this.processing, 0);
        dest.writeParcelable(this.identification, 0);
    }

    /**
     * The fields will be read from the parcel
     */
    private void readFromParcel(final Parcel in) {

        this.mode = in.readString();
        this.channel = in.readString();
        this.response = in.readString();
        // Each nested type is read with its own class loader so its CREATOR can be found.
        this.payment = in.readParcelable(BridgePayment.class.getClassLoader());
        this.processing = in.readParcelable(BridgeProcessing.class.getClassLoader());
        this.identification = in.readParcelable(BridgeIdentification.class.getClassLoader());
    }

    /**
     * Gets the mode
     * 
     * @return The mode
     */
    private String getMode() {

        return this.mode;
    }

    /**
     * Gets the channel
     * 
     * @return The channel
     */
    private String getChannel() {

        return this.channel;
    }

    /**
     * Gets the response
     * 
     * @return The response
     */
    private String getResponse() {

        return this.response;
    }

    /**
     * Gets the payment
     * 
     * @return The payment
     */
    private BridgePayment getPayment() {

        return this.payment;
    }

    /**
     * Gets the processing
     * 
     * @return The processing
     */
    public final BridgeProcessing getProcessing() {

        return this.processing;
    }

    /**
     * Gets the identification
     * 
     * @return The identification
     */
    public final BridgeIdentification getIdentification() {

        return this.identification;
    }

    /**
     * Parses the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     */
    private void parseJson(final String jsonstring) throws JSONException {

        // hasValue becomes true if any of the six keys is present and non-null.
        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        if (!json.isNull("mode")) {
            hasValue = true;
            this.mode = json.getString("mode");
        }

        if (!json.isNull("channel")) {
            hasValue = true;
            this.channel = json.getString("channel");
        }

        if (!json.isNull("response")) {
            hasValue = true;
            this.response = json.getString("response");
        }

        // Nested objects are turned back into text and parsed by their own fromJson, which throws
        // when none of its keys match and so fails the whole transaction.
        if (!json.isNull("payment")) {
            hasValue = true;
            this.payment = BridgePayment.fromJson(json.get("payment").toString());
        }

        if (!json.isNull("processing")) {
            hasValue = true;
            this.processing = BridgeProcessing.parse(json.get("processing").toString());
        }

        if (!json.isNull("identification")) {
            hasValue = true;
            this.identification = BridgeIdentification.fromJson(json.get("identification").toString());
        }

        // Only an object with none of the six keys is rejected; a partial object leaves the
        // missing fields null.
        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgeTransaction, no matching fields found ");
        }
    }

    /**
     * Creates a new instance of BridgeTransaction from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new instance of BridgeTransaction
     */
    public static BridgeTransaction fromJson(final String jsonstring) throws JSONException {

        // Same key rules as parseJson, applied to a new empty instance.
        BridgeTransaction bridgeTransaction = new BridgeTransaction();

        boolean hasValue = false;
        JSONObject json = new JSONObject(jsonstring);

        if (!json.isNull("mode")) {
            hasValue = true;
            bridgeTransaction.mode = json.getString("mode");
        }

        if (!json.isNull("channel")) {
            hasValue = true;
            bridgeTransaction.channel = json.getString("channel");
        }

        if (!json.isNull("response")) {
            hasValue = true;
            bridgeTransaction.response = json.getString("response");
        }

        if (!json.isNull("payment")) {
            hasValue = true;
            bridgeTransaction.payment = BridgePayment.fromJson(json.get("payment").toString());
        }

        if (!json.isNull("processing")) {
            hasValue = true;
            bridgeTransaction.processing = BridgeProcessing.parse(json.get("processing").toString());
        }

        if (!json.isNull("identification")) {
            hasValue = true;
            // A nested identification needs at least one of shortId or uniqueId, or this throws.
            bridgeTransaction.identification = BridgeIdentification.fromJson(json.get("identification").toString());
        }

        if (!hasValue) {
            // couldn't parse any values. Something must have gone wrong, like the json containing other fields
            throw new JSONException("Cannot parse BridgeTransaction, no matching fields found ");
        }

        return bridgeTransaction;
    }

    /**
     * Creates a new array of BridgeTransaction from the given jsonstring
     * 
     * @param jsonstring
     *            The string containing the json
     * @return A new array of BridgeTransaction
     */
    static Collection<BridgeTransaction> fromJsonArray(final String jsonstring) throws JSONException {

        // One invalid element makes the whole call throw; no partial list is returned.
        final JSONArray array = new JSONArray(jsonstring);
        BridgeTransaction[] bridgeTransactions = new BridgeTransaction[array.length()];

        for (int counter = 0; counter < bridgeTransactions.length; counter++) {
            bridgeTransactions[counter] = fromJson(array.get(counter).toString());
        }

        // Arrays.asList gives a fixed-size list; an empty JSON array gives an empty list.
        return Arrays.asList(bridgeTransactions);
    }
}
