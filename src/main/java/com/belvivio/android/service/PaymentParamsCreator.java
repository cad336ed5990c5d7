/*
 * Parcelable creator that rebuilds PaymentParams from a Parcel through its Parcel constructor, and
 * allocates PaymentParams arrays of the requested size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentParamsCreator implements Parcelable.Creator {

    @Override
    public final PaymentParams createFromParcel(final Parcel in) {
        return new PaymentParams(in);
    }

    @Override
    public final PaymentParams[] newArray(final int size) {
        return new PaymentParams[size];
    }
}
