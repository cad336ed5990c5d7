package com.belvivio.android.listener;

import com.belvivio.android.api.Payment;
import com.belvivio.android.service.PMError;

import java.util.Collection;

/**
 * Listener used by Background-Threads. This listener will 
 * be called, when eventual listing of Payments is finished. 
 * This could mean an error happened or we found objects.
 *
 */
public interface PMListPaymentsListener {

	/**
	 * Called if listing of Payments was successful
	 * @param payment Found Payments
	 */
	public void onListPayments(Collection<Payment> payment);
	
	/**
	 * Called if listing of Payments failed.
	 * @param error Error which occured while listing Payments
	 */
	public void onListPaymentsFailed(PMError error);
	
}
