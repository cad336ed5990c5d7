package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BridgeIdentification through its package-local Parcel constructor; newArray returns an array of nulls.
 */
final class BridgeIdentificationCreator implements Parcelable.Creator<BridgeIdentification> {

	@Override
	public BridgeIdentification createFromParcel(final Parcel source) {
		return new BridgeIdentification(source);
	}

	@Override
	public BridgeIdentification[] newArray(final int size) {
		return new BridgeIdentification[size];
	}
}
