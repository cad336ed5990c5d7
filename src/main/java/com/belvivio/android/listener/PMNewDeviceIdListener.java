package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when requesting a new device id is finished, with the result or the error.
 */
public interface PMNewDeviceIdListener {

	/**
	 * Called if requesting a new device id was successful.
	 */
	public void onNewDeviceId(String deviceId);

	/**
	 * Called if requesting a new device id failed.
	 * @param error Error which occured
	 */
	public void onNewDeviceIdFailed(PMError error);

}
