package com.dortafen.goldmomente.utils;

import android.graphics.Bitmap;

/**
 * Callback for a loaded bitmap together with its encoded bytes, a width and a height.
 */
public interface LoaderByteReceiver {
    public void loaderByteReceiver(Bitmap bitmap, byte[] imageBytes, int w, int h);
}
