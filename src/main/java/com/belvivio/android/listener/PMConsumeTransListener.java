package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when consuming a Transaction is finished, with the result or the error.
 */
public interface PMConsumeTransListener {

	/**
	 * Called if consuming a Transaction was successful.
	 */
	public void onConsumeTransaction(Transaction transaction);

	/**
	 * Called if consuming a Transaction failed.
	 * @param error Error which occured
	 */
	public void onConsumeTransactionFailed(PMError error);

}
