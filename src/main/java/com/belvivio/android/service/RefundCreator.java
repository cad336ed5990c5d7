/*
 * Rebuilds Refund objects through Refund's Parcel constructor and creates Refund arrays. For
 * example, newArray(3) returns three null slots for the framework to fill.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Refund;

public final class RefundCreator implements Parcelable.Creator {

    @Override
    public final Refund createFromParcel(Parcel source) {
        return createRefund(source);
    }

    @Override
    public final Refund[] newArray(int size) {
        return newRefundArray(size);
    }

    private static Refund createRefund(Parcel in) {
        return new Refund(in);
    }

    private static Refund[] newRefundArray(int size) {
        return new Refund[size];
    }
}
