package com.dortafen.goldmomente.utils;

import android.graphics.Bitmap;
import android.widget.ImageButton;

/**
 * Callback for a loaded bitmap, possibly null, plus its target ImageButton.
 */
public interface LoaderReceiver {
    public void loaderReceiver(Bitmap bitmap, ImageButton imageButton);
}
