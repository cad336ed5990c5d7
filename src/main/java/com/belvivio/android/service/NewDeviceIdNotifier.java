package com.belvivio.android.service;

import com.belvivio.android.listener.PMNewDeviceIdListener;

/**
 * {@link Runnable} which calls {@link PMNewDeviceIdListener#onNewDeviceId(String)} as a result of a {@link DeviceIdService}
 * request.
 * 
 */
final class NewDeviceIdNotifier implements Runnable {

    private DeviceIdService service;
    private PMNewDeviceIdListener listener;

    /**
     * Creates a {@link Runnable} for notifying {@link PMNewDeviceIdListener#onNewDeviceId(String)} method.
     * 
     * @param service
     *            the {@link DeviceIdService} holding the device id
     * @param listener
     *            the {@link PMNewDeviceIdListener} to call
     * @see NewDeviceIdNotifier#run()
     */
    NewDeviceIdNotifier(final DeviceIdService service, final PMNewDeviceIdListener listener) {
        // The id is read from the service when run executes.
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // createRunnable picks this notifier only when no error is recorded and the device id is
        // non-empty.
        listener.onNewDeviceId(service.deviceId);
    }

}
