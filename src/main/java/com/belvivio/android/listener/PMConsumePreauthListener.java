package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when consuming a Preauthorization is finished, with the result or the error.
 */
public interface PMConsumePreauthListener {

	/**
	 * Called if consuming a Preauthorization was successful.
	 */
	public void onConsumePreauth(Preauthorization preauthorization);

	/**
	 * Called if consuming a Preauthorization failed.
	 * @param error Error which occured
	 */
	public void onConsumePreauthFailed(PMError error);

}
