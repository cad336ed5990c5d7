/*
 * Rebuilds Preauthorization objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel delegates to Preauthorization's Parcel constructor, and newArray allocates a
 * typed array whose slots start null.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Preauthorization;

public final class PreauthorizationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Preauthorization(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Preauthorization[size];
    }

    private static Preauthorization readPreauthorization(Parcel parcel) {
        return new Preauthorization(parcel);
    }

    private static Preauthorization[] newPreauthorizationArray(int size) {
        return new Preauthorization[size];
    }
}
