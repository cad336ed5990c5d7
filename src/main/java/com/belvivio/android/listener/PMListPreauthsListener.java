package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

import java.util.Collection;

/**
 * Listener called on the main thread when listing Preauthorizations is finished, with the result or the error.
 */
public interface PMListPreauthsListener {

	/**
	 * Called if listing Preauthorizations was successful.
	 */
	public void onListPreauths(Collection<Preauthorization> preauthorizations);

	/**
	 * Called if listing Preauthorizations failed.
	 * @param error Error which occured
	 */
	public void onListPreauthsFailed(PMError error);

}
