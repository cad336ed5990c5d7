/*
 * Rebuilds SuccessResult objects from a Parcel by handing it to SuccessResult's package-local
 * constructor, and gives newArray callers an array of the requested size whose elements all start
 * as null.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Without a type argument the interface's methods return Object, so the overrides below narrow
 * their return types to SuccessResult through covariant returns.
 */
final class SuccessResultCreator implements Parcelable.Creator {

    @Override
    public final SuccessResult createFromParcel(Parcel source) {
        return createSuccessResult(source);
    }

    @Override
    public final SuccessResult[] newArray(int size) {
        return newSuccessResultArray(size);
    }

    private static SuccessResult createSuccessResult(Parcel in) {
        return new SuccessResult(in);
    }

    private static SuccessResult[] newSuccessResultArray(int size) {
        return new SuccessResult[size];
    }

}
