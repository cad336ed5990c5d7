package com.belvivio.android.service;

import com.belvivio.android.listener.PMNewDeviceIdListener;

/**
 * {@link Runnable} which calls {@link PMNewDeviceIdListener#onNewDeviceIdFailed(PMError)} as a result of a
 * {@link DeviceIdService} request.
 * 
 */
final class NewDeviceIdInternalErrorNotifier implements Runnable {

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
     * @see NewDeviceIdInternalErrorNotifier#run()
     */
    NewDeviceIdInternalErrorNotifier(final DeviceIdService service, final PMNewDeviceIdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // No error was recorded in this case, so a fresh INTERNAL error is built; createRunnable
        // picks this notifier when the service ended without error but with an empty device id.
        listener.onNewDeviceIdFailed(new PMError(PMError.Type.INTERNAL, "Internal error #6"));
    }
}
