package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsTransListener;

/**
 * {@link Runnable} which calls
 * {@link PMListNotConsTransListener#onListNotConsTransactions(Collection)} as a result of a
 * {@link NotConsumedTransactionsService} request.
 * 
 */
final class NotConsumedSuccessNotifier implements Runnable {

    private NotConsumedTransactionsService service;
    private PMListNotConsTransListener listener;

    /**
     * Creates a {@link Runnable} for notifying {@link PMListNotConsTransListener#onListNotConsTransactions(Collection)} method.
     * 
     * @param service
     *            the {@link NotConsumedTransactionsService} holding the transactions
     * @param listener
     *            the {@link PMListNotConsTransListener} to call
     * @see NotConsumedSuccessNotifier#run()
     */
    NotConsumedSuccessNotifier(final NotConsumedTransactionsService service,
            final PMListNotConsTransListener listener) {
        // The collection is read from the service when run executes, not at construction.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Hands over the service's collection; createRunnable picks this notifier only for a
        // non-null collection, which may be empty.
        listener.onListNotConsTransactions(service.transactions);
    }

}
