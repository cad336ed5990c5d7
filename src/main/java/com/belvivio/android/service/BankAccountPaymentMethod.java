/*
 * Holds a bank account's holder name, IBAN and BIC as a PMPaymentMethod value. The constructor
 * stores each argument as given, with no checks, so null or empty strings pass through unchanged.
 * The fields are public and have public getters, so callers can read or overwrite them directly,
 * while the setters are private.
 */
package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

public final class BankAccountPaymentMethod implements PMPaymentMethod {

    public BankAccountPaymentMethod(final String accountHolder, final String iban,
            final String bic) {
        this.accountHolder = accountHolder;
        this.iban = iban;
        this.bic = bic;
    }

    public String accountHolder;
    public String iban;
    public String bic;

    public final String getAccountHolder() {
        return accountHolder;
    }

    @SuppressWarnings("unused")
    private void setAccountHolder(final String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public final String getIban() {
        return iban;
    }

    @SuppressWarnings("unused")
    private void setIban(final String iban) {
        this.iban = iban;
    }

    public final String getBic() {
        return bic;
    }

    @SuppressWarnings("unused")
    private void setBic(final String bic) {
        this.bic = bic;
    }

}
