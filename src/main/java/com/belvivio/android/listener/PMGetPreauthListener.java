package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when getting a Preauthorization is finished, with the result or the error.
 */
public interface PMGetPreauthListener {

	/**
	 * Called if getting a Preauthorization was successful.
	 */
	public void onGetPreauth(Preauthorization preauthorization);

	/**
	 * Called if getting a Preauthorization failed.
	 * @param error Error which occured
	 */
	public void onGetPreauthFailed(PMError error);

}
