/*
 * Parcelable.Creator for ParcelableEntry: each entry is read back through the ParcelableEntry
 * constructor that takes the Parcel, and typed arrays are allocated on request.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableEntryCreator implements Parcelable.Creator<ParcelableEntry> {
    public ParcelableEntry createFromParcel(final Parcel in) {
        return createEntry(in);
    }

    /**
     * Slots stay null; a size of 0 gives an empty array.
     */
    public ParcelableEntry[] newArray(final int size) {
        return newEntryArray(size);
    }

    private static ParcelableEntry createEntry(final Parcel in) {
        return new ParcelableEntry(in);
    }

    private static ParcelableEntry[] newEntryArray(final int size) {
        return new ParcelableEntry[size];
    }
}
