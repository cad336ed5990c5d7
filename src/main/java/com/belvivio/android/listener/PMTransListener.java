package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when creating a Transaction is finished, with the result or the error.
 */
public interface PMTransListener {

	/**
	 * Called if creating a Transaction was successful.
	 */
	public void onTransaction(Transaction transaction);

	/**
	 * Called if creating a Transaction failed.
	 * @param error Error which occured
	 */
	public void onTransactionFailed(PMError error);

}
