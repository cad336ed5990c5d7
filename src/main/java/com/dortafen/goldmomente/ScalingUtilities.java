package com.dortafen.goldmomente;

import android.graphics.Bitmap;

/**
 * Scales bitmaps for the on-screen preview of the photo editor.
 */
public class ScalingUtilities {

	/** FIT: the whole source is shown inside the box, with its aspect ratio kept. */
	public enum ScalingLogic {
		FIT
	}

	/**
	 * A new bitmap of the source scaled to fit dstWidth x dstHeight: for example 2000 x 1000 in a
	 * 1080 x 770 box gives 1080 x 540.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		float srcAspect = (float) src.getWidth() / src.getHeight();
		int width = dstWidth;
		int height = dstHeight;
		if (srcAspect > (float) dstWidth / dstHeight) {
			height = Math.max(1, Math.round(dstWidth / srcAspect));
		} else {
			width = Math.max(1, Math.round(dstHeight * srcAspect));
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
