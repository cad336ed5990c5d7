/*
 * Holds four strings read from the JSON keys PaReq, TermUrl, MD and response_url, and carries them
 * across Parcels. writeToParcel and readFromParcel share the order paReq, termUrl, md,
 * responseUrl, and any change must be made in both. fromJson fills whichever keys are present and
 * non-null, and throws only when none are. BridgeProcessingRedirect.fromJson calls it for its
 * nested "parameters" object, and BridgeProcessingRedirectParamsCreator rebuilds instances from
 * Parcels through the package-private constructor.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessingRedirectParams implements Parcelable
{

    BridgeProcessingRedirectParams(Parcel in) {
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
        // Writes the four strings in a fixed order that readFromParcel must mirror; adding a field
        // means appending it in both methods.
        dest.writeString(paReq);
        dest.writeString(termUrl);
        dest.writeString(md);
        dest.writeString(responseUrl);
    }

	private void readFromParcel(Parcel in) {
        paReq = in.readString();
        termUrl = in.readString();
        md = in.readString();
        responseUrl = in.readString();
    }

    public static final Parcelable.Creator<BridgeProcessingRedirectParams> CREATOR =
            new BridgeProcessingRedirectParamsCreator();

    /*
     * Simple getters
     */
    @SuppressWarnings("unused")
    private String getPaReq() {
        return paReq;
    }

    @SuppressWarnings("unused")
    private String getTermUrl() {
        return termUrl;
    }

    @SuppressWarnings("unused")
    private String getMd() {
        return md;
    }

    @SuppressWarnings("unused")
    private String getResponseUrl() {
        return responseUrl;
    }

    @SuppressWarnings("unused")
    private void parseJson(final String jsonString) throws JSONException {
        boolean changed = false;
        final JSONObject jsonObject = new JSONObject(jsonString);

        if (!jsonObject.isNull("PaReq")) {
            this.paReq = jsonObject.getString("PaReq");
            changed = true;
        }

        if (!jsonObject.isNull("TermUrl")) {
            this.termUrl = jsonObject.getString("TermUrl");
            changed = true;
        }

        if (!jsonObject.isNull("MD")) {
            this.md = jsonObject.getString("MD");
            changed = true;
        }

        if (!jsonObject.isNull("response_url")) {
            this.responseUrl = jsonObject.getString("response_url");
            changed = true;
        }

        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingRedirectParams" +
                ", no matching fields found ");
        }
    }

    public static BridgeProcessingRedirectParams fromJson(final String jsonString) throws JSONException
    {
        final BridgeProcessingRedirectParams ret = new BridgeProcessingRedirectParams();
        boolean changed = false;
        final JSONObject jsonObject = new JSONObject(jsonString);

        // JSON keys are case-sensitive and mixed in style: PaReq, TermUrl and MD are capitalised
        // while response_url is snake case, and a key spelled any other way is ignored.
        if (!jsonObject.isNull("PaReq")) {
            ret.paReq = jsonObject.getString("PaReq");
            changed = true;
        }

        if (!jsonObject.isNull("TermUrl")) {
            ret.termUrl = jsonObject.getString("TermUrl");
            changed = true;
        }

        if (!jsonObject.isNull("MD")) {
            ret.md = jsonObject.getString("MD");
            changed = true;
        }

        if (!jsonObject.isNull("response_url")) {
            ret.responseUrl = jsonObject.getString("response_url");
            changed = true;
        }

        // For example, {"MD":"abc"} gives md "abc" with the other three null, while {"md":"abc"}
        // matches no key and throws.
        if(!changed) {
            throw new JSONException("Cannot parse " + "BridgeProcessingRedirectParams" +
                ", no matching fields found ");
        }

        return ret;
    }

    static Collection<BridgeProcessingRedirectParams> listFromJson(final String jsonArray) throws JSONException {
        final JSONArray arr = new JSONArray(jsonArray);
        // Elements are parsed one by one, and the first element with no known key aborts the whole
        // list with JSONException.
        final BridgeProcessingRedirectParams[] list = new BridgeProcessingRedirectParams[arr.length()];

        for (int i = 0; i < list.length; i++) {
            list[i] = fromJson(arr.get(i).toString());
        }

        return Arrays.asList(list);
    }


    /*
     * Child members
     */
	private BridgeProcessingRedirectParams() {
    }

    private String paReq;
    private String termUrl;
    private String md;
    private String responseUrl;

}
