/*
 * Passes one string through a Parcel: writeToParcel writes it and the Parcel constructor reads it
 * back, so both sides must keep the same single field.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single value, as a Parcelable.
 */
final class ParcelableItem implements Parcelable {
    /**
     * Android looks up this field by name when unparcelling.
     */
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new ParcelableItemCreator();

    final String value;

    ParcelableItem(final Parcel in) {
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(value);
    }
}
