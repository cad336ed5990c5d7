package com.belvivio.android.service;

import com.belvivio.android.listener.PMPreauthListener;

/**
 * {@link Runnable} which calls {@link PMPreauthListener#onPreauthFailed(PMError)} as a result of a
 * {@link PreauthService} request.
 * 
 */
final class PreauthInternalErrorNotifier implements Runnable {

    private PreauthService service;
    private PMPreauthListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMPreauthListener#onPreauthFailed(PMError)} method.
     * 
     * @param service
     *            the {@link PreauthService} on which the error message is set
     * @param listener
     *            the {@link PMPreauthListener} to call
     * @see PreauthInternalErrorNotifier#run()
     */
    PreauthInternalErrorNotifier(final PreauthService service, final PMPreauthListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The message is the subclass's errorMessage, null unless it set one; createRunnable picks
        // this notifier when no error was recorded and transaction is null.
        listener.onPreauthFailed(new PMError(PMError.Type.INTERNAL, service.errorMessage));
    }
}
