/*
 * Passes one string pair through a Parcel: writeToParcel writes key then value, and the Parcel
 * constructor reads them back in that order, so both must change together.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key and its value, as a Parcelable.
 */
final class ParcelableEntry implements Parcelable {
    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new ParcelableEntryCreator();

    final String key;
    final String value;

    ParcelableEntry(final Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
