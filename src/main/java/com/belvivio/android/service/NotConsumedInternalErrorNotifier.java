package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsTransListener;

/**
 * {@link Runnable} which calls
 * {@link PMListNotConsTransListener#onListNotConsTransactionsFailed(PMError)} as a result of a
 * {@link NotConsumedTransactionsService} request.
 * 
 */
final class NotConsumedInternalErrorNotifier implements Runnable {

    private NotConsumedTransactionsService service;
    private PMListNotConsTransListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMListNotConsTransListener#onListNotConsTransactionsFailed(PMError)} method.
     * 
     * @param service
     *            the {@link NotConsumedTransactionsService} on which the error field is set
     * @param listener
     *            the {@link PMListNotConsTransListener} to call
     * @see NotConsumedInternalErrorNotifier#run()
     */
    NotConsumedInternalErrorNotifier(final NotConsumedTransactionsService service,
            final PMListNotConsTransListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The service holds no error in this case, so a fresh INTERNAL error is built;
        // createRunnable picks this notifier when no error was recorded but transactions is null.
        listener.onListNotConsTransactionsFailed(new PMError(PMError.Type.INTERNAL, "Internal error #8"));
    }

}
