/*
 * Decodes an image held in a byte array into a Bitmap off the UI thread while a progress dialog is
 * shown, then hands the result to a LoaderReceiver. onPreExecute shows the dialog on the UI thread
 * before doInBackground runs, and onPostExecute dismisses it before calling the callback. The
 * callback receives the ImageButton given to the constructor unchanged, together with a bitmap
 * that is null when decoding failed.
 */
package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;

import com.dortafen.goldmomente.R;

public class LoadBitmapAsyncTask extends AsyncTask<byte[], Void, Bitmap> {
	private ProgressDialog dialog;
	private Context mContext;
	private LoaderReceiver mCallback = null;
	private Helper mHelper;
	private ImageButton mImageButton;
	
	private static final String TAG = "LoadImageAsyncTask";

	public LoadBitmapAsyncTask(LoaderReceiver callback, Context context, ImageButton im) {
		dialog = new ProgressDialog(context);
		mContext = context;
		mCallback = callback;
		mImageButton = im;
		mHelper = Helper.getInstance();
	}

	/**
	 * Only images[0] is read. The bounds pass reads just the header and its result is dropped. The
	 * full decode then starts at sample size 1 and doubles after each OutOfMemoryError (1, 2, 4,
	 * ...) until a decode returns. Undecodable data makes BitmapFactory return null without
	 * throwing, which ends the loop with bmp null.
	 */
	protected Bitmap doInBackground(byte[]... images) {
		Bitmap bmp = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(images[0], 0, images[0].length, opts);
			bmp = null;
			System.gc();

			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			boolean bitmapLoaded = false;
			int sampleSize = 1;
			// A sample size of 2 halves both width and height, so a 2000x1000 image decodes to
			// 1000x500, a quarter of the pixels.
			while (!bitmapLoaded) {
				try {
					opts1.inSampleSize = sampleSize;
					bmp = BitmapFactory.decodeByteArray(images[0], 0, images[0].length, opts1);
					bitmapLoaded = true;
				} catch (OutOfMemoryError e) {
					bmp = null;
					System.gc();
					sampleSize = sampleSize * 2;
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e("LoadBitmapAsyncTask", "OutOfMemoryError: " + e.toString());
		} catch (Exception e) {
			Log.e("LoadBitmapAsyncTask", "Exception: " + e.toString());
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		dialog.dismiss();
		
		mCallback.loaderReceiver(bitmap, mImageButton);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(mContext.getString(R.string.photo_send));
		dialog.show();
	}

}
