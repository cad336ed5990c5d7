package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This error is both a checked exception and a Parcelable, so it can be handed across a Parcel.
 * bridgeError and safeStoreError start as UNKNOWN, so their names are never null when written.
 */
public class PMError extends Exception implements Parcelable {

	private static final long serialVersionUID = 2025577672974378184L;

	public static enum Type {
        /**
         * Normal internal error
         */
        INTERNAL,

        /**
         * Not initialized (you have to call
         * {@link PMManager#init}
         * before call {@link PMManager#transaction}
         * or
         * {@link PMManager#preauthorization}
         * )
         */
        NOT_INIT,

        /**
         * Specified parameters have wrong value or wrong type
		 */
		WRONG_PARAMS,

		/**
		 * IO exception
		 */
		IO,

		/**
		 * Error on server side of the service
		 */
		API,

		/**
		 * Error for bridge
		 */
		BRIDGE,

		/**
		 * Error for safe store
		 */
		SAFE_STORE
	}

	public static enum BridgeError {

		/**
		 * Invalid or null cvc
		 */
		CC_INVALID_CVC,

		/**
		 * Invalid or null expiry
		 */
		CC_INVALID_EXPIRY,

		/**
		 * Invalid or null exp year
		 */
		CC_INVALID_EXP_YEAR,

		/**
		 * Invalid or null exp month
		 */
		CC_INVALID_EXP_MONTH,

		/**
		 * Invalid card number or iban
		 */
		INVALID_NUMBER,

		/**
		 * Invalid card holder or sepa account holder
		 */
		INVALID_HOLDER,

		/**
		 * Something different
		 */
		UNKNOWN
	}

	public enum SafeStoreError {

		/**
		 * Safe store is blocked
		 */
		SAFE_STORE_BLOCKED,

		/**
		 * Mostly message that password is incorrect
		 */
		SAFE_STORE_INCORRECT_PASSWORD,

		/**
		 * Something unknown
		 */
		UNKNOWN
	}

	private Type type;

	private String message;

	private int httpCode;

	private BridgeError bridgeError = BridgeError.UNKNOWN;

	private SafeStoreError safeStoreError = SafeStoreError.UNKNOWN;

	/**
	 * A bridge error always has type BRIDGE. httpCode stays 0.
	 */
	public PMError(BridgeError bridgeError, String message) {
		type = Type.BRIDGE;
		this.message = message;
		this.bridgeError = bridgeError;
	}

	/**
	 * A safe-store error always has type SAFE_STORE. bridgeError stays UNKNOWN.
	 */
	public PMError(SafeStoreError safeStoreError, String message) {
		type = Type.SAFE_STORE;
		this.message = message;
		this.safeStoreError = safeStoreError;
	}

	public PMError(Type type) {
		this.type = type;
		this.message = "";
	}

	public PMError(Type type, String message) {
		this.type = type;
		this.message = message;
	}

	/**
	 * This is the only constructor that sets httpCode, and it always gives type API. Errors built
	 * any other way report 0.
	 */
	public PMError(String message, int httpCode) {
		type = Type.API;
		this.message = message;
		this.httpCode = httpCode;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String getMessage() {
		// This never returns null, even when a null message was passed in. toString still prints
		// the raw field, which can be "null".
		return message != null ? message : "";
	}

	public int getHttpCode() {
		return httpCode;
	}

	public BridgeError getBridgeError() {
		return bridgeError;
	}

	public SafeStoreError getSafeStoreError() {
		return this.safeStoreError;
	}

	@Override
	public String toString() {
		return "Type:" + type + "; Message:" + message + "; HTTP Code:" + httpCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly. type.name() throws if the error was
		// built with a null type.
		dest.writeString(type.name());
		dest.writeString(message);
		dest.writeInt(httpCode);
		dest.writeString(bridgeError.name());
		dest.writeString(safeStoreError.name());
	}

	public void readFromParcel(Parcel in) {
		// valueOf throws for a name it does not know and for null. If an enum constant is renamed
		// or removed, parcels written with the old name stop reading.
		type = Type.valueOf(in.readString());
		message = in.readString();
		httpCode = in.readInt();
		bridgeError = BridgeError.valueOf(in.readString());
		safeStoreError = SafeStoreError.valueOf(in.readString());
	}

	public static final Parcelable.Creator<PMError> CREATOR = new PMErrorCreator();
	public PMError(Parcel in) {
		readFromParcel(in);
	}

}
