package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.SubscriptionCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client's subscription to an {@link Offer}, charged at each interval.
 */
public class Subscription implements Parcelable {
	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<Subscription> CREATOR = new SubscriptionCreator();

	private String id;
	private Offer offer;
	private boolean livemode;
	private Date nextCaptureAt;
	private Date createdAt;
	private Date updatedAt;

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 */
	public Subscription(final Parcel in) {
		id = in.readString();
		offer = in.readParcelable(Offer.class.getClassLoader());
		livemode = in.readInt() != 0;
		nextCaptureAt = (Date) in.readSerializable();
		createdAt = (Date) in.readSerializable();
		updatedAt = (Date) in.readSerializable();
	}

	private Subscription() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeParcelable(offer, 0);
		dest.writeInt(livemode ? 1 : 0);
		dest.writeSerializable(nextCaptureAt);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
	}

	/**
	 * Parse a subscription from a JSON-String; keys that are absent or null are skipped.
	 * 
	 * @throws JSONException
	 *             if the string couldn't be parsed or no known field was found
	 */
	public static Subscription fromJson(String json) throws JSONException {
		boolean found = false;
		Subscription ret = new Subscription();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			found = true;
		}
		if (!obj.isNull("offer")) {
			ret.offer = Offer.fromJson(obj.get("offer").toString());
			found = true;
		}
		if (!obj.isNull("livemode")) {
			ret.livemode = obj.getBoolean("livemode");
			found = true;
		}
		if (!obj.isNull("next_capture_at")) {
			ret.nextCaptureAt = new Date(obj.getLong("next_capture_at"));
			found = true;
		}
		if (!obj.isNull("created_at")) {
			ret.createdAt = new Date(obj.getLong("created_at"));
			found = true;
		}
		if (!obj.isNull("updated_at")) {
			ret.updatedAt = new Date(obj.getLong("updated_at"));
			found = true;
		}
		if (!found) {
			throw new JSONException("Cannot parse Subscription, no matching fields found ");
		}
		return ret;
	}

	/**
	 * Parse a list of subscriptions from a JSON array; one bad element fails the whole call.
	 */
	public static Collection<Subscription> listFromJson(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		Subscription[] list = new Subscription[array.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = Subscription.fromJson(array.get(i).toString());
		}
		return Arrays.asList(list);
	}
}
