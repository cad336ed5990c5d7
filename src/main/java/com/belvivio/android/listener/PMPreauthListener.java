package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when creating a Preauthorization is finished, with the result or the error.
 */
public interface PMPreauthListener {

	/**
	 * Called if creating a Preauthorization was successful.
	 */
	public void onPreauth(Transaction transaction);

	/**
	 * Called if creating a Preauthorization failed.
	 * @param error Error which occured
	 */
	public void onPreauthFailed(PMError error);

}
