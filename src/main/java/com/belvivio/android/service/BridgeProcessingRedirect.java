/*
 * Describes a redirect as a url string plus a nested BridgeProcessingRedirectParams, carried by
 * Parcel or parsed from JSON. The Parcel layout is the nested parameters Parcelable followed by
 * the url string, and readFromParcel reads them back in that order. fromJson passes the text of
 * the "parameters" object to BridgeProcessingRedirectParams.fromJson. An inner object that lacks
 * every known key therefore makes the whole parse fail.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessingRedirect implements Parcelable
{

    BridgeProcessingRedirect(Parcel in) {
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
        // writeParcelable records the nested class name with its data, and a null parameters value
        // is written and read back as null.
        dest.writeParcelable(parameters, 0);
        dest.writeString(url);
    }

	private void readFromParcel(Parcel in) {
        // The url string must be read after the nested Parcelable, because that is the order
        // writeToParcel uses.
        parameters = in.readParcelable(BridgeProcessingRedirectParams.class.getClassLoader());
        url = in.readString();
    }

    public static final Parcelable.Creator<BridgeProcessingRedirect> CREATOR =
            new BridgeProcessingRedirectCreator();

    /*
     * Simple getters
     */
    @SuppressWarnings("unused")
    private BridgeProcessingRedirectParams getParameters() {
        return parameters;
    }

    @SuppressWarnings("unused")
    private String getUrl() {
        return url;
    }

    @SuppressWarnings("unused")
    private void parseJson(String jsonString) throws JSONException {
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("parameters")) {
            this.parameters = BridgeProcessingRedirectParams.fromJson(jsonObject.get("parameters").toString());
            changed = true;
        }

        if (!jsonObject.isNull("url")) {
            this.url = jsonObject.getString("url");
            changed = true;
        }

        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingRedirect" +
                ", no matching fields found ");
        }
    }

    public static BridgeProcessingRedirect fromJson(String jsonString) throws JSONException
    {
        BridgeProcessingRedirect ret = new BridgeProcessingRedirect();
        boolean changed = false;
        JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("parameters")) {
            // A JSONException from the nested parse propagates, so no partly filled redirect is
            // returned.
            ret.parameters = BridgeProcessingRedirectParams.fromJson(jsonObject.get("parameters").toString());
            changed = true;
        }

        if (!jsonObject.isNull("url")) {
            ret.url = jsonObject.getString("url");
            changed = true;
        }

        // Either key alone is enough; only an object where both are missing or null is rejected.
        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingRedirect" +
                ", no matching fields found ");
        }

        return ret;
    }

    static Collection<BridgeProcessingRedirect> listFromJson(String jsonArray) throws JSONException {
        JSONArray arr = new JSONArray(jsonArray);
        // Each array element is turned back into JSON text and parsed on its own with fromJson.
        BridgeProcessingRedirect[] list = new BridgeProcessingRedirect[arr.length()];

        for (int i = 0; i < list.length; i++) {
            list[i] = fromJson(arr.get(i).toString());
        }

        return Arrays.asList(list);
    }


    /*
     * Child members
     */
	private BridgeProcessingRedirect() {
    }

    private BridgeProcessingRedirectParams parameters;
    private String url;

}
