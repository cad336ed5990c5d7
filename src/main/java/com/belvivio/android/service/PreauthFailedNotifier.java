package com.belvivio.android.service;

import com.belvivio.android.listener.PMPreauthListener;

/**
 * {@link Runnable} which calls {@link PMPreauthListener#onPreauthFailed(PMError)} as a result of a
 * {@link PreauthService} request.
 * 
 */
final class PreauthFailedNotifier implements Runnable {

    private PreauthService service;
    private PMPreauthListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMPreauthListener#onPreauthFailed(PMError)} method.
     * 
     * @param service
     *            the {@link PreauthService} on which the error field is set
     * @param listener
     *            the {@link PMPreauthListener} to call
     * @see PreauthFailedNotifier#run()
     */
    PreauthFailedNotifier(final PreauthService service, final PMPreauthListener listener) {
        // The error is read from the service when run executes, not at construction.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Forwards the service's recorded error unchanged; createRunnable picks this notifier
        // whenever that error is set.
        listener.onPreauthFailed(service.error);
    }
}
