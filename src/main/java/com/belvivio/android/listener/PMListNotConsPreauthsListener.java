package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

import java.util.Collection;

/**
 * Listener called on the main thread when listing the not consumed Preauthorizations is finished, with the result or the error.
 */
public interface PMListNotConsPreauthsListener {

	/**
	 * Called if listing the not consumed Preauthorizations was successful.
	 */
	public void onListNotConsPreauths(Collection<Preauthorization> preauthorizations);

	/**
	 * Called if listing the not consumed Preauthorizations failed.
	 * @param error Error which occured
	 */
	public void onListNotConsPreauthsFailed(PMError error);

}
