package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when the initialization is finished, with the result or the error.
 */
public interface PMInitListener {

	/**
	 * Called if the initialization was successful.
	 */
	public void onInit(String deviceId); // the device id the provider registered or verified

	/**
	 * Called if the initialization failed.
	 * @param error Error which occured
	 */
	public void onInitFailed(PMError error);

}
