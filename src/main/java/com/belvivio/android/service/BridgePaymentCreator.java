package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BridgePayment through its package-local Parcel constructor; newArray returns an array of nulls.
 */
final class BridgePaymentCreator implements Parcelable.Creator<BridgePayment> {

	@Override
	public BridgePayment createFromParcel(final Parcel source) {
		return new BridgePayment(source);
	}

	@Override
	public BridgePayment[] newArray(final int size) {
		return new BridgePayment[size];
	}
}
