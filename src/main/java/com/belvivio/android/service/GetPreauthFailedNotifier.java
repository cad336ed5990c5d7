package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetPreauthListener;

/**
 * {@link Runnable} which calls {@link PMGetPreauthListener#onGetPreauthFailed(PMError)} as a result of a
 * {@link PreauthGetService} request.
 */
final class GetPreauthFailedNotifier implements Runnable {

    private PreauthGetService service;
    private PMGetPreauthListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMGetPreauthListener#onGetPreauthFailed(PMError)} method.
     * 
     * @param service
     *            the {@link PreauthGetService} on which the error field is set
     * @param listener
     *            the {@link PMGetPreauthListener} to call
     * @see GetPreauthFailedNotifier#run()
     */
    GetPreauthFailedNotifier(final PreauthGetService service, final PMGetPreauthListener listener) {
        // The error is read from the service when run executes, not at construction.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Forwards the service's recorded error unchanged; createRunnable picks this notifier
        // whenever that error is set.
        listener.onGetPreauthFailed(service.error);
    }
}
