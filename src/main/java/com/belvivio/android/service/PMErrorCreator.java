/*
 * Parcelable creator that rebuilds PMError objects from a Parcel through PMError's Parcel
 * constructor, and makes typed PMError arrays.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class PMErrorCreator implements Parcelable.Creator {

    @Override
    public final PMError createFromParcel(final Parcel in) {
        return new PMError(in);
    }

    @Override
    public final PMError[] newArray(final int size) {
        return new PMError[size];
    }

}
