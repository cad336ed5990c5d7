/*
 * Rebuilds Subscription objects from a Parcel for the Parcelable contract: createFromParcel hands
 * the Parcel to the Subscription constructor, and newArray allocates typed arrays.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Subscription;

/**
 * Creator for {@link Subscription}, part of the Parcelable implementation.
 */
public final class SubscriptionCreator implements Parcelable.Creator<Subscription> {

    /**
     * Public no-argument constructor so the creator can be created directly.
     */
    public SubscriptionCreator() {
        super();
    }

    @Override
    public Subscription createFromParcel(final Parcel source) {
        return createSubscription(source);
    }

    @Override
    public Subscription[] newArray(final int size) {
        return newSubscriptionArray(size);
    }

    private static Subscription createSubscription(final Parcel source) {
        return new Subscription(source);
    }

    private static Subscription[] newSubscriptionArray(final int size) {
        // All slots start null; a negative size throws NegativeArraySizeException.
        return new Subscription[size];
    }

}
