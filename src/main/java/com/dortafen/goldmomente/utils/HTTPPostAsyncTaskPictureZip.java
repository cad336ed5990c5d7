package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the active project's picture zip from a caller-supplied URL and unpacks it into the
 * zip folder, replacing what was there. The callback receives "IsUnziped" once at least one entry
 * is unpacked and "" otherwise.
 */
public class HTTPPostAsyncTaskPictureZip extends AsyncTask<String, Void, String> {
	private static final String TAG = "HTTPPostPictureZip";
	private StringReceiver callback = null;
	private ProgressDialog dialog;
	private Context mContext;
	private Helper mHelper;

	public HTTPPostAsyncTaskPictureZip(StringReceiver cb, Context context) {
		callback = cb;
		dialog = new ProgressDialog(context);
		mContext = context;
		mHelper = Helper.getInstance();
	}

	@Override
	protected String doInBackground(String... params) {
		String temp = "";
		HttpResponse response = null;
		try {
			// The URL is params[0]. Without it no request is made and "" is returned.
			if (params != null && params.length > 0)
				response = postData(params[0]); // opens a connection to webserver
		} catch (Exception cpe) {
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
		}

		if (response != null && response.getEntity() != null) {
			try {
				if (unzip(response.getEntity().getContent(), new File(mHelper.getZipFolderPath())) > 0)
					temp = "IsUnziped";
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
		return temp;
	}

	protected void onPostExecute(String temp) {
		super.onPostExecute(temp);
		dialog.dismiss();
		callback.stringReceiver(temp);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(mContext.getString(R.string.download_pictures));
		dialog.show();
		dialog.setCancelable(false);
	}

	public HttpResponse postData(String url) {

		HttpResponse response = null;
		try {
			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			HttpPost httppost = new HttpPost(url);
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			ContentType textType = ContentType.create("text/plain", "UTF-8");

			// The project is the one CodeScreen has just made active.
			Map<String, String> albumMap = DAOLayer.getActiveAlbum();
			reqEntity.addTextBody("id", albumMap.get("project_id"), textType);
			HttpEntity entity = reqEntity.build();

			httppost.setEntity(entity);

			// authenticate with the API key
			httppost.addHeader("X-API-KEY",
					"YOUR_API_KEY");

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (Exception cpe) {
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
		}

		return response;
	}

	/**
	 * Empties the folder and unpacks the zip stream into it. A reply that is not a zip has no
	 * entries, so 0 files are written.
	 */
	private int unzip(InputStream in, File folder) throws Exception {
		SlidingMenuHelper.deleteDir(folder);
		folder.mkdirs();
		int count = 0;
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = zip.read(buffer)) > 0)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
				count++;
			}
		} finally {
			zip.close();
		}
		return count;
	}
}
