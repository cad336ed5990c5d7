package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ExistsResult through its package-local Parcel constructor; newArray returns an array of nulls.
 */
final class ExistsResultCreator implements Parcelable.Creator<ExistsResult> {

	@Override
	public ExistsResult createFromParcel(final Parcel source) {
		return new ExistsResult(source);
	}

	@Override
	public ExistsResult[] newArray(final int size) {
		return new ExistsResult[size];
	}
}
