/*
 * Rebuilds BridgeProcessingReason objects through its Parcel constructor; newArray returns an
 * array of the requested size filled with nulls.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Creator type, and the covariant return types narrow results to
 * BridgeProcessingReason.
 */
final class BridgeProcessingReasonCreator implements Parcelable.Creator {

    @Override
    public final BridgeProcessingReason createFromParcel(Parcel source) {
        return createReason(source);
    }

    @Override
    public final BridgeProcessingReason[] newArray(int size) {
        return newReasonArray(size);
    }

    private static BridgeProcessingReason createReason(Parcel in) {
        return new BridgeProcessingReason(in);
    }

    private static BridgeProcessingReason[] newReasonArray(int size) {
        return new BridgeProcessingReason[size];
    }
}
