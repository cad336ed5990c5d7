package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BridgeMain through its package-local Parcel constructor; newArray returns an array of nulls.
 */
final class BridgeMainCreator implements Parcelable.Creator<BridgeMain> {

	@Override
	public BridgeMain createFromParcel(final Parcel source) {
		return new BridgeMain(source);
	}

	@Override
	public BridgeMain[] newArray(final int size) {
		return new BridgeMain[size];
	}
}
