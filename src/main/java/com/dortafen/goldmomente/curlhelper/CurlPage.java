package com.dortafen.goldmomente.curlhelper;

import android.graphics.Bitmap;

/**
 * One sheet of the preview book: a front and a back bitmap, filled by CurlView.PageProvider.
 */
public class CurlPage {

	private Bitmap mFront;
	private Bitmap mBack;

	/** side 1 = front, 2 = back. A null bitmap leaves that side unchanged. */
	public void setTexture(Bitmap texture, int side) {
		if (texture == null) {
			return;
		}
		if (side == 1) {
			mFront = texture;
		} else if (side == 2) {
			mBack = texture;
		}
	}

	Bitmap getTexture(int side) {
		return side == 1 ? mFront : mBack;
	}
}
