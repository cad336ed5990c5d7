package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsTransListener;

/**
 * {@link Runnable} which calls
 * {@link PMListNotConsTransListener#onListNotConsTransactionsFailed(PMError)} as a result of a
 * {@link NotConsumedTransactionsService} request.
 * 
 */
final class NotConsumedFailedNotifier implements Runnable {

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
     * @see NotConsumedFailedNotifier#run()
     */
    NotConsumedFailedNotifier(final NotConsumedTransactionsService service,
            final PMListNotConsTransListener listener) {
        // Keeps the service so its error is read when run executes, not when the notifier is
        // built.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Forwards the service's recorded error unchanged; createRunnable picks this notifier when
        // that error is set.
        listener.onListNotConsTransactionsFailed(service.error);
    }

}
