/*
 * Rebuilds BridgeTransaction objects from a Parcel for the Android Parcelable mechanism. It passes
 * the Parcel to BridgeTransaction's package-local constructor, which reads the fields back in the
 * same order that writeToParcel wrote them.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeTransactionCreator implements Parcelable.Creator<BridgeTransaction> {

	@Override
	public BridgeTransaction createFromParcel(final Parcel source) {
		return readTransaction(source);
	}

	@Override
	public BridgeTransaction[] newArray(final int size) {
		return newTransactionArray(size);
	}

	// Parcelling part
	private static BridgeTransaction readTransaction(final Parcel source) {
		return new BridgeTransaction(source);
	}

	private static BridgeTransaction[] newTransactionArray(final int size) {
		return new BridgeTransaction[size];
	}
}
