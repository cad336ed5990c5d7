package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SafeStoreError through its Parcel constructor. newArray returns an array of nulls of
 * the requested size.
 */
final class SafeStoreErrorCreator implements Parcelable.Creator {

    @Override
    public final SafeStoreError createFromParcel(Parcel source) {
        return createSafeStoreError(source);
    }

    @Override
    public final SafeStoreError[] newArray(int size) {
        return newSafeStoreErrorArray(size);
    }

    private static SafeStoreError createSafeStoreError(Parcel in) {
        return new SafeStoreError(in);
    }

    private static SafeStoreError[] newSafeStoreErrorArray(int size) {
        return new SafeStoreError[size];
    }
}
