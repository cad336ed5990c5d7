package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.DeviceCreator;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Belvivio device.
 * 
 *
 */
public class Device implements Parcelable {
	/**
	 * Both fields are optional, and a device parsed from JSON may carry only one of them.
	 */
	private String id;
	private String deviceKey;

	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();

	/**
	 * Ctor from Parcel, reverse the marshalling done in writeToParcel.
	 * 
	 * @param in
	 *            IN
	 */
	public Device(final Parcel in) {
		readFromParcel(in);
	}

	private Device() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads these two strings back in this same order.
		dest.writeString(id);
		dest.writeString(deviceKey);
	}

	public void readFromParcel(final Parcel in) {
		id = in.readString();
		deviceKey = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getDevice_key() {
		return deviceKey;
	}

	private void fillFromJson(String json) throws JSONException {
		boolean atLeastOneParsed = false;
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			this.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("device_key")) {
			this.deviceKey = obj.getString("device_key");
			atLeastOneParsed = true;
		}

		if (!atLeastOneParsed) {
			throw new JSONException("Cannot parse Device, no matching fields found ");
		}

	}

	/**
	 * Parse a device from a JSON-String.
	 * 
	 * @param json
	 *            the JSON-Representation of a device.
	 * @return a new Device instance filled with values from the JSON-String.
	 * @throws JSONException
	 *             if the string representation couldn't be parsed.
	 */
	public static Device fromJson(String json) throws JSONException {
		// Only "id" and "device_key" are read, and absent or null keys are skipped. The call
		// throws only when neither has a value, for example for {} or {"id":null}.
		boolean atLeastOneParsed = false;
		Device ret = new Device();
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("id")) {
			ret.id = obj.getString("id");
			atLeastOneParsed = true;
		}
		if (!obj.isNull("device_key")) {
			ret.deviceKey = obj.getString("device_key");
			atLeastOneParsed = true;
		}

		if (!atLeastOneParsed) {
			throw new JSONException("Cannot parse Device, no matching fields found ");
		}

		return ret;
	}

	/**
	 * Parse a list of devices from a JSONString.
	 * 
	 * @param json
	 *            the JSON-Representation of a list of devices
	 * @return a new List of Device-Objects
	 * @throws JSONException
	 *             if one of the devices couldn't be parsed
	 */
	public static Collection<Device> listFromJson(String json) throws JSONException {
		// Elements are parsed in order. An empty array yields an empty fixed-size list, and one
		// element that cannot be parsed fails the whole call.
		JSONArray array = new JSONArray(json);
		Device[] devices = new Device[array.length()];
		for (int i = 0; i < devices.length; i++) {
			devices[i] = Device.fromJson(array.get(i).toString());
		}
		return Arrays.asList(devices);
	}
}
