package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.PreauthorizationCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount reserved on a payment, to be consumed (charged) later.
 */
public class Preauthorization implements Parcelable {
	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<Preauthorization> CREATOR = new PreauthorizationCreator();

	private String id;
	private String amount;
	private String currency;
	private String status;
	private String description;
	private boolean livemode;
	private Payment payment;
	private Client client;
	private Date createdAt;
	private Date updatedAt;

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 */
	public Preauthorization(final Parcel in) {
		id = in.readString();
		amount = in.readString();
		currency = in.readString();
		status = in.readString();
		description = in.readString();
		livemode = in.readInt() != 0;
		payment = in.readParcelable(Payment.class.getClassLoader());
		client = in.readParcelable(Client.class.getClassLoader());
		createdAt = (Date) in.readSerializable();
		updatedAt = (Date) in.readSerializable();
	}

	private Preauthorization() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(amount);
		dest.writeString(currency);
		dest.writeString(status);
		dest.writeString(description);
		dest.writeInt(livemode ? 1 : 0);
		dest.writeParcelable(payment, 0);
		dest.writeParcelable(client, 0);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
	}

	public String getId() {
		return id;
	}

	/**
	 * Parse a preauthorization from a JSON-String; keys that are absent or null are skipped.
	 * 
	 * @throws JSONException
	 *             if the string couldn't be parsed or no known field was found
	 */
	public static Preauthorization fromJson(String json) throws JSONException {
		boolean found = false;
		Preauthorization ret = new Preauthorization();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			found = true;
		}
		if (!obj.isNull("amount")) {
			ret.amount = obj.getString("amount");
			found = true;
		}
		if (!obj.isNull("currency")) {
			ret.currency = obj.getString("currency");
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
		if (!obj.isNull("payment")) {
			ret.payment = Payment.fromJson(obj.get("payment").toString());
			found = true;
		}
		if (!obj.isNull("client")) {
			ret.client = Client.fromJson(obj.get("client").toString());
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
			throw new JSONException("Cannot parse Preauthorization, no matching fields found ");
		}
		return ret;
	}

	/**
	 * Parse a list of preauthorizations from a JSON array; one bad element fails the whole call.
	 */
	public static Collection<Preauthorization> listFromJson(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		Preauthorization[] list = new Preauthorization[array.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = Preauthorization.fromJson(array.get(i).toString());
		}
		return Arrays.asList(list);
	}
}
