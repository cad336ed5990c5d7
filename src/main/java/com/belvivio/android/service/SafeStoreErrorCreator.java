package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SafeStoreErrorResponse through its Parcel constructor. newArray returns an array of nulls of
 * the requested size.
 */
final class SafeStoreErrorCreator implements Parcelable.Creator {

    @Override
    public final SafeStoreErrorResponse createFromParcel(Parcel source) {
        return createSafeStoreError(source);
    }

    @Override
    public final SafeStoreErrorResponse[] newArray(int size) {
        return newSafeStoreErrorArray(size);
    }

    private static SafeStoreErrorResponse createSafeStoreError(Parcel in) {
        return new SafeStoreErrorResponse(in);
    }

    private static SafeStoreErrorResponse[] newSafeStoreErrorArray(int size) {
        return new SafeStoreErrorResponse[size];
    }
}
