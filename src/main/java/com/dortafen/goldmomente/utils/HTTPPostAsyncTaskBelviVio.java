/*
 * Runs one payment request through AsyncTask. onPreExecute shows a non-cancelable progress dialog,
 * and doInBackground calls postData with the token passed to execute and reduces the JSON reply to
 * a string. onPostExecute closes the dialog and hands that string to the StringReceiver. The order
 * total is read from DAOLayer and formatted through the Helper singleton before being turned into
 * cents.
 */
package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;

import java.util.Locale;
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
 * Sends the Belvivio token and the total in cents. The result is the value of "success" in a
 * success reply, "BelvivioError", or "".
 */
public class HTTPPostAsyncTaskBelviVio extends AsyncTask<String, Void, String> {
	private static final String TAG = "HTTPPostATAddressXML";
	/**
	 * Called in onPostExecute without a null check, so the task must be built with a non-null
	 * receiver.
	 */
	private StringReceiver callback = null;
	private ProgressDialog dialog;
	private Context mContext;
	private Helper mHelper;

	public HTTPPostAsyncTaskBelviVio(StringReceiver cb, Context context) {
		callback = cb;
		dialog = new ProgressDialog(context);
		mContext = context;
		mHelper = Helper.getInstance();
	}

	@Override
	protected String doInBackground(String... params) {
		String temp = "";
		JSONObject aResult = null;
		HttpResponse response = null;
		// The token is the first execute argument; executing with no arguments skips the request
		// and returns an empty string.
		if(params.length > 0 ) {
			try {
				// postData swallows its own exceptions and returns null, which skips parsing.
				response = postData(params[0]); // opens a connection to webserver
			} catch (Exception cpe) {
				Log.e(TAG, "ClientProtocolException: " + cpe.toString());
			}
	
			if (response != null) {
				try {
					String s = EntityUtils.toString(response.getEntity());// holen
																			// Message
																			// JSON
																			// aus
																			// xml
																			// response
																			// vom
																			// webserver
					aResult = new JSONObject(s);
	
					if (aResult != null) {
						if (aResult.toString().contains("success")) {
							// The value of "success" is taken whole. For example, {"success":"abc"}
							// yields abc, even with a colon in it or further keys beside it.
							String str = aResult.optString("success");
							if (str.length() > 0) {
								temp = str;
								return temp;
							}
						}
						// Reached only when "success" is absent or its value is empty.
						if (aResult.toString().contains("error")) {
							// A parsed reply with neither a non-empty success value nor an error
							// leaves the result empty, as do network and parse failures.
							temp = "BelvivioError";
						}
					}
				} catch (JSONException je) {
					Log.e(TAG, "JSONException: " + je.toString());
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.toString());
				}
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
		dialog.setMessage(mContext.getString(R.string.post_wait_massage));
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Sends the token with the customer, device and project ids and the amount, synchronously on
	 * the calling thread. Returns the raw response, or null if anything throws.
	 */
	public HttpResponse postData(String token) {

		HttpResponse response = null;
		try {

			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			HttpPost httppost = new HttpPost(
					mHelper.getPostURLBelviVio());
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			ContentType textType = ContentType.create("text/plain", "UTF-8");

			Map<String, Double> totalPriceMap = DAOLayer.getTotalPrice();

			// Stays empty unless the total map holds a value, and the map must then contain
			// total_price.
			String formattedTotal = "";
			if (totalPriceMap != null && !totalPriceMap.isEmpty()) {

				double totalSum = totalPriceMap.get("total_price");
				double roundedTotal = mHelper.round(totalSum, 2);
				formattedTotal = mHelper.roundAndFormat(roundedTotal, 2,
						Locale.GERMAN) + " \u20AC";

			}
			// amount in cents: drop the decimal comma and the currency suffix
			String[] splitDouble = formattedTotal.split(",");
			// E.g. 12,50 followed by the euro sign splits on the comma into 12 and the rest, joins
			// to 1250 plus the suffix, and the split on the space keeps 1250. The formatted total
			// must therefore contain a comma.
			String[] returnDouble = (splitDouble[0] + splitDouble[1])
					.split(" ");

			reqEntity.addTextBody("customer_id", Helper.getCustomerID(),
					textType);
			reqEntity.addTextBody("device_id", mHelper.getDeviceID(),
					textType);
			reqEntity.addTextBody("project_id", DAOLayer.getGalleryCounter(),
					textType);

			// Every request is sent with mode live.
			reqEntity.addTextBody("mode", "live", textType);
			reqEntity.addTextBody("description", mHelper.getPaymentDescription(), textType);
			reqEntity.addTextBody("belvivio_token", token, textType);
			reqEntity.addTextBody("amount",
					returnDouble[0], textType);

			HttpEntity entity = reqEntity.build();

			httppost.setEntity(entity);

			// authenticate with the API key
			httppost.addHeader("X-API-KEY",
					"YOUR_API_KEY");

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (Exception cpe) {
			// On failure response stays null, and doInBackground then returns an empty string.
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
			dialog.dismiss();
		}

		return response;
	}
}
