/*
 * Turns parcels back into ParcelableItem instances by passing each Parcel to the ParcelableItem
 * constructor, and sizes typed arrays on request.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for {@link ParcelableItem}, part of the Parcelable implementation.
 */
final class ParcelableItemCreator implements Parcelable.Creator<ParcelableItem> {
    /**
     * Reads from the parcel's current position, so the data there must have been written for a
     * ParcelableItem.
     */
    public ParcelableItem createFromParcel(final Parcel in) {
        return createItem(in);
    }

    public ParcelableItem[] newArray(final int size) {
        return newItemArray(size);
    }

    private static ParcelableItem createItem(final Parcel in) {
        return new ParcelableItem(in);
    }

    private static ParcelableItem[] newItemArray(final int size) {
        return new ParcelableItem[size];
    }
}
