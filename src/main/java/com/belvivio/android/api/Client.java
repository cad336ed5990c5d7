package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.ClientCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Belvivio Client.
 *  
 *
 */
public class Client implements Parcelable {
	/**
	 * Each field stays null when its key is absent or null in the JSON.
	 */
	private String id;
	private String email;
	private String description;
	private Date createdAt;
	private Date updatedAt;
	private Collection<String> payments;
	private Subscription subscription;
	
    /** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<Client> CREATOR = new ClientCreator();
	
    /**
     * Ctor from Parcel, reverse the marshalling done in writeToParcel.
     * 
     * @param in
     *            IN
     */
    public Client(final Parcel in) {
        readFromParcel(in);
    }	
	
	private Client() {
		super();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel must read the fields in exactly this order and with the same types.
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(description);
        // Dates are written as serializable values, so a missing date stays null.
        dest.writeSerializable(createdAt);
        dest.writeSerializable(updatedAt);
        dest.writeStringArray(payments == null ? null : payments.toArray(new String[0]));
        // Subscription is nested as a parcelable and read back with Subscription's class loader.
        dest.writeParcelable(subscription, 0);
	}
	
	public void readFromParcel(final Parcel in) {
        id = in.readString();
        email = in.readString();
        description = in.readString();
        createdAt = (Date) in.readSerializable();
        updatedAt = (Date) in.readSerializable();
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException.
        String[] p = in.createStringArray();
        payments = p == null ? null : Arrays.asList(p);
        subscription = in.readParcelable(Subscription.class.getClassLoader());
	}
	
	/**
	 * @return the id of the client
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the e-mail address of the client
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the description of this client
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the creation date
	 */
	public Date getCreatedAt() {
		// A copy is returned so callers cannot change the stored date.
		return createdAt == null ? null : new Date(createdAt.getTime());
	}
	
	/**
	 * Returns the date, this object was updated last
	 */
	public Date getUpdatedAt() {
		return updatedAt == null ? null : new Date(updatedAt.getTime());
	}

	/**
	 * @return a collection of all configured payments for this client
	 */
	public Collection<String> getPayments() {
		// The stored list itself is returned, not a copy.
		return payments;
	}

	/**
	 * @return the subscription for this client, if any
	 */
	public Subscription getSubscription() {
		return subscription;
	}

	private void fillFromJson(String json) throws JSONException {
		boolean atLeastOneParsed = false;
		JSONObject obj = new JSONObject(json);
		if(!obj.isNull("id")) {
			this.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("email")) {
			this.email = obj.getString("email");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("description")) {
			this.description = obj.getString("description");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("created_at")) {
			this.createdAt = new Date(obj.getLong("created_at"));
			atLeastOneParsed = true;
		}
		if(!obj.isNull("updated_at")) {
			this.updatedAt = new Date(obj.getLong("updated_at"));
			atLeastOneParsed = true;
		}		
		if(!obj.isNull("payment")) {
			JSONArray array = new JSONArray(obj.get("payment").toString());
			String[] p = new String[array.length()];
			for(int i = 0 ; i < p.length ; i++ ) {
				p[i] = array.getString(i);
			}
			this.payments = Arrays.asList(p);
			atLeastOneParsed = true;
		}
		if(!obj.isNull("subscription")) {
			this.subscription = Subscription.fromJson(obj.get("subscription").toString());
			atLeastOneParsed = true;
		}
		
		if(!atLeastOneParsed) {
			throw new JSONException("Cannot parse Client, no matching fields found " );
		}

	}
	/**
	 * Parse a client from a JSON-String.
	 *  
	 * @param json
	 *            the JSON-Representation of a client
	 * @return a new Client instance filled with values from the JSON-String
	 * @throws JSONException
	 *             if the string couldn't be parsed or no known field was found
	 */
	public static Client fromJson(String json) throws JSONException {
		// A key that is absent or JSON null is skipped. Parsing fails only if none of the seven
		// known keys has a value. For example, {"foo":1} throws, and {"email":"a"} gives a Client
		// with only email set.
		boolean atLeastOneParsed = false;
		Client ret = new Client();
		JSONObject obj = new JSONObject(json);
		if(!obj.isNull("id")) {
			ret.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("email")) {
			ret.email = obj.getString("email");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("description")) {
			ret.description = obj.getString("description");
			atLeastOneParsed = true;
		}
		if(!obj.isNull("created_at")) {
			// The number is taken as milliseconds, so a seconds value such as 1000 becomes one
			// second after the epoch.
			ret.createdAt = new Date(obj.getLong("created_at"));
			atLeastOneParsed = true;
		}
		if(!obj.isNull("updated_at")) {
			ret.updatedAt = new Date(obj.getLong("updated_at"));
			atLeastOneParsed = true;
		}		
		if(!obj.isNull("payment")) {
			// The key is "payment", and each array element is converted to a string with
			// getString.
			JSONArray array = new JSONArray(obj.get("payment").toString());
			String[] p = new String[array.length()];
			for(int i = 0 ; i < p.length ; i++ ) {
				p[i] = array.getString(i);
			}
			ret.payments = Arrays.asList(p);
			atLeastOneParsed = true;
		}
		if(!obj.isNull("subscription")) {
			// The nested object is turned back into a string and parsed by Subscription.fromJson.
			ret.subscription = Subscription.fromJson(obj.get("subscription").toString());
			atLeastOneParsed = true;
		}
		
		if(!atLeastOneParsed) {
			throw new JSONException("Cannot parse Client, no matching fields found " );
		}

		return ret;
	}
	

	/**
	 * Parse a list of clients from a JSONString.
	 * 
	 * @param json
	 *            the JSON-Representation of a list of clients
	 * @return a new List of Client-Objects
	 * @throws JSONException
	 *             if one of the clients couldn't be parsed
	 */
	public static Collection<Client> listFromJson(String json) throws JSONException {
		// An empty array gives an empty list. The first element that fails to parse aborts the
		// whole call.
		JSONArray array = new JSONArray(json);
		Client[] clients = new Client[array.length()];
		for(int i = 0 ; i < clients.length ; i++) {
			clients[i] = Client.fromJson(array.get(i).toString());
		}
		return Arrays.asList(clients);
	}
}
