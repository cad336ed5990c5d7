/*
 * Carries a reason as a code and message pair, built either from a Parcel or from a JSON object.
 * writeToParcel and readFromParcel share one order, code then message, and the Parcel layout
 * depends on it. fromJson accepts an object that holds either key or both, and rejects one that
 * holds neither. listFromJson maps fromJson over a JSON array.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessingReason implements Parcelable
{

    BridgeProcessingReason(Parcel in) {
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
        dest.writeString(code);
        dest.writeString(message);
    }

	/**
	 * Must read in the same order writeToParcel writes; swapping these two lines would put the
	 * message into code.
	 */
	private void readFromParcel(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public static final Parcelable.Creator<BridgeProcessingReason> CREATOR =
            new BridgeProcessingReasonCreator();

    /*
     * Simple getters
     */
    @SuppressWarnings("unused")
    private String getCode() {
        return code;
    }

    @SuppressWarnings("unused")
    private String getMessage() {
        return message;
    }

    @SuppressWarnings("unused")
    private void parseJson(String jsonString) throws JSONException {
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("code")) {
            this.code = jsonObject.getString("code");
            changed = true;
        }

        if (!jsonObject.isNull("message")) {
            this.message = jsonObject.getString("message");
            changed = true;
        }

        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingReason" +
                ", no matching fields found ");
        }
    }

    public static BridgeProcessingReason fromJson(String jsonString) throws JSONException
    {
        BridgeProcessingReason ret = new BridgeProcessingReason();
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null.
        if (!jsonObject.isNull("code")) {
            // getString turns a non-string value into text, so a numeric code such as 42 is stored
            // as "42".
            ret.code = jsonObject.getString("code");
            changed = true;
        }

        if (!jsonObject.isNull("message")) {
            ret.message = jsonObject.getString("message");
            changed = true;
        }

        // For example, {"code":"x"} succeeds with message left null, while {"other":1} matches no
        // key and throws.
        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingReason" +
                ", no matching fields found ");
        }

        return ret;
    }

    static Collection<BridgeProcessingReason> listFromJson(String jsonArray) throws JSONException {
        JSONArray arr = new JSONArray(jsonArray);
        // The array is sized from the JSON array, so every slot is filled by the loop, or a
        // JSONException from any element aborts the whole list.
        BridgeProcessingReason[] list = new BridgeProcessingReason[arr.length()];

        for (int i = 0; i < list.length; i++) {
            list[i] = fromJson(arr.get(i).toString());
        }

        return Arrays.asList(list);
    }


    /*
     * Child members
     */
	private BridgeProcessingReason() {
    }

    private String code;
    private String message;

}
