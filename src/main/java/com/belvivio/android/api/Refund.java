package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.RefundCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount paid back on a transaction.
 */
public class Refund implements Parcelable {
	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<Refund> CREATOR = new RefundCreator();

	private String id;
	private String transaction;
	private int amount;
	private String status;
	private String description;
	private boolean livemode;
	private Date createdAt;
	private Date updatedAt;

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 */
	public Refund(final Parcel in) {
		id = in.readString();
		transaction = in.readString();
		amount = in.readInt();
		status = in.readString();
		description = in.readString();
		livemode = in.readInt() != 0;
		createdAt = (Date) in.readSerializable();
		updatedAt = (Date) in.readSerializable();
	}

	private Refund() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(transaction);
		dest.writeInt(amount);
		dest.writeString(status);
		dest.writeString(description);
		dest.writeInt(livemode ? 1 : 0);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
	}

	/**
	 * Parse a refund from a JSON-String; keys that are absent or null are skipped.
	 * 
	 * @throws JSONException
	 *             if the string couldn't be parsed or no known field was found
	 */
	public static Refund fromJson(String json) throws JSONException {
		boolean found = false;
		Refund ret = new Refund();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			found = true;
		}
		if (!obj.isNull("transaction")) {
			ret.transaction = obj.getString("transaction");
			found = true;
		}
		if (!obj.isNull("amount")) {
			ret.amount = obj.getInt("amount");
			found = true;
		}
		if (!obj.isNull("status")) {
			ret.status = obj.getString("status");
			found = true;
		}
		if (!obj.isNull("description")) {
			ret.description = obj.getString("description");
			found = true;
		}
		if (!obj.isNull("livemode")) {
			ret.livemode = obj.getBoolean("livemode");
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
			throw new JSONException("Cannot parse Refund, no matching fields found ");
		}
		return ret;
	}

	/**
	 * Parse a list of refunds from a JSON array; one bad element fails the whole call.
	 */
	public static Collection<Refund> listFromJson(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		Refund[] list = new Refund[array.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = Refund.fromJson(array.get(i).toString());
		}
		return Arrays.asList(list);
	}
}
