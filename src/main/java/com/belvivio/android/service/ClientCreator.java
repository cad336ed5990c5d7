/*
 * Parcelable creator that rebuilds Client objects from a Parcel using Client's Parcel constructor,
 * and allocates Client arrays of a requested size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Client;

public final class ClientCreator implements Parcelable.Creator {

    @Override
    public final Client createFromParcel(final Parcel in) {
        return new Client(in);
    }

    @Override
    public final Client[] newArray(final int size) {
        return new Client[size];
    }
}
