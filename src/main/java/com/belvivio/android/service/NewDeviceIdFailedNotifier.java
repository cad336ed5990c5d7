package com.belvivio.android.service;

import com.belvivio.android.listener.PMNewDeviceIdListener;

/**
 * {@link Runnable} which calls {@link PMNewDeviceIdListener#onNewDeviceIdFailed(PMError)} as a result of a
 * {@link DeviceIdService} request.
 * 
 */
final class NewDeviceIdFailedNotifier implements Runnable {

    private DeviceIdService service;
    private PMNewDeviceIdListener listener;

    /**
     * Creates a {@link Runnable} for notifying
     * {@link PMNewDeviceIdListener#onNewDeviceIdFailed(PMError)} method.
     * 
     * @param service
     *            the {@link DeviceIdService} on which the error field is set
     * @param listener
     *            the {@link PMNewDeviceIdListener} to call
     * @see NewDeviceIdFailedNotifier#run()
     */
    NewDeviceIdFailedNotifier(final DeviceIdService service, final PMNewDeviceIdListener listener) {
        // The error is read from the service when run executes, not at construction.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Forwards the service's recorded error unchanged; createRunnable picks this notifier
        // whenever that error is set.
        listener.onNewDeviceIdFailed(service.error);
    }

}
