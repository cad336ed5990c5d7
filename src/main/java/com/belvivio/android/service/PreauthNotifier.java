package com.belvivio.android.service;

import com.belvivio.android.listener.PMPreauthListener;

/**
 * {@link Runnable} which calls {@link PMPreauthListener#onPreauth(Transaction)} as a result of a
 * {@link PreauthService} request.
 * 
 */
final class PreauthNotifier implements Runnable {

    private PreauthService service;
    private PMPreauthListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMPreauthListener#onPreauth(Transaction)} method.
     * 
     * @param service
     *            the {@link PreauthService} holding the transaction
     * @param listener
     *            the {@link PMPreauthListener} to call
     * @see PreauthNotifier#run()
     */
    PreauthNotifier(final PreauthService service, final PMPreauthListener listener) {
        // The transaction is read from the service when run executes.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // createRunnable picks this notifier only when no error is recorded and the transaction is
        // non-null.
        listener.onPreauth(service.transaction);
    }
}
