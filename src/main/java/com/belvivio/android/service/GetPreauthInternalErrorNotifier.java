package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetPreauthListener;

/**
 * {@link Runnable} which calls {@link PMGetPreauthListener#onGetPreauthFailed(PMError)} as a result of a
 * {@link PreauthGetService} request.
 */
final class GetPreauthInternalErrorNotifier implements Runnable {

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
     * @see GetPreauthInternalErrorNotifier#run()
     */
    GetPreauthInternalErrorNotifier(final PreauthGetService service, final PMGetPreauthListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The service has no error to forward here, so a fresh INTERNAL error is built;
        // createRunnable picks this notifier when the fetch ended without error or
        // preauthorization.
        listener.onGetPreauthFailed(new PMError(PMError.Type.INTERNAL, "Internal error #10"));
    }
}
