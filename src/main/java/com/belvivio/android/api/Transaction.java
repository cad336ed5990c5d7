package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.TransactionCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction is a class that contains information
 * relating to a Transaction, including Client, Payment and Preauthorization.
 */
public class Transaction implements Parcelable {
	/**
	 * Android looks up this static field by name when it rebuilds a Transaction from a Parcel.
	 */
	public static final Parcelable.Creator<Transaction> CREATOR = new TransactionCreator();

    private Preauthorization preauthorization;
    private Payment payment;
    private String id;
    private String amount;
    private int originAmount;
    private int responseCode;
    private String currency;
    private String status;
    private String description;
    private boolean livemode;
    private Date createdAt;
    private Date updatedAt;
    private Client client;
	
    /**
     * Creates a transaction by reading a Parcel
     */
	public Transaction(Parcel p) {
		readFromParcel(p);
	}
    
    /**
     * Only used when parsing JSON.
     */
    private Transaction() {
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The write order here must match readFromParcel field for field. Parcel values carry no
		// names, so a swap silently shifts every later field.
		p.writeString(id);
		p.writeString(amount);
		p.writeInt(originAmount);
		p.writeInt(responseCode);
		p.writeString(currency);
		p.writeString(status);
		p.writeString(description);
		// The boolean is stored as an int, 1 or 0. readFromParcel treats any non-zero value as
		// true.
		p.writeInt(livemode?1:0);
		// Dates are written as serializable values, so a missing date stays null.
		p.writeSerializable(createdAt);
		p.writeSerializable(updatedAt);
		p.writeParcelable(payment, 0);
		p.writeParcelable(preauthorization, 0);
		p.writeParcelable(client, 0);
	}
	
	public void readFromParcel(Parcel p) {
		id = p.readString();
		amount = p.readString();
		originAmount = p.readInt();
		responseCode = p.readInt();
		currency = p.readString();
		status = p.readString();
		description = p.readString();
		livemode = p.readInt()!= 0?true:false;
		// Dates come back as written, null included.
		createdAt = (Date) p.readSerializable();
		updatedAt = (Date) p.readSerializable();
		// Each nested object is read with its own class's loader so that its CREATOR can be found.
		payment = p.readParcelable(Payment.class.getClassLoader());
		preauthorization = p.readParcelable(Preauthorization.class.getClassLoader());
		client = p.readParcelable(Client.class.getClassLoader());
	}
	
    /**
     * Returns the Id of this API Element
     * 
     * @return the Id of this API Element
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the amount of the transaction.
     * 
     * @return Amount to charge the client.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Gets the original amount of the transaction.
     * 
     * @return Original amount to charge the client.
     */
    public int getOriginAmount() {
        return originAmount;
    }

    /**
     * Gets the response code, which can be used to
     * check the success of the response.
     * 
     * @return Response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the currency the payment
     * should be processed with.
     * 
     * @return Currency to charge the client.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Gets the status of the transaction.
     * 
     * @return Status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the description of the transaction.
     * 
     * @return Description to describe the payment.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the information about the type of the
     * transaction. Can be livemode false/true.
     * 
     * @return True if the API was used in livemode, false otherwise.
     */
    public boolean getLivemode() {
        return livemode;
    }

    /**
     * Gets the date/timestamp the transaction was
     * created at.
     * 
     * @return Date/timestamp when the transaction was created at.
     */
    public Date getCreatedAt() {
        // A copy is returned, so callers cannot change the stored timestamp through it.
        return null == createdAt ? null : new Date(createdAt.getTime());
    }

    /**
     * Gets the date/timestamp the transaction was
     * last updated at.
     * 
     * @return Date/timestamp when the transaction was last updated at.
     */
    public Date getUpdatedAt() {
        return null == updatedAt ? null : new Date(updatedAt.getTime());
    }

    /**
     * Get details about the Payment object.
     * 
     * @return Payment shown.
     */
    public Payment getPayment() {
        return payment;
    }

    /**
     * Get details about the Preauth.
     * 
     * @return Preauth of a transaction.
     */
    public Preauthorization getPreauthorization() {
        return preauthorization;
    }

    /**
     * Get details about the client object.
     * 
     * @return Client information of a transaction.
     */
    public Client getClient() {
        return client;
    }
	
    /**
     * Updates this transaction with the fields found in a JSON-Object.
     */
    private void updateFromJson(String json) throws JSONException {
    	boolean found = false;
        JSONObject reader = new JSONObject(json);
        
        // isNull is true both for a missing key and for an explicit JSON null, so either one
        // leaves the field untouched.
        if(!reader.isNull("id")){
               found = true;
               id = reader.getString("id");
        }
        if(!reader.isNull("amount")){
               found = true;
               amount = reader.getString("amount");
        }
        if(!reader.isNull("origin_amount")){
               found = true;
               originAmount = reader.getInt("origin_amount");
        }
        if(!reader.isNull("response_code")){
               found = true;
               responseCode = reader.getInt("response_code");
        }
        if(!reader.isNull("currency")){
               found = true;
               currency = reader.getString("currency");
        }
        if(!reader.isNull("status")){
               found = true;
               status = reader.getString("status");
        }
        if(!reader.isNull("description")){
               found = true;
               description = reader.getString("description");
        }
        if(!reader.isNull("livemode")){
               found = true;
               livemode = reader.getBoolean("livemode");
        }
        if(!reader.isNull("created_at")){
               found = true;
               // The number is taken as milliseconds since the epoch. For example, 1000 becomes
               // one second after the epoch.
               createdAt = new Date(reader.getLong("created_at"));
        }
        if(!reader.isNull("updated_at")){
               found = true;
               updatedAt = new Date(reader.getLong("updated_at"));
        }
        if(!reader.isNull("payment")){
               found = true;
               // The nested object is turned back into text and parsed by the nested class's own
               // fromJson. A failure there propagates as a JSONException.
               payment = Payment.fromJson(reader.get("payment").toString());
        }
        if(!reader.isNull("preauthorization")){
               found = true;
               preauthorization = Preauthorization.fromJson(reader.get("preauthorization").toString());
        }
        if(!reader.isNull("client")){
               found = true;
               client = Client.fromJson(reader.get("client").toString());
        }
        // An object with none of the known keys, such as "{}", is rejected instead of leaving an
        // unchanged Transaction.
        if (!found) {
        	throw new JSONException("Cannot parse Transaction, no matching fields found ");
        }
    }
    
	/**
	 * Creates a Transaction element from a JSON-Object
	 * 
	 * @param json JSON Encoding of Transaction element
	 * @return Transaction element matching JSON data
	 * @throws JSONException
	 */
	public static Transaction fromJson(String json) throws JSONException {
		// Absent keys leave the defaults in place: null for strings, dates and nested objects, 0
		// for ints, and false for livemode.
		boolean found = false;
		Transaction transaction = new Transaction();
		JSONObject reader = new JSONObject(json);
		
		if(!reader.isNull("id")){
		       found = true;
		       transaction.id = reader.getString("id");
		}
		if(!reader.isNull("amount")){
		       found = true;
		       transaction.amount = reader.getString("amount");
		}
		if(!reader.isNull("origin_amount")){
		       found = true;
		       transaction.originAmount = reader.getInt("origin_amount");
		}
		if(!reader.isNull("response_code")){
		       found = true;
		       transaction.responseCode = reader.getInt("response_code");
		}
		if(!reader.isNull("currency")){
		       found = true;
		       transaction.currency = reader.getString("currency");
		}
		if(!reader.isNull("status")){
		       found = true;
		       transaction.status = reader.getString("status");
		}
		if(!reader.isNull("description")){
		       found = true;
		       transaction.description = reader.getString("description");
		}
		if(!reader.isNull("livemode")){
		       found = true;
		       transaction.livemode = reader.getBoolean("livemode");
		}
		if(!reader.isNull("created_at")){
		       found = true;
		       transaction.createdAt = new Date(reader.getLong("created_at"));
		}
		if(!reader.isNull("updated_at")){
		       found = true;
		       transaction.updatedAt = new Date(reader.getLong("updated_at"));
		}
		if(!reader.isNull("payment")){
		       found = true;
		       transaction.payment = Payment.fromJson(reader.get("payment").toString());
		}
		if(!reader.isNull("preauthorization")){
		       found = true;
		       transaction.preauthorization = Preauthorization.fromJson(reader.get("preauthorization").toString());
		}
		if(!reader.isNull("client")){
		       found = true;
		       transaction.client = Client.fromJson(reader.get("client").toString());
		}
		// A body with none of these keys is rejected, so an empty Transaction is never returned.
		if (!found) {
			throw new JSONException("Cannot parse Transaction, no matching fields found ");
		}
	    return transaction;
	}
    
    /**
     * Lists of Transaction elements
     * 
     * @param json A list of JSON Encoding of Transaction elements
     * @return List of Transaction elements matching JSON data
     * @throws JSONException
     */
	public static Collection<Transaction> listFromJson(String json) throws JSONException {
		// The input must be a JSON array. If one element fails to parse, the whole call throws and
		// no partial list is returned.
		JSONArray reader = new JSONArray(json);
		Transaction[] result = new Transaction[reader.length()];
		for(int i=0; i<result.length; i++) {
			result[i] = fromJson(reader.get(i).toString());
		}
		// The result is a fixed-size list backed by the array, so add and remove throw
		// UnsupportedOperationException. An empty array gives an empty list.
		return Arrays.asList(result);
	}
	
}
