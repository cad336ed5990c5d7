package com.belvivio.android.listener;

import com.belvivio.android.api.Payment;
import com.belvivio.android.service.PMError;

/**
 * Listener used by Background-Threads. This listener will 
 * be called, when deleting of a Payment is finished. 
 * This could mean an error happened or no errors at all happened.
 *
 */
public interface PMPaymentDeletedListener {

	/**
	 * Called when deleting a Payment has been successful
	 * @param payment Payment which has been deleted.
	 */
	public void onPaymentDeleted(Payment payment);
	
	/**
	 * Called when deleting a Payment has been failed.
	 * @param error Error which occured when deleting the Payment
	 */
	public void onPaymentDeletedFailed(PMError error);
	
}
