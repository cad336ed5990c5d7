/*
 * Carries a single boolean, success, parsed from a JSON response and able to travel through an
 * Android Parcel as one byte. fromJson builds an instance from JSON text. The Parcel constructor
 * reads back exactly the byte that writeToParcel writes, so the two must keep the same format.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResult implements Parcelable {

    private boolean success;

    public static final Parcelable.Creator<SuccessResult> CREATOR = new SuccessResultCreator();

    SuccessResult(Parcel in) {
        readFromParcel(in);
    }

    private SuccessResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoded as 1 for true and 0 for false.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        // Any nonzero byte reads as true.
        success = in.readByte() != 0;
    }

    public final boolean isSuccess() {
        return success;
    }

    private void populateFromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        boolean matched = false;

        if (!json.isNull("success")) {
            success = json.getBoolean("success");
            matched = true;
        }

        if (!matched) {
            throw new JSONException("Cannot parse Exists, no matching fields found ");
        }
    }

    static SuccessResult fromJson(String jsonString) throws JSONException {
        SuccessResult ret = new SuccessResult();
        JSONObject json = new JSONObject(jsonString);
        boolean matched = false;

        // A missing or JSON-null "success" key leaves matched false and fails the parse; for
        // example {"success":null} throws, while {"success":false} returns false.
        if (!json.isNull("success")) {
            ret.success = json.getBoolean("success");
            matched = true;
        }

        if (!matched) {
            throw new JSONException("Cannot parse Exists, no matching fields found ");
        }
        return ret;
    }
}
