package com.belvivio.android.factory;

import com.belvivio.android.service.BankAccountPaymentMethod;
import com.belvivio.android.service.CardPaymentMethod;
import com.belvivio.android.service.PaymentParams;
import com.belvivio.android.service.SepaPaymentMethod;

/**
 * Factory to create payment instances
 */
public class PMFactory {

	/**
	 * This constructor is private, so instances cannot be created. Use only the static factory
	 * methods.
	 */
	private PMFactory() {

	}


	/**
	 * Create a Credit-Card Payment
	 * @param accountHolder Name of the account holder
	 * @param cardNumber credit card number
	 * @param expiryMonth expiry month, sent as account.expiry.month
	 * @param expiryYear expiry year, sent as account.expiry.year
	 * @param verficationCode (CVV) verification code
	 * @return PMPaymentMethod containing the credit-card information
	 */
    public static PMPaymentMethod genCardPayment(
    		String accountHolder, 
    		String cardNumber, 
    		String expiryMonth, 
    		String expiryYear,
    		String verficationCode) {
    	
    	return new CardPaymentMethod(
    			accountHolder, 
    			cardNumber, 
    			expiryMonth, 
    			expiryYear, 
    			verficationCode);
    }
	
	/**
	 * Create a Direct-Debit Payment
	 * @param accountHolder Name of the account holder
	 * @param iban International Bank Account Number 
	 * @param bic Bank Identifier Code
	 * @param countryCode Country Code; e.g. "US"
	 * @return PMPaymentMethod containing the direct debit information
	 */
    public static PMPaymentMethod genDirectDebitPayment(
    		String accountHolder, 
    		String iban, 
    		String bic,
    		String countryCode) {
    	
    	return new SepaPaymentMethod(
    			accountHolder, 
    			iban, 
    			bic,
    			countryCode);
    }
    
    /**
	 * Create a German Direct-Debit Payment (direct debit with country code "DE")
	 * @param accountHolder Name of the account holder
	 * @param iban International Bank Account Number 
	 * @param bic Bank Identifier Code
	 * @return PMPaymentMethod containing the direct debit information
	 */
    public static PMPaymentMethod genGermanDirectDebitPayment(
    		String accountHolder, 
    		String iban, 
    		String bic){
    	
    	// This behaves like genDirectDebitPayment with the country code fixed to "DE".
    	return new SepaPaymentMethod(
    			accountHolder, 
    			iban, 
    			bic,
    			"DE");
    }
    
    /**
     * Create an IBAN / BIC - Payment
     * @param accountHolder Name of the account holder
     * @param iban International Bank Account Number 
     * @param bic Bank Identifier Code
     * @return PMPaymentMethod containing the direct debit information
     */
    public static PMPaymentMethod genIbanBicPayment(
    		String accountHolder, 
    		String iban, 
    		String bic){
    	
    	// Unlike the direct-debit variants, this payment method takes no country code.
    	return new BankAccountPaymentMethod(
    			accountHolder, 
    			iban, 
    			bic);
    }
    
    /**
     * Generate Payment Parameters.
     *
     * @param currency Currency
     * @param amount amount of the payment, must be greater than 0
     * @param name Name
     * @return Parameter to use when creating a payment
     */
    public static PMPaymentParams genPaymentParams(
    		String currency, 
    		int amount, 
    		String name) {
    	
		// Zero and negative amounts are rejected with an unchecked exception before any parameters
		// are built. Currency and name are not checked here.
		if(amount<=0) {
			throw new RuntimeException("Amount should be >0");
		}

    	return new PaymentParams(
    			currency, 
    			amount, 
    			name);
    }
    
}
