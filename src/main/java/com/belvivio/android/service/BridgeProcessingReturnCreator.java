/*
 * Recreates BridgeProcessingReturn instances from a Parcel through its package-private
 * constructor, and supplies correctly typed arrays for Parcelable unmarshalling.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingReturnCreator implements Parcelable.Creator {

    @Override
    public final BridgeProcessingReturn createFromParcel(final Parcel in) {
        return new BridgeProcessingReturn(in);
    }

    @Override
    public final BridgeProcessingReturn[] newArray(final int size) {
        return new BridgeProcessingReturn[size];
    }

}
