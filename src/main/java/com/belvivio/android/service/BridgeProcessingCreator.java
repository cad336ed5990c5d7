package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BridgeProcessing through its package-local Parcel constructor; newArray returns an array of nulls.
 */
final class BridgeProcessingCreator implements Parcelable.Creator<BridgeProcessing> {

	@Override
	public BridgeProcessing createFromParcel(final Parcel source) {
		return new BridgeProcessing(source);
	}

	@Override
	public BridgeProcessing[] newArray(final int size) {
		return new BridgeProcessing[size];
	}
}
