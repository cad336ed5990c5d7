/*
 * Parcelable.Creator for Device that rebuilds instances through Device's Parcel constructor and
 * allocates typed arrays. The class is public, and the Device it builds is in the api package.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Device;

public final class DeviceCreator implements Parcelable.Creator<Device> {

	@Override
	public Device createFromParcel(final Parcel source) {
		return readDevice(source);
	}

	@Override
	public Device[] newArray(final int size) {
		return newDeviceArray(size);
	}

	// Parcelling part
	private static Device readDevice(final Parcel source) {
		return new Device(source);
	}

	private static Device[] newDeviceArray(final int size) {
		return new Device[size];
	}
}
