package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

/**
 * Public mutable holder for a card's holder name, number, expiry month, year and CVC. The constructor
 * stores every value as given, including null or empty.
 */
public final class CardPaymentMethod implements PMPaymentMethod {
    public String accountHolder;
    public String cardNumber;
    public String expiryMonth;
    public String expiryYear;
    public String verificationCode;

    public CardPaymentMethod(String accountHolder, String cardNumber, String expiryMonth, String expiryYear, String verificationCode) {
        this.accountHolder = accountHolder;
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.verificationCode = verificationCode;

    }


    public String getAccountHolder() {
        return accountHolder;
    }

    private void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    private void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    private void setExpiryMonth(String expiryMonth) {
        // An empty expiry month is ignored and the previous value kept. A null argument throws
        // NullPointerException.
        if (expiryMonth.length() > 0) {
            this.expiryMonth = expiryMonth;
        }
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    private void setExpiryYear(String expiryYear) {
        // An empty expiry year is ignored and the previous value kept. A null argument throws
        // NullPointerException.
        if (expiryYear.length() > 0) {
            this.expiryYear = expiryYear;
        }
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    private void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
