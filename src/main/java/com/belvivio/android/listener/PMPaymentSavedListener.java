package com.belvivio.android.listener;

import com.belvivio.android.api.Payment;
import com.belvivio.android.service.PMError;

/**
 * Listener used by Background-Threads. This listener will 
 * be called, when saving of a Payment is finished. 
 * This could mean an error happened or no errors at all happened.
 *
 */
public interface PMPaymentSavedListener {

	/**
	 * Called when saving a Payment has been successful
	 * @param payment Saved Payment.
	 */
	public void onPaymentSaved(Payment payment);

	
	/**
	 * Called when saving a Payment failed
	 * @param error Error which occured while saving Payment
	 */
	public void onPaymentSavedFailed(PMError error);
	
}
