package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.OfferCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Belvivio offer which defines the details of a subscription.
 *
 */
public class Offer implements Parcelable {
	private String id;
	private String name;
	/**
	 * amount and trialPeriodDays stay 0 when their keys are missing, so a zero cannot be told
	 * apart from an absent value.
	 */
	private int amount;
	private String interval;
	private int trialPeriodDays;
	private Date createdAt;
	private Date updatedAt;

	/** Static field used to regenerate object, individually or as arrays */

	public static final Parcelable.Creator<Offer> CREATOR = new OfferCreator();

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 * 
	 * @param in
	 *            IN
	 */
	public Offer(final Parcel in) {
		readFromParcel(in);
	}

	private Offer() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel must read these fields in this exact order and with the same types.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(amount);
		dest.writeString(interval);
		dest.writeInt(trialPeriodDays);
		// Dates are written as serializable values, so a missing date stays null.
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
	}

	public void readFromParcel(final Parcel in) {
		id = in.readString();
		name = in.readString();
		amount = in.readInt();
		interval = in.readString();
		trialPeriodDays = in.readInt();
		createdAt = (Date) in.readSerializable();
		updatedAt = (Date) in.readSerializable();
	}

	/**
	 * @return the offer id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name of the offer
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The offer amount to be charged
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @return the interval in which the amount is charged
	 */
	public String getInterval() {
		return interval;
	}

	/**
	 * @return the number of days offered for trial interval
	 */
	public int getTrialPeriodDays() {
		return trialPeriodDays;
	}

	/**
	 * @return Returns the creation date of the offer. 
	 */
	public Date getCreatedAt() {
		// A copy is returned so callers cannot change the stored date.
		return createdAt == null ? null : new Date(createdAt.getTime());
	}

	/**
	 * @return the date, this offer was updated last
	 */
	public Date getUpdatedAt() {
		return updatedAt == null ? null : new Date(updatedAt.getTime());
	}

	private void fillFromJson(String json) throws JSONException {
		boolean atLeastOneParsed = false;
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			this.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("name")) {
			this.name = obj.getString("name");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("amount")) {
			this.amount = obj.getInt("amount");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("interval")) {
			this.interval = obj.getString("interval");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("trial_period_days")) {
			this.trialPeriodDays = obj.getInt("trial_period_days");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("created_at")) {
			this.createdAt = new Date(obj.getLong("created_at"));
			atLeastOneParsed = true;
		}
		if (!obj.isNull("updated_at")) {
			this.updatedAt = new Date(obj.getLong("updated_at"));
			atLeastOneParsed = true;
		}

		if (!atLeastOneParsed) {
			throw new JSONException("Cannot parse Offer, no matching fields found ");
		}

	}

	/**
	 * Parse a offer from a JSON-String.
	 *
	 * @param json the JSON-Representation of a offer.
	 * @return a new Offer instance filled with values from the JSON-String.
	 * @throws JSONException if the string representation couldn't be parsed.
	 */
	public static Offer fromJson(String json) throws JSONException {
		// Seven keys are read, and absent or null ones are skipped. The call throws only if all
		// seven are missing. For example, {"name":"Gold","amount":990} gives amount 990, interval
		// null and trialPeriodDays 0.
		boolean atLeastOneParsed = false;
		Offer ret = new Offer();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("name")) {
			ret.name = obj.getString("name");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("amount")) {
			// getInt also accepts a numeric string and throws JSONException for a value that is
			// not numeric.
			ret.amount = obj.getInt("amount");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("interval")) {
			ret.interval = obj.getString("interval");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("trial_period_days")) {
			ret.trialPeriodDays = obj.getInt("trial_period_days");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("created_at")) {
			// The number is taken as milliseconds, so a seconds value such as 1000 becomes one
			// second after the epoch.
			ret.createdAt = new Date(obj.getLong("created_at"));
			atLeastOneParsed = true;
		}
		if (!obj.isNull("updated_at")) {
			ret.updatedAt = new Date(obj.getLong("updated_at"));
			atLeastOneParsed = true;
		}

		if (!atLeastOneParsed) {
			throw new JSONException("Cannot parse Offer, no matching fields found ");
		}

		return ret;
	}

	/**
	 * Parse a list of offers from a JSONString.
	 *
	 * @param json the JSON-Representation of a list of offers
	 * @return a new List of Offer-Objects
	 * @throws JSONException if one of the offers couldn't be parsed
	 */
	public static Collection<Offer> listFromJson(String json) throws JSONException {
		// An empty array gives an empty fixed-size list. The first offer that fails to parse
		// aborts the whole call.
		JSONArray array = new JSONArray(json);
		Offer[] offers = new Offer[array.length()];
		for (int i = 0; i < offers.length; i++) {
			offers[i] = Offer.fromJson(array.get(i).toString());
		}
		return Arrays.asList(offers);
	}
}
