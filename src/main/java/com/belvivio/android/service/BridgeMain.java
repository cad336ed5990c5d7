/*
 * Wraps a single BridgeTransaction so it can cross Android Parcels or be built from JSON. The
 * Parcel form holds only the nested transaction, written and read through its own Parcelable
 * handling. fromJson reads the "transaction" key and passes its text to
 * BridgeTransaction.fromJson. listFromJson applies fromJson to each element of a JSON array.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMain implements Parcelable
{

    BridgeMain(Parcel in) {
        readFromParcel(in);
    }

    /*
     * Parcelable method implementations
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transaction, 0);
    }

	private void readFromParcel(Parcel in) {
        // Passing BridgeTransaction's class loader lets readParcelable resolve the nested class
        // name that writeParcelable recorded.
        transaction = in.readParcelable(BridgeTransaction.class.getClassLoader());
    }

    public static final Parcelable.Creator<BridgeMain> CREATOR =
            new BridgeMainCreator();

    /*
     * Simple getters
     */
    public final BridgeTransaction getTransaction() {
        return transaction;
    }

    /**
     * Uses the same parsing as fromJson, but fills this instance in place instead of a new one.
     */
    @SuppressWarnings("unused")
    private void parseJson(String jsonString) throws JSONException {
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("transaction")) {
            this.transaction = BridgeTransaction.fromJson(jsonObject.get("transaction").toString());
            changed = true;
        }

        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeMain" +
                ", no matching fields found ");
        }
    }

    public static BridgeMain fromJson(String jsonString) throws JSONException
    {
        BridgeMain ret = new BridgeMain();
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("transaction")) {
            ret.transaction = BridgeTransaction.fromJson(jsonObject.get("transaction").toString());
            changed = true;
        }

        // An object with no "transaction" key, or with it set to JSON null, is rejected rather
        // than giving an empty wrapper; for example "{}" throws JSONException.
        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeMain" +
                ", no matching fields found ");
        }

        return ret;
    }

    static Collection<BridgeMain> listFromJson(String jsonArray) throws JSONException {
        JSONArray arr = new JSONArray(jsonArray);
        BridgeMain[] list = new BridgeMain[arr.length()];

        for (int i = 0; i < list.length; i++) {
            list[i] = fromJson(arr.get(i).toString());
        }

        // The result is a fixed-size list backed by the array, and an empty JSON array gives an
        // empty list.
        return Arrays.asList(list);
    }


    /*
     * Child members
     */
	private BridgeMain() {
    }

    private BridgeTransaction transaction;

}
