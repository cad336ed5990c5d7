/*
 * Rebuilds BridgeProcessingRedirect objects through its Parcel constructor; newArray returns an
 * array of the requested size filled with nulls.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Creator type, and the covariant return types narrow results to
 * BridgeProcessingRedirect.
 */
final class BridgeProcessingRedirectCreator implements Parcelable.Creator {

    @Override
    public final BridgeProcessingRedirect createFromParcel(Parcel source) {
        return createRedirect(source);
    }

    @Override
    public final BridgeProcessingRedirect[] newArray(int size) {
        return newRedirectArray(size);
    }

    private static BridgeProcessingRedirect createRedirect(Parcel in) {
        return new BridgeProcessingRedirect(in);
    }

    private static BridgeProcessingRedirect[] newRedirectArray(int size) {
        return new BridgeProcessingRedirect[size];
    }
}
