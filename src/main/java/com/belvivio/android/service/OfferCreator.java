/*
 * Rebuilds Offer objects from a Parcel for Android's Parcelable machinery, passing each Parcel
 * straight to the Offer constructor that takes one.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Offer;

/**
 * Creator for {@link Offer}, part of the Parcelable implementation.
 */
public final class OfferCreator implements Parcelable.Creator<Offer> {

    public OfferCreator() {
        super();
    }

    @Override
    public Offer createFromParcel(final Parcel source) {
        return createOffer(source);
    }

    @Override
    public Offer[] newArray(final int size) {
        // Allocates an array of the requested length whose slots all start null, as
        // Parcelable.Creator expects.
        return newOfferArray(size);
    }

    private static Offer createOffer(final Parcel source) {
        return new Offer(source);
    }

    private static Offer[] newOfferArray(final int size) {
        return new Offer[size];
    }

}
