/*
 * Sends the stored order's intro text, total, project id, billing address and shipping addresses
 * as one multipart POST to the URL from Helper.getPostURLAddressXML, and reports whether the
 * server accepted it. onPreExecute shows a blocking progress dialog, doInBackground calls postData
 * on a worker thread and inspects the JSON reply, and onPostExecute closes the dialog and passes
 * the outcome string to the StringReceiver. All form values are read from DAOLayer at send time.
 * Prices come from the Helper singleton's unit prices and are formatted for Locale.GERMAN. Any
 * failure ends in an empty result string rather than an exception.
 */
package com.dortafen.goldmomente.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;

import java.net.URLEncoder;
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

public class HTTPPostAsyncTaskAddressXML extends AsyncTask<Void, Void, String> {
	private static final String TAG = "HTTPPostAsyncAddressXML";
	/**
	 * Called in onPostExecute without a null check, so the task must be built with a non-null
	 * receiver.
	 */
	private StringReceiver callback = null;
	/**
	 * Created in the constructor from the given Context, so that Context must be able to show a
	 * dialog.
	 */
	private ProgressDialog dialog;
	private Context mContext;
	/**
	 * Singleton that supplies the URL, device id, unit prices and rounding and formatting helpers.
	 */
	private Helper mHelper;

	public HTTPPostAsyncTaskAddressXML(StringReceiver cb, Context context) {
		callback = cb;
		dialog = new ProgressDialog(context);
		mContext = context;
		mHelper = Helper.getInstance();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays empty unless a reply arrives, parses as JSON and mentions success, so network
		// errors, non-JSON bodies and other replies all give an empty string.
		String temp = "";
		JSONObject aResult = null;
		HttpResponse response = null;
		
		try {
			// postData catches its own exceptions and returns null instead, and a null response
			// skips parsing below.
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
				// The match is on the whole serialized object, so the text success in any key or
				// value counts, not one particular field.
				if (aResult != null && aResult.toString().contains("success"))
					temp = "success_address_xml";
			} catch (JSONException je) {
				Log.e(TAG, "JSONException: " + je.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
		return temp;
	}

	/**
	 * Runs on the UI thread after doInBackground, and closes the dialog before the receiver sees
	 * the result.
	 */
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
		// Once shown, the dialog can't be dismissed by the user; only onPostExecute closes it.
		dialog.setCancelable(false);
	}

	/**
	 * Builds and sends the request synchronously on the calling thread and returns the raw
	 * response, or null if building or sending throws. It must therefore run off the UI thread, as
	 * doInBackground does.
	 */
	public HttpResponse postData() {

		HttpResponse response = null;
		try {
			String introText;
			// A missing text is sent as an empty intro_text part rather than left out.
			if (DAOLayer.getMyTextValue() != null) {
				introText = DAOLayer.getMyTextValue();
			} else {
				introText = "";
			}

			// Form-encodes the text before it goes into a plain-text part, e.g. Hallo Welt is sent
			// as Hallo+Welt.
			introText = URLEncoder.encode(introText, "UTF-8");
			DefaultHttpClient httpclient = (DefaultHttpClient) WebClientDevWrapper
					.getNewHttpClient();

			HttpPost httppost = new HttpPost(
					mHelper.getPostURLAddressXML());
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			ContentType textType = ContentType.create("text/plain", "UTF-8");


			reqEntity.addTextBody("customer_id", Helper.getCustomerID(),
					textType);
			reqEntity.addTextBody("device_id", mHelper.getDeviceID(),
					textType);
			// add introText
			reqEntity.addTextBody("intro_text", introText, textType);

			// add total price
			Map<String, Double> totalPriceMap = DAOLayer.getTotalPrice();

			if (totalPriceMap != null && !totalPriceMap.isEmpty()) {

				// The map must hold total_price, since the unboxing throws on a missing key and
				// the catch below then drops the whole request.
				double totalSum = totalPriceMap.get("total_price");
				double roundedTotal = mHelper.round(totalSum, 2);
				String formattedTotal = mHelper.roundAndFormat(roundedTotal, 2,
						Locale.GERMAN);
				reqEntity.addTextBody("total_amount", formattedTotal,
						textType);
			}

			// add projectID
			reqEntity.addTextBody("project_id", DAOLayer.getGalleryCounter(),
					textType);

			// Email, names, street, zip and city are always sent, while salutation, title, company
			// and phone are sent only when non-empty. Each of these keys must be present, because
			// equals is called on the stored value.
			Map<String, String> paymentAddressMap = DAOLayer
					.getMainPaymentAddressMap();

			if (paymentAddressMap != null && !paymentAddressMap.isEmpty()) {
				reqEntity.addTextBody("billing_address[email]",
						paymentAddressMap.get("email"), textType);
				if (!paymentAddressMap.get("salutation").equals(""))
					reqEntity.addTextBody("billing_address[salutation]",
							paymentAddressMap.get("salutation"), textType);
				if (!paymentAddressMap.get("title").equals(""))
					reqEntity.addTextBody("billing_address[title]",
							paymentAddressMap.get("title"), textType);
				reqEntity.addTextBody("billing_address[first_name]",
						paymentAddressMap.get("firstname"), textType);
				reqEntity.addTextBody("billing_address[last_name]",
						paymentAddressMap.get("lastname"), textType);
				if (!paymentAddressMap.get("company").equals(""))
					reqEntity.addTextBody("billing_address[company]",
							paymentAddressMap.get("company"), textType);
				// Street and number are joined with one space, e.g. street Hauptstr and
				// streetNumber 5 give Hauptstr 5.
				reqEntity.addTextBody(
						"billing_address[street]",
						new StringBuilder()
								.append(paymentAddressMap.get("street"))
								.append(" ")
								.append(paymentAddressMap.get("streetNumber"))
								.toString(), textType);
				reqEntity.addTextBody("billing_address[zip]",
						paymentAddressMap.get("zip"), textType);
				reqEntity.addTextBody("billing_address[city]",
						paymentAddressMap.get("city"), textType);
				if (!paymentAddressMap.get("phone").equals(""))
					reqEntity.addTextBody("billing_address[phone]",
							paymentAddressMap.get("phone"), textType);
			}

			// hole MainAddressMap
			Map<Integer, Map<String, Integer>> mainAddressMap = DAOLayer
					.getIDsOfAddressesMap("isMainAddress");

			// The main address is the entry under key 1 and always takes index 0 in the
			// shipping_address fields.
			if (mainAddressMap != null && !mainAddressMap.isEmpty()) {

				int id = mainAddressMap.get(1).get("id");
				int amount = mainAddressMap.get(1).get("amount");
				// Quantity times Helper's unit prices, e.g. amount 3 with a unit price of 4.5
				// gives 13.5, which is then rounded to two places and formatted for Locale.GERMAN.
				double netto = amount * mHelper.getNettoPrice();
				double shippmentcosts = amount * mHelper.getTransportPrice();
				Map<String, String> addressmap = DAOLayer
						.getAddressMapByID(id);
				if (addressmap != null && !addressmap.isEmpty()) {
					reqEntity.addTextBody("shipping_address[0][first_name]",
							addressmap.get("firstname"), textType);
					reqEntity.addTextBody("shipping_address[0][last_name]",
							addressmap.get("lastname"), textType);
					if (!addressmap.get("company").equals(""))
						reqEntity.addTextBody("shipping_address[0][company]",
								addressmap.get("company"), textType);
					// Unlike the billing street, the shipping street is sent as stored, with no
					// streetNumber appended.
					reqEntity.addTextBody("shipping_address[0][street]",
							addressmap.get("street"), textType);
					reqEntity.addTextBody("shipping_address[0][zip]",
							addressmap.get("zip"), textType);
					reqEntity.addTextBody("shipping_address[0][city]",
							addressmap.get("city"), textType);
					reqEntity.addTextBody("shipping_address[0][quantity]",
							String.valueOf(amount), textType);
					reqEntity.addTextBody(
							"shipping_address[0][amount]",
							mHelper.roundAndFormat(mHelper.round(netto, 2), 2,
									Locale.GERMAN), textType);
					reqEntity.addTextBody(
							"shipping_address[0][shipping_costs]",
							mHelper.roundAndFormat(
									mHelper.round(shippmentcosts, 2), 2,
									Locale.GERMAN), textType);
				}
			}

			// hole Other Address Map
			Map<Integer, Map<String, Integer>> otherAddressMap = DAOLayer
					.getIDsOfAddressesMap("isOtherAddress");
			if (otherAddressMap != null && !otherAddressMap.isEmpty()) {
				// Keys run from 1 to size, so other addresses take indices 1 to n after the main
				// one at 0. Keys must be consecutive from 1, since a gap makes get return null,
				// the unboxing throws, and no request is sent.
				for (int i = 1; i <= otherAddressMap.size(); i++) {
					int id = otherAddressMap.get(i).get("id");
					int amount = otherAddressMap.get(i)
							.get("amount");
					double netto = amount * mHelper.getNettoPrice();
					double shippmentcosts = amount
							* mHelper.getTransportPrice();
					Map<String, String> addressmap = DAOLayer
							.getAddressMapByID(id);

					// An id with no stored address is skipped, so its index is left out of the
					// request.
					if (addressmap != null && !addressmap.isEmpty()) {
						reqEntity.addTextBody("shipping_address[" + i + "][first_name]",
								addressmap.get("firstname"), textType);
						reqEntity.addTextBody("shipping_address[" + i + "][last_name]",
								addressmap.get("lastname"), textType);
						if (!addressmap.get("company").equals(""))
							reqEntity.addTextBody("shipping_address[" + i + "][company]",
									addressmap.get("company"), textType);
						reqEntity.addTextBody("shipping_address[" + i + "][street]",
								addressmap.get("street"), textType);
						reqEntity.addTextBody("shipping_address[" + i + "][zip]",
								addressmap.get("zip"), textType);
						reqEntity.addTextBody("shipping_address[" + i + "][city]",
								addressmap.get("city"), textType);
						reqEntity.addTextBody("shipping_address[" + i + "][quantity]",
								String.valueOf(amount), textType);
						reqEntity.addTextBody(
								"shipping_address[" + i + "][amount]",
								mHelper.roundAndFormat(mHelper.round(netto, 2), 2,
										Locale.GERMAN), textType);
						reqEntity.addTextBody(
								"shipping_address[" + i + "][shipping_costs]",
								mHelper.roundAndFormat(
										mHelper.round(shippmentcosts, 2), 2,
										Locale.GERMAN), textType);
					}

				}
			}

			HttpEntity entity = reqEntity.build();

			// The entity holds every part added above, so all addTextBody calls must come before
			// build.
			httppost.setEntity(entity);

			// authenticate with the API key
			httppost.addHeader("X-API-KEY",
					"YOUR_API_KEY");

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (Exception cpe) {
			// Any failure in building or sending ends here with response still null, which
			// doInBackground turns into an empty result.
			Log.e(TAG, "ClientProtocolException: " + cpe.toString());
			dialog.dismiss();
		}

		return response;
	}
}
