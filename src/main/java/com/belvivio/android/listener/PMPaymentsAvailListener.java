package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Listener used by Background-Threads. This listener will 
 * be called, when a check if Payments are available is performed and 
 * is finished. This could mean an error happened or we found objects.
 *
 */
public interface PMPaymentsAvailListener {
			
	/**
	 * Called if checking if a Payment is available was successful
	 * @param available If a Payment was found or not
	 */
	public void onPaymentsAvaialable(boolean available);
	
	/**
	 * Called if checking if a Payment is available failed
	 * @param error Error which occured when checking if Payment is available
	 */
	public void onPaymentsAvaialableFailed(PMError error);
	
}
