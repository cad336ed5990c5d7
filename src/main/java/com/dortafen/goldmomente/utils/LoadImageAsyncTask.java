/*
 * Loads an image file from a path off the UI thread, behind a non-cancelable progress dialog. It
 * then hands a LoaderByteReceiver the sampled bitmap, its PNG-encoded bytes and the file's
 * original pixel size. doInBackground stores the bytes and the original size in fields, and
 * onPostExecute reads them on the UI thread. A failure anywhere leaves the byte array null.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private ProgressDialog dialog;
	private Context mContext;
	private LoaderByteReceiver mCallback = null;
	private String mPath;
	private int mDisplayWidth, mDisplayHight;
	private byte[] mImageByte;
	/**
	 * Stay -1 until the bounds pass in doInBackground sets them from the file header.
	 */
	private int mLoadedImageWidth = -1, mLoadedImageHeight = -1;
	private Helper mHelper;
	private ImageButton mImageButton;
	
	private static final String TAG = "LoadImageAsyncTask";

	public LoadImageAsyncTask(LoaderByteReceiver callback, Context context, String path, int width, int hight) {
		dialog = new ProgressDialog(context);
		mContext = context;
		mCallback = callback;
		mPath = path;
		mDisplayWidth = width;
		mDisplayHight = hight;
		mHelper = Helper.getInstance();
	}

	/**
	 * For a 4000x3000 file the bounds pass records 4000x3000, and sample size 4 decodes it at
	 * 1000x750. On OutOfMemoryError the size goes 4, 8, 16, 32. A fifth failure would need 64,
	 * which is over 32, so the method returns null after four tries.
	 */
	protected Bitmap doInBackground(Void... params) {
		mImageByte = null;
		Bitmap bmp = null;
		Bitmap bitmap;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bmp = BitmapFactory.decodeFile(mPath, opts);
			mLoadedImageWidth = opts.outWidth;
			mLoadedImageHeight = opts.outHeight;
			
			bmp = null;
			System.gc();

				
				BitmapFactory.Options opts1 = new BitmapFactory.Options();
				boolean bitmapLoaded = false;
				int wight = -1;
				int height = -1;
				int sampleSize = 4;
				while (!bitmapLoaded) {
					try {
						opts1.inSampleSize = sampleSize;
						opts1.inMutable = true;
						bmp = BitmapFactory.decodeFile(mPath, opts1);
						// After a sampled decode, outWidth and outHeight give the decoded size, so
						// the scaling call below targets the same dimensions as bmp.
						wight = opts1.outWidth;
						height = opts1.outHeight;
						bitmapLoaded = true;
					} catch (OutOfMemoryError e) {
						bmp = null;
						System.gc();
						sampleSize = sampleSize * 2;
						if (sampleSize > 32) {
							return null;
						}
					} catch (Exception e) {
						Log.e("LoadImageAsync", "Exception: " + e.toString());
						return null;
					}
				}
				
				if (bmp != null) {
					bitmap = Bitmap.createScaledBitmap(bmp, wight, height, true);
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so BitmapFactory ignores the quality argument of 0.
						// mImageByte is set only on this path.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
						mImageByte = stream.toByteArray();
						stream.close();
						return bitmap;
					} catch (IOException e) {
						Log.e("LoadImageAsync", "IOException: " + e.toString());
						return null;
					} catch (Exception e) {
						Log.e("LoadImageAsync", "Exception: " + e.toString());
						return null;
					}
				}
		
		} catch (OutOfMemoryError e) {
			Log.e("Photoedit", "OutOfMemoryError: " + e.toString());
		} catch (Exception e) {
			Log.e("Photoedit", "Exception: " + e.toString());
		}

		// Reached when the decode returned null, or when an error thrown outside the inner try
		// blocks (for example while scaling) is caught below. In that case the sampled bmp is
		// returned with mImageByte still null.
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		dialog.dismiss();
		// w and h are the file's original dimensions from the bounds pass, not the size of the
		// delivered bitmap.
		mCallback.loaderByteReceiver(bitmap, mImageByte, mLoadedImageWidth, mLoadedImageHeight);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(mContext.getString(R.string.photo_send));
		dialog.show();
		// Once set, the back key cannot dismiss the dialog; only onPostExecute closes it.
		dialog.setCancelable(false);
	}

}
