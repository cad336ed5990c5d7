package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetPreauthListener;

/**
 * {@link Runnable} which calls {@link PMGetPreauthListener#onGetPreauth(Preauthorization preauthorization)} as a result of a
 * {@link PreauthGetService} request.
 */
final class GetPreauthNotifier implements Runnable {

    private PreauthGetService service;
    private PMGetPreauthListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMGetPreauthListener#onGetPreauth(Preauthorization preauthorization)} method.
     * 
     * @param service
     *            the {@link PreauthGetService} holding the preauthorization
     * @param listener
     *            the {@link PMGetPreauthListener} to call
     * @see GetPreauthNotifier#run()
     */
    GetPreauthNotifier(final PreauthGetService service, final PMGetPreauthListener listener) {
        // The preauthorization is read from the service when run executes.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // createRunnable picks this notifier only when no error is recorded and the
        // preauthorization is non-null.
        listener.onGetPreauth(service.preauthorization);
    }
}
