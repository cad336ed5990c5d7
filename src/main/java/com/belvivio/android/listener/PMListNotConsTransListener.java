package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

import java.util.Collection;

/**
 * Listener called on the main thread when listing the not consumed Transactions is finished, with the result or the error.
 */
public interface PMListNotConsTransListener {

	/**
	 * Called if listing the not consumed Transactions was successful.
	 */
	public void onListNotConsTransactions(Collection<Transaction> transactions);

	/**
	 * Called if listing the not consumed Transactions failed.
	 * @param error Error which occured
	 */
	public void onListNotConsTransactionsFailed(PMError error);

}
