package com.belvivio.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvivio.android.api.Device;
import com.belvivio.android.listener.PMNewDeviceIdListener;
import com.belvivio.android.net.HttpClient;

/**
 * Registers a new device id for the merchant, verifies it and stores it locally, calls the
 * {@link PMNewDeviceIdListener} callback on completion.
 * 
 */
final class DeviceIdService extends BaseService<PMNewDeviceIdListener> {

    /**
     * Set as soon as registration returns, before verification; read by NewDeviceIdNotifier.
     */
    String deviceId;

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    @Override
    protected final void execute() throws PMError {
        // Order matters: the key is verified before it becomes PMService.publicKey and is saved,
        // so a failed verification leaves the previous public key and stored id in place.
        deviceId = registerDevice(PMService.secretKey);
        verifyDevice(PMService.secretKey, deviceId);
        PMService.publicKey = deviceId;
        saveDeviceId(getContext(), deviceId);
    }

    @Override
    protected final Runnable createRunnable(final PMNewDeviceIdListener handler) {
        Runnable handledRunnable;
        // With no error recorded, an empty deviceId still goes to the internal error notifier
        // rather than reporting success.
        if (error == null) {
            if (TextUtils.isEmpty(deviceId)) {
                handledRunnable = new NewDeviceIdInternalErrorNotifier(this, handler);
            } else {
                handledRunnable = new NewDeviceIdNotifier(this, handler);
            }
        } else {
            handledRunnable = new NewDeviceIdFailedNotifier(this, handler);
        }
        return handledRunnable;
    }

    /**
     * Creates a {@link DeviceIdService} instance
     * 
     * @param context
     *            the Android context from where this method is called
     * @see DeviceIdService#execute()
     */
    public DeviceIdService(final Context context) {
        super(context);
    }

    /**
     * Reads the device id from shared preferences
     * 
     * @param context the Android context
     * @return the stored device id, or null if none is stored
     */
    static String readDeviceId(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("PAYMILLSDK",
                Context.MODE_PRIVATE);
        // Returns null when no id has been saved yet.
        return preferences.getString("PAYMILLDEVICEID", null);
    }

    /**
     * Saves the device id locally in SharedPreferences
     * 
     * @param context the Android context
     * @param token the device id
     */
    static void saveDeviceId(final Context context, final String token) {
        final SharedPreferences preferences = context.getSharedPreferences("PAYMILLSDK",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PAYMILLDEVICEID", token);
        // commit writes synchronously, so the id is on disk before execute returns.
        editor.commit();
    }

    /**
     * Registers a new device for the merchant
     * 
     * @param merchantId
     *            the merchant's key
     * @return the received device key
     * @throws PMError if no device key was received
     */
    static String registerDevice(String merchantId) throws PMError {
        // merchantId goes into the path as given; for example "m1" posts to merchants/m1/device.
        final String url = "https://mobile.api.example/merchants/" + merchantId + "/device";
        final HttpClient httpClient = new HttpClient();
        
        // Sent with no keys and no parameters, unlike the other calls, which pass both service
        // keys.
        final Device response = httpClient.sendForObject(
                url,
                null,
                null,
                null,
                HttpClient.Method.POST, Device.class, false, false);
        
        final String deviceKey  = response.getDevice_key();     
        // A null or empty device key fails with an API error, so this method never returns an
        // empty key.
        if(TextUtils.isEmpty(response.getDevice_key())){
            throw new PMError(PMError.Type.API, (deviceKey != null) ? deviceKey : "");
        }

        return response.getDevice_key();
    }

    /**
     * Verifies that the device key is registered for the merchant
     * 
     * @param merchantId
     *            the merchant's key
     * @param deviceId
     *            the device key to verify
     * @throws PMError if the device is not recognized
     */
    static void verifyDevice(final String merchantId, final String deviceId) throws PMError {
        // Both ids go into the path as given; for example "m1" and "d1" request
        // merchants/m1/device/d1.
        final String url = "https://mobile.api.example/merchants/" + merchantId + "/device/" + deviceId;
        final HttpClient httpClient = new HttpClient();
        
        final Device response = httpClient.sendForObject(
                url,
                null,
                null,
                null,
                HttpClient.Method.GET, Device.class, false, false);

        // An empty device key in the reply fails verification with an API error.
        if(TextUtils.isEmpty(response.getDevice_key())){
            throw new PMError(PMError.Type.API, response.getDevice_key());
        }
    }
}
