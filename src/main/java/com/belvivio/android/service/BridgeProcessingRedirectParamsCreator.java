/*
 * Rebuilds BridgeProcessingRedirectParams from a Parcel through its package-private Parcel
 * constructor, and allocates typed arrays of it for Android's Parcelable machinery.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingRedirectParamsCreator implements Parcelable.Creator {

    @Override
    public final BridgeProcessingRedirectParams createFromParcel(final Parcel in) {
        return new BridgeProcessingRedirectParams(in);
    }

    @Override
    public final BridgeProcessingRedirectParams[] newArray(final int size) {
        return new BridgeProcessingRedirectParams[size];
    }

}
