package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

import java.util.Collection;

/**
 * Listener called on the main thread when listing Transactions is finished, with the result or the error.
 */
public interface PMListTransListener {

	/**
	 * Called if listing Transactions was successful.
	 */
	public void onListTransactions(Collection<Transaction> transactions);

	/**
	 * Called if listing Transactions failed.
	 * @param error Error which occured
	 */
	public void onListTransactionsFailed(PMError error);

}
