/*
 * Rebuilds Transaction objects through Transaction's Parcel constructor and creates Transaction
 * arrays. newArray(size) returns null slots that the framework then fills one by one.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Transaction;

public final class TransactionCreator implements Parcelable.Creator {

    @Override
    public final Transaction createFromParcel(Parcel source) {
        return createTransaction(source);
    }

    @Override
    public final Transaction[] newArray(int size) {
        return newTransactionArray(size);
    }

    private static Transaction createTransaction(Parcel in) {
        return new Transaction(in);
    }

    private static Transaction[] newTransactionArray(int size) {
        return new Transaction[size];
    }
}
