/*
 * Combines eighteen listener interfaces into one type, so a single object can take the callbacks
 * of every listener it extends, such as payment listing, saving, deletion and reset.
 */
package com.belvivio.android.listener;

public interface PMBackgroundListener extends PMConsumePreauthListener, 
				PMConsumeTransListener, PMGenerateTokenListener, PMGetPreauthListener, PMGetTransListener,
				PMInitListener, PMListNotConsPreauthsListener, PMListNotConsTransListener, PMListPaymentsListener,
				PMListPreauthsListener, PMListTransListener, PMNewDeviceIdListener, PMPaymentDeletedListener,
				PMPaymentSavedListener, PMPaymentsAvailListener, PMPreauthListener, PMResetPaymentsListener,
				PMTransListener {

}
