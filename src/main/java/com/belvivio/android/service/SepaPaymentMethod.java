/*
 * Holds account data (holder, IBAN, BIC and country code) as a PMPaymentMethod value. The
 * constructor stores all four arguments as given, without checks. The fields are public and have
 * public getters, while the setters are private, so outside code changes values only through
 * direct field access.
 */
package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

public final class SepaPaymentMethod implements PMPaymentMethod {

    public SepaPaymentMethod(final String accountHolder, final String iban,
            final String bic, final String countryCode) {
        this.accountHolder = accountHolder;
        this.iban = iban;
        this.bic = bic;
        this.countryCode = countryCode;
    }

    public String accountHolder;
    public String iban;
    public String bic;
    /**
     * countryCode is the one field this class adds beyond the three that BankAccountPaymentMethod
     * holds.
     */
    public String countryCode;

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

    public final String getCountryCode() {
        return countryCode;
    }

    @SuppressWarnings("unused")
    private void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

}
