/*
 * Callback contract for handing a Bitmap to whoever implements it.
 */
package com.dortafen.goldmomente.utils;

import android.graphics.Bitmap;

public interface BitmapReceiver {
	void bitmapReceiver(Bitmap bitmap);
}
