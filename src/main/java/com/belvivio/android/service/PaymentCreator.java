/*
 * Recreates Payment objects from a Parcel; reads go through the Payment constructor that takes the
 * Parcel, and the public no-argument constructor lets the creator be instantiated directly.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Payment;

/**
 * Creator for {@link Payment}, part of the Parcelable implementation.
 */
public final class PaymentCreator implements Parcelable.Creator<Payment> {

    public PaymentCreator() {
        super();
    }

    @Override
    public Payment createFromParcel(final Parcel source) {
        return createPayment(source);
    }

    @Override
    public Payment[] newArray(final int size) {
        // Every element of the returned array starts as null.
        return newPaymentArray(size);
    }

    private static Payment createPayment(final Parcel source) {
        return new Payment(source);
    }

    private static Payment[] newPaymentArray(final int size) {
        return new Payment[size];
    }

}
