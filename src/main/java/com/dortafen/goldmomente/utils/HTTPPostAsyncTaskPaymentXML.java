/*
 * Posts the finished payment to the URL from Helper.getPostURLPaymentXML, with the customer,
 * device and project ids, an optional voucher code, the billing email and the JSON given to
 * execute. It shows no dialog and reports to no callback. On every path doInBackground stores a
 * new gallery counter taken from the current time in milliseconds. postData reads the counter
 * before that store, so the request carries the current project id and later work gets the new
 * one.
 */
package com.dortafen.goldmomente.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.DAO.DAOLayer;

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

public class HTTPPostAsyncTaskPaymentXML extends
		AsyncTask<JSONObject, Void, String> {
	private static final String TAG = "HTTPPostAsyncPaymentXML";
	private Helper mHelper;
	/**
	 * Set from the first execute argument in doInBackground before postData runs, so calling
	 * postData on its own sends no payment_info unless an earlier execute set it.
	 */
	private JSONObject mPaypalJSON;

	public HTTPPostAsyncTaskPaymentXML() {
		mHelper = Helper.getInstance();
	}

	@Override
	protected String doInBackground(JSONObject... params) {
		// Without an argument the payment_info part is left out.
		if (params.length > 0)
			mPaypalJSON = params[0];
		String temp = "";
		JSONObject aResult = null;
		HttpResponse response = null;

		try {
			response = postData(); // opens a connection to webserver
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
																		// ab
				aResult = new JSONObject(s);

				// A substring match on the whole serialized reply, in keys or values alike.
				if (aResult != null && aResult.toString().contains("success")) {
					// start a new gallery counter for the next project
					DAOLayer.insertGalleryCounter(Long.valueOf(System
							.currentTimeMillis()).toString());
					temp = "success_payment_xml";
					return temp;
				}
			} catch (JSONException je) {
				Log.e(TAG, "JSONException: " + je.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}

		}
		// Reached on failure, no reply or a reply without success, and starts a new project id
		// just as the success path does.
		DAOLayer.insertGalleryCounter(Long.valueOf(System.currentTimeMillis())
				.toString());
		return temp;
	}

	/**
	 * The result string is only returned; nothing here passes it on.
	 */
	protected void onPostExecute(String temp) {
		super.onPostExecute(temp);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Builds and sends the request synchronously on the calling thread, returning the raw response
	 * or null if anything throws.
	 */
	public HttpResponse postData() {

		HttpResponse response = null;
		try {
			// Create a new HttpClient and Post Header
			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			HttpPost httppost = new HttpPost(
					mHelper.getPostURLPaymentXML());

			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			ContentType textType = ContentType.create("text/plain", "UTF-8");

			reqEntity.addTextBody("customer_id", Helper.getCustomerID(),
					textType);
			reqEntity.addTextBody("device_id", mHelper.getDeviceID(),
					textType);
			reqEntity.addTextBody("project_id", DAOLayer.getGalleryCounter(),
					textType);
			Map<String, String> codeMap = DAOLayer.getCode();

			// voucherCode is sent only when a code is stored, and email only when a billing
			// address exists.
			if (codeMap != null && !codeMap.isEmpty()) {
				reqEntity.addTextBody("voucherCode", codeMap.get("code"),
						textType);
			}
			Map<String, String> paymentAddressMap = DAOLayer
					.getMainPaymentAddressMap();
			if (paymentAddressMap != null && !paymentAddressMap.isEmpty()) {
				reqEntity.addTextBody("email", paymentAddressMap.get("email"),
						textType);
			}

			if (mPaypalJSON != null)
				reqEntity.addTextBody("payment_info", mPaypalJSON.toString(),
						textType);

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
