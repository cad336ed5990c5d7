/*
 * Starts the service. It installs the background listener, resolves a device id, verifies it
 * against the merchant key, saves it, and publishes the key, id and mode as PMService statics that
 * other tasks read. The id comes from the caller if one is given, else from the saved one if it
 * still verifies, else from a fresh registration. PMService.started is cleared first and set only
 * after every step succeeds, and InitRunnable reads that flag to choose between success and
 * failure.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMInitListener;

/**
 * Simple task that Connects DeviceId and stores PublicKey and ServiceMode in
 * PMService;
 */
final class InitTask extends ServiceTask
{

    private String deviceId;

    private String merchantPublicKey;

    private PMService.ServiceMode serviceMode;

    private PMBackgroundListener backgroundListener;

    public InitTask(Context context, PMService.ServiceMode mode, String merchantPublicKey,
                    PMBackgroundListener backgroundListener, String deviceId)
    {
        super(context);

        this.serviceMode = mode;
        this.merchantPublicKey = merchantPublicKey;
        this.backgroundListener = backgroundListener;
        this.deviceId = deviceId;
    }

    @Override
    protected final void execute() throws PMError
    {
        // The listener is installed before any check, so it is replaced even if init later fails.
        PMManager.setBackgroundListener(backgroundListener);

        // Cleared up front so that a failing run leaves the service marked as not started.
        PMService.started = false;

        checkNotEmpty(merchantPublicKey, "merchantPublicKey");

        String result = null;

        if (!TextUtils.isEmpty(deviceId))
        {
            // A caller-supplied id must verify; its PMError propagates and no fallback is tried.
            DeviceIdService.verifyDevice(merchantPublicKey, deviceId);
            result = deviceId;
        }
        else
        {
            // Falls back to the id saved in this app's private preferences; a missing entry gives
            // null and goes straight to registration.
            SharedPreferences preferences = getContext().getSharedPreferences("PAYMILLSDK", Context.MODE_PRIVATE);

            String id = preferences.getString("PAYMILLDEVICEID", null);

            if (!TextUtils.isEmpty(id))
            {
                try
                {
                    DeviceIdService.verifyDevice(merchantPublicKey, id);
                    result = id;
                } catch (PMError e)
                {
                    // A stored id that no longer verifies is dropped, so a new device is
                    // registered below.
                    result = null;
                }
            }

            if (TextUtils.isEmpty(result))
            {
                result = DeviceIdService.registerDevice(merchantPublicKey);
            }
        }

        deviceId = result;

        if (TextUtils.isEmpty(deviceId))
        {
            throw new PMError(PMError.Type.INTERNAL, "Internal error #2");
        }
        else
        {
            // Verified once more even if it was just verified or registered above, and saved only
            // after that passes.
            DeviceIdService.verifyDevice(merchantPublicKey, result);
            DeviceIdService.saveDeviceId(getContext(), result);

            // Right after setting the device id we set all static fields in
            // PMService and set the service state to OK.
            PMService.secretKey = merchantPublicKey;
            // The statics are written together only after a non-empty id has verified and been
            // saved.
            PMService.publicKey = result;
            PMService.mode = serviceMode;
            PMService.started = true;
        }

        // With a background listener, fetch the not consumed
        // preauthorizations and transactions.
        if (backgroundListener != null)
        {
            PMManager.getNotConsumedPreauthorizations(getContext());
            PMManager.getNotConsumedTransactions(getContext());
        }

    }

    @Override
    protected final boolean requiresInit()
    {
        return false;
    }

    private Runnable createRunnable(PMInitListener listener)
    {
        return new InitRunnable(this, listener);
    }

    @Override
    protected final Runnable createRunnable(Object listener)
    {
        return createRunnable((PMInitListener) listener);
    }

}
