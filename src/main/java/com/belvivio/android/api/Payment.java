package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.PaymentCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored means of payment (a card or an account) as the API returns it; the safe store keeps
 * these under the user's password.
 */
public class Payment implements Parcelable {
	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<Payment> CREATOR = new PaymentCreator();

	private String id;
	private String type;
	private String client;
	private String cardType;
	private String last4;
	private String expireMonth;
	private String expireYear;
	private Date createdAt;
	private Date updatedAt;

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 */
	public Payment(final Parcel in) {
		id = in.readString();
		type = in.readString();
		client = in.readString();
		cardType = in.readString();
		last4 = in.readString();
		expireMonth = in.readString();
		expireYear = in.readString();
		createdAt = (Date) in.readSerializable();
		updatedAt = (Date) in.readSerializable();
	}

	private Payment() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(client);
		dest.writeString(cardType);
		dest.writeString(last4);
		dest.writeString(expireMonth);
		dest.writeString(expireYear);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
	}

	public String getId() {
		return id;
	}

	/**
	 * Parse a payment from a JSON-String; keys that are absent or null are skipped.
	 * 
	 * @throws JSONException
	 *             if the string couldn't be parsed or no known field was found
	 */
	public static Payment fromJson(String json) throws JSONException {
		boolean found = false;
		Payment ret = new Payment();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			found = true;
		}
		if (!obj.isNull("type")) {
			ret.type = obj.getString("type");
			found = true;
		}
		if (!obj.isNull("client")) {
			ret.client = obj.getString("client");
			found = true;
		}
		if (!obj.isNull("card_type")) {
			ret.cardType = obj.getString("card_type");
			found = true;
		}
		if (!obj.isNull("last4")) {
			ret.last4 = obj.getString("last4");
			found = true;
		}
		if (!obj.isNull("expire_month")) {
			ret.expireMonth = obj.getString("expire_month");
			found = true;
		}
		if (!obj.isNull("expire_year")) {
			ret.expireYear = obj.getString("expire_year");
			found = true;
		}
		if (!obj.isNull("created_at")) {
			// milliseconds, as in the other models
			ret.createdAt = new Date(obj.getLong("created_at"));
			found = true;
		}
		if (!obj.isNull("updated_at")) {
			ret.updatedAt = new Date(obj.getLong("updated_at"));
			found = true;
		}
		if (!found) {
			throw new JSONException("Cannot parse Payment, no matching fields found ");
		}
		return ret;
	}

	/**
	 * Parse a list of payments from a JSON array; one bad element fails the whole call.
	 */
	public static Collection<Payment> listFromJson(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		Payment[] payments = new Payment[array.length()];
		for (int i = 0; i < payments.length; i++) {
			payments[i] = Payment.fromJson(array.get(i).toString());
		}
		return Arrays.asList(payments);
	}
}
