package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Listener used by Background-Threads. This listener will 
 * be called, when resetting of Payments is finished. 
 * This could mean an error happened or no errors at all happened.
 *
 */
public interface PMResetPaymentsListener {

	/**
	 * Called when the resetting of Payments has been successful
	 * @param reset If Reset was successful
	 */
	public void onResetPayments(boolean reset);
	
	/**
	 * Called if resetting of Payments has been failed.
	 * @param error Error which occured while reset of Payments
	 */
	public void onResetPaymentsFailed(PMError error);
	
}
