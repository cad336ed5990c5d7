/*
 * Sends the active album's placed photos to the shop's upload address as one multipart POST, on a
 * background thread behind a progress dialog. onPreExecute shows the dialog on the UI thread.
 * doInBackground then checks that every stored path is still a file, postData builds and sends the
 * request, and the JSON reply is reduced to a result string. onPostExecute closes the dialog and
 * hands that string to the StringReceiver. A network, parse or I/O failure is only logged and ends
 * as the empty string.
 */
package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the placed photos of the active album, one file part "image_<site>" each. The callback
 * receives "success_photoUpload" on success, "Photo delete" when a stored photo's file is gone,
 * and "" otherwise.
 */
public class HTTPPostAsyncTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "HTTPPostAsyncTask";
	private StringReceiver callback = null;
	private ProgressDialog dialog;
	private Context mContext;
	private Helper mHelper;

	public HTTPPostAsyncTask(StringReceiver cb, Context context) {
		callback = cb;
		dialog = new ProgressDialog(context);
		mContext = context;
		mHelper = Helper.getInstance();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays "" unless the reply is recognised, so a failed request or an unreadable body gives
		// the failure value.
		String temp = "";
		HttpResponse response = null;

		// A photo deleted from the storage can't be sent; the user places it again first.
		Map<Integer, String> images = DAOLayer.existingImages();
		// Every path is checked before any connection opens, so one missing file stops the whole
		// upload. An empty map passes, and the request then carries only the text fields.
		for (String path : images.values()) {
			if (path == null || !new File(path).isFile())
				return "Photo delete";
		}

		try {
			response = postData(images); // opens a connection to webserver
		} catch (Exception cpe) {
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
		}

		// postData returns null after any failure, which is handled like a failed upload.
		if (response != null) {
			try {
				String s = EntityUtils.toString(response.getEntity());
				JSONObject aResult = new JSONObject(s);
				// The reply counts as a success when its JSON text contains "success" anywhere, as
				// a key or a value. A body that is not a JSON object throws and is only logged.
				if (aResult.toString().contains("success"))
					temp = "success_photoUpload";
			} catch (JSONException je) {
				Log.e(TAG, "JSONException: " + je.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
		return temp;
	}

	protected void onPostExecute(String temp) {
		super.onPostExecute(temp);
		// Runs on the UI thread after doInBackground, and the dialog is closed before the receiver
		// reacts.
		dialog.dismiss();
		callback.stringReceiver(temp);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(mContext.getString(R.string.upload_pictures));
		dialog.show();
		dialog.setCancelable(false);
	}

	public HttpResponse postData(Map<Integer, String> images) {

		HttpResponse response = null;
		try {
			// The client has a 15 s connect and 60 s read timeout, so a stalled server ends in a
			// null response and a failed upload.
			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			HttpPost httppost = new HttpPost(mHelper.getPostURLUpload());
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			ContentType textType = ContentType.create("text/plain", "UTF-8");

			reqEntity.addTextBody("customer_id", Helper.getCustomerID(),
					textType);
			reqEntity.addTextBody("device_id", mHelper.getDeviceID(),
					textType);
			// The same project id as the address and payment posts that follow.
			reqEntity.addTextBody("project_id", DAOLayer.getGalleryCounter(),
					textType);
			// One file part per placed photo, named after its site key. For example, entry 3 ->
			// "/x/a.png" becomes part "image_3" with file name "a.png", always declared as
			// image/png.
			for (Map.Entry<Integer, String> image : images.entrySet()) {
				File file = new File(image.getValue());
				reqEntity.addBinaryBody("image_" + image.getKey(), file,
						ContentType.create("image/png"), file.getName());
			}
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
}
