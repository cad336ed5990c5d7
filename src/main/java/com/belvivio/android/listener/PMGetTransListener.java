package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when getting a Transaction is finished, with the result or the error.
 */
public interface PMGetTransListener {

	/**
	 * Called if getting a Transaction was successful.
	 */
	public void onGetTransaction(Transaction transaction);

	/**
	 * Called if getting a Transaction failed.
	 * @param error Error which occured
	 */
	public void onGetTransactionFailed(PMError error);

}
