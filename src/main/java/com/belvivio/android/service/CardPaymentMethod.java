package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

/**
 * Public mutable holder for a card's token, holder name, number, expiry and brand. The constructor
 * stores every value as given, including null or empty.
 */
public final class CardPaymentMethod implements PMPaymentMethod {
    public String token;
    public String name;
    public String cardNumber;
    public String expiryDate;
    public String brand;

    public CardPaymentMethod(String token, String name, String cardNumber, String expiryDate, String brand) {
        this.token = token;
        this.name = name;
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.brand = brand;

    }


    public String getToken() {
        return token;
    }

    private void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    private void setCardNumber(String cardNumber) {
        // An empty number is ignored and the previous value kept. A null argument throws
        // NullPointerException.
        if (cardNumber.length() > 0) {
            this.cardNumber = cardNumber;
        }
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    private void setExpiryDate(String expiryDate) {
        // An empty expiry date is ignored and the previous value kept. A null argument throws
        // NullPointerException.
        if (expiryDate.length() > 0) {
            this.expiryDate = expiryDate;
        }
    }

    public String getBrand() {
        return brand;
    }

    private void setBrand(String brand) {
        this.brand = brand;
    }
}
