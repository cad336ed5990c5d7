/*
 * Carries a single boolean, exists, parsed from a JSON response and able to travel through an
 * Android Parcel as one byte. fromJson builds an instance from JSON text. The Parcel constructor
 * reads back exactly the byte that writeToParcel writes, so the two must keep the same format.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistsResult implements Parcelable {

    private boolean exists;

    public static final Parcelable.Creator<ExistsResult> CREATOR = new ExistsResultCreator();

    ExistsResult(Parcel in) {
        readFromParcel(in);
    }

    private ExistsResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoded as 1 for true and 0 for false.
        dest.writeByte((byte) (exists ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        // Any nonzero byte reads as true.
        exists = in.readByte() != 0;
    }

    public final boolean getExists() {
        return exists;
    }

    private void populateFromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        boolean matched = false;

        if (!json.isNull("exists")) {
            exists = json.getBoolean("exists");
            matched = true;
        }

        if (!matched) {
            throw new JSONException("Cannot parse Exists, no matching fields found ");
        }
    }

    static ExistsResult fromJson(String jsonString) throws JSONException {
        ExistsResult ret = new ExistsResult();
        JSONObject json = new JSONObject(jsonString);
        boolean matched = false;

        // A missing or JSON-null "exists" key leaves matched false and fails the parse; for
        // example {"exists":null} throws, while {"exists":false} returns false.
        if (!json.isNull("exists")) {
            ret.exists = json.getBoolean("exists");
            matched = true;
        }

        if (!matched) {
            throw new JSONException("Cannot parse Exists, no matching fields found ");
        }
        return ret;
    }
    
}
