package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class of a safe store error, parsed from a REST response
 */
public class SafeStoreErrorResponse implements Parcelable {
    /**
     * Android looks up this CREATOR field by name when unparcelling SafeStoreErrorResponse.
     */
    public static final Parcelable.Creator<SafeStoreErrorResponse> CREATOR = new SafeStoreErrorCreator();

    private String error;
    private boolean blocked;

    /**
     * For use in {@link SafeStoreErrorCreator}
     * 
     * @param in Parcel received from {@link #writeToParcel(Parcel, int)}
     */
    SafeStoreErrorResponse(final Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(error);
        // blocked travels as one byte, 1 or 0; readFromParcel treats any non-zero byte as true.
        out.writeByte((byte) (blocked ? 1 : 0));
    }

    private void readFromParcel(final Parcel in) {
        this.error = in.readString();
        this.blocked = in.readByte() != 0;
    }

    private SafeStoreErrorResponse() {
        super();
    }

    /**
     * @return the Safe Store returned error .
     */
    private String getError() {
        return this.error;
    }

    /**
     * @return true if the Safe Store reported the account as blocked.
     */
    public final boolean isBlocked() {
        return this.blocked;
    }

    /**
     * Each field is optional, but at least one must be present and non-null. Example:
     * {"blocked":true} parses; {} or {"error":null} throws JSONException.
     */
    private void parseFromJson(final String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        boolean hasValidProperties = false;

        // isNull is true both for a missing key and for an explicit JSON null.
        if (!object.isNull("error")) {
            this.error = object.getString("error");
            hasValidProperties = true;
        }

        if (!object.isNull("blocked")) {
            this.blocked = object.getBoolean("blocked");
            hasValidProperties = true;
        }

        if (!hasValidProperties) {
            throw new JSONException("Cannot parse Safe Store Error, no matching fields found ");
        }
    }

    /**
     * Parses a instance of SafeStore error from a JSON string
     * 
     * @param json
     *            JSON string
     * @return The parsed error
     * @throws JSONException
     *             if JSON is invalid
     */
    static SafeStoreErrorResponse parse(final String json) throws JSONException {
        final SafeStoreErrorResponse error = new SafeStoreErrorResponse();
        error.parseFromJson(json);
        return error;
    }

    /**
     * Parses a list of instances of SafeStore error from a JSON string
     * 
     * @param json
     *            JSON
     * @return The list of errors
     * @throws JSONException
     *             if JSON is invalid
     */
    private static Collection<SafeStoreErrorResponse> parseList(final String json) throws JSONException {
        // Each element is re-serialized and parsed on its own, so one element with neither field
        // fails the whole list.
        final JSONArray array = new JSONArray(json);
        final SafeStoreErrorResponse[] list = new SafeStoreErrorResponse[array.length()];

        for (int i = 0; i < list.length; i++) {
            list[i] = SafeStoreErrorResponse.parse(array.get(i).toString());
        }

        // The returned list is fixed-size and backed by the array.
        return Arrays.asList(list);
    }

}
