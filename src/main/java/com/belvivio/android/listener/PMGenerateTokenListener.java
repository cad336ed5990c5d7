package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Listener called on the main thread when the generation of a token is finished, with the result or the error.
 */
public interface PMGenerateTokenListener {

	/**
	 * Called if the generation of a token was successful.
	 */
	public void onGenerateToken(String token);

	/**
	 * Called if the generation of a token failed.
	 * @param error Error which occured
	 */
	public void onGenerateTokenFailed(PMError error);

}
