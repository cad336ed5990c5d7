/*
 * Holds a currency, an integer amount and a description for a payment, moves them through a Parcel
 * in one fixed field order, and flattens them into a string map with toMap.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.factory.PMPaymentParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable payment parameters: currency, amount and description.
 */
public final class PaymentParams implements PMPaymentParams {
    /**
     * Shared creator that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PaymentParams> CREATOR = new PaymentParamsCreator();
    
    private String currency;
    private int amount;
    private String description;
      
    /**
     * For use in {@link PaymentParamsCreator}
     * 
     * @param in Parcel received from {@link #writeToParcel(Parcel, int)} 
     */
    PaymentParams(final Parcel in) { 
        readFromParcel(in);
    }
    
    @Override
    public final int describeContents() {
        // Zero marks no special objects, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        // Order is currency, amount, description; readFromParcel must read in the same order or
        // values land in the wrong fields.
        out.writeString(currency);
        out.writeInt(amount);
        out.writeString(description);
    }
    
    private void readFromParcel(final Parcel in) {
        currency = in.readString();
        amount = in.readInt();
        description = in.readString();
    }

    public PaymentParams(final String paramCurrency, final int paramAmount, final String paramDescription) {
        this.currency = paramCurrency;
        this.amount = paramAmount;
        this.description = paramDescription;
    }

    @Override
    public final String getCurrency() {
        return currency;
    }
    private void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public final int getAmount() {
        return amount;
    }
    private void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public final String getDescription() {
        return description;
    }
    private void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final Map<String, String> toMap() {
        final HashMap<String, String> mappedTransaction = new HashMap<String, String>();

        // A null currency or description is left out of the map rather than stored as a null
        // value.
        if (currency != null) {
            mappedTransaction.put("currency", currency);
        }
        // Amount is always included, even when 0, as its decimal text: 1500 becomes "1500".
        mappedTransaction.put("amount", String.valueOf(amount));

        if (description != null) {
            mappedTransaction.put("description", description);
        }

        return mappedTransaction;
    }

}
