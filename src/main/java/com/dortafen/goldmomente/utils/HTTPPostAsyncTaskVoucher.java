/*
 * Sends a voucher code to a URL given by the caller and hands the parsed JSON reply to a
 * JSONObjectReceiver. execute takes two strings, the code first and then the URL. A non-cancelable
 * progress dialog stays up from onPreExecute until onPostExecute, which closes it and passes the
 * result on. The receiver gets null when fewer than two arguments were given, the request failed,
 * or the body wasn't valid JSON.
 */
package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.R;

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

public class HTTPPostAsyncTaskVoucher extends
		AsyncTask<String, Void, JSONObject> {
	private static final String TAG = "HTTPPostVoucher";
	/**
	 * Called in onPostExecute without a null check, so the task must be built with a non-null
	 * receiver.
	 */
	private JSONObjectReceiver callback = null;
	private ProgressDialog dialog;
	private Context mContext;
	private Helper mHelper;

	public HTTPPostAsyncTaskVoucher(JSONObjectReceiver cb, Context context) {
		callback = cb;
		dialog = new ProgressDialog(context);
		mContext = context;
		mHelper = Helper.getInstance();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		JSONObject aResult = null;
		HttpResponse response = null;
		try {
			// With fewer than two arguments no request is made and the result stays null.
			if (params != null && params.length > 1)
				response = postData(params[0], params[1]); // opens a connection to webserver
		} catch (Exception cpe) {
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
		}

		if (response != null) {
			try {
				String s = EntityUtils.toString(response.getEntity());
				aResult = new JSONObject(s);
			} catch (JSONException je) {
				Log.e(TAG, "JSONException: " + je.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}

		}
		// The reply is returned as is, and the receiver decides what it means.
		return aResult;
	}

	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		dialog.dismiss();
		// jsonObject may be null, so the receiver must handle that case.
		callback.jsonObjectReceiver(jsonObject);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(mContext.getString(R.string.post_wait_massage));
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Sends the code as the single field id, synchronously on the calling thread, and returns the
	 * raw response or null if anything throws.
	 */
	public HttpResponse postData(String vouchercode, String url) {

		HttpResponse response = null;
		try {
			// Create a new HttpClient and Post Header
			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			// Unlike the other post tasks, the URL comes from the caller, not from Helper.
			HttpPost httppost = new HttpPost(url);
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			ContentType textType = ContentType.create("text/plain", "UTF-8");

			reqEntity.addTextBody("id", vouchercode, textType);
			HttpEntity entity = reqEntity.build();

			httppost.setEntity(entity);

			// authenticate with the API key
			httppost.addHeader("X-API-KEY",
					"YOUR_API_KEY");

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (Exception cpe) {
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
			dialog.dismiss();
		}

		return response;
	}
}
