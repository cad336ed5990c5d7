/*
 * Runs the first basket step of an order. The user picks a quantity from a spinner, and the
 * activity works out the netto, transport and total prices from Helper's per-unit prices, stores
 * them through DAOLayer and shows them in German number format. A voucher dialog posts the typed
 * code with HTTPPostAsyncTaskVoucher, and the reply comes back through jsonObjectReceiver, which
 * stores an active code for the active album's project. setVoucherCode runs after each quantity
 * change, on resume and after a new code is stored; when an active code is stored, it rewrites the
 * shown and stored total with the voucher amount subtracted. Forward opens BasketSecondStep, while
 * back and the menu button go through SlidingMenuHelper.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskVoucher;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.JSONObjectReceiver;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketFirstStep extends Activity implements JSONObjectReceiver {

	/**
	 * mVoucherChangeBtn is a TextView used as a clickable link that opens the voucher dialog.
	 */
	private TextView mNettoPrice, mTotalPrice, mTransportPrice,
			mVoucherChangeBtn, mVoucherPrice, mVoucherValue;
	private Spinner mBasketAmount;
	private Helper mHelper;
	private final String TAG = "BasketFirstStep";

	private SlidingMenuHelper mMenuHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wl_basket_step1);
		mHelper = Helper.getInstance();
		mHelper.setContext(this);

		mMenuHelper = new SlidingMenuHelper(this,
				BasketFirstStep.this);

		TextView titleText = (TextView) findViewById(R.id.basket_step_1_of_3_title);
		titleText.setText(Html.fromHtml(getResources().getString(
				R.string.basket_step_1_of_3)));

		// A stored quantity of 0 means nothing is saved yet, so one unit is seeded with total =
		// netto + transport, e.g. netto 19.90 and transport 4.50 give 24.40.
		if (DAOLayer.getTotalAmount() == 0) {
			DAOLayer.insertTotalAmount(1, mHelper.getNettoPrice()
					+ mHelper.getTransportPrice(), mHelper.getNettoPrice(),
					mHelper.getTransportPrice());
		}
		mNettoPrice = (TextView) findViewById(R.id.basket_price_netto_amount);
		mTransportPrice = (TextView) findViewById(R.id.basket_price_transport_amount);
		mTotalPrice = (TextView) findViewById(R.id.basket_price_total_amount);
		mVoucherPrice = (TextView) findViewById(R.id.basket_price_voucher_price);
		mVoucherValue = (TextView) findViewById(R.id.basket_voucher_value);
		mVoucherChangeBtn = (TextView) findViewById(R.id.basket_voucher_change_btn);
		mVoucherChangeBtn.setText(Html.fromHtml(getResources().getString(
				R.string.basket3_change)));
		mVoucherChangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BasketFirstStep.this);
				builder.setTitle(getResources().getString(
						R.string.please_type_your_voucher_code));
				final EditText input = new EditText(BasketFirstStep.this);
				builder.setView(input);
				Map<String, String> codeMap = DAOLayer.getCode();

				// The field is prefilled with the stored code only when that code is marked active
				// with "1".
				if (codeMap != null && !codeMap.isEmpty()) {
					if (codeMap.get("is_code_active").toString().equals("1")) {
						input.setText(codeMap.get("code"));
					}
				}
				input.setTypeface(mHelper.getTypefaceBold(BasketFirstStep.this));
				builder.setPositiveButton(
						getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This activity is passed as the JSONObjectReceiver, so the server
								// reply lands in jsonObjectReceiver. The dialog is cancelled in
								// both branches, whether or not a request was sent.
								if (Helper.isNetworkAvailable(BasketFirstStep.this)) {
									new HTTPPostAsyncTaskVoucher(
											BasketFirstStep.this,
											BasketFirstStep.this).execute(
											input.getText().toString(),
											mHelper.getPostURLVoucher());

								} else {
									Helper.alertInternetNotAvailable(BasketFirstStep.this);
								}
								dialog.cancel();
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.back),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		// Applies any stored voucher to the stored quantity before the spinner is set up.
		setVoucherCode(DAOLayer.getTotalAmount());

		mBasketAmount = (Spinner) findViewById(R.id.basket_amount_spinner);

		TextView one_amound = (TextView) findViewById(R.id.one_amound);
		one_amound.setVisibility(View.GONE);

		// Spinner position is quantity minus one, so a stored quantity of 3 selects position 2,
		// and quantity 1 keeps the default position 0.
		if (DAOLayer.getTotalAmount() > 1) {
			mBasketAmount.setSelection(DAOLayer.getTotalAmount() - 1);
		}

		mBasketAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBasketAmount != null) {
					Map<String, Double> totalPriceMap = DAOLayer
							.getTotalPrice();
					// The stored price map is only checked for content; the new values come from
					// Helper's unit prices times the chosen quantity.
					if (totalPriceMap != null && !totalPriceMap.isEmpty()) {
						// Example: position 1 gives sum 2, so with netto 19.90 and transport 4.50
						// the netto is 39.80, transport 9.00 and total 48.80. Only the total is
						// rounded before it is stored.
						int sum = (mBasketAmount
								.getSelectedItemPosition()) + 1;
						double nettoSum = mHelper.getNettoPrice() * sum;
						double transportSum = mHelper.getTransportPrice() * sum;
						double totalSum = nettoSum + transportSum;
						DAOLayer.insertTotalAmount(sum, mHelper.round(totalSum, 2), nettoSum,
								transportSum);
						String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " €"; 
						String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2) , 2, Locale.GERMAN) + " €";
						String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2) , 2, Locale.GERMAN) + " €";
						mNettoPrice.setText(nettoSumString);
						mTransportPrice.setText(transportSumString);
						mTotalPrice.setText(totalSumString);
						// Runs after the plain totals are written, so an active voucher replaces
						// them with the discounted total.
						setVoucherCode(sum);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button button_forward = (Button) findViewById(R.id.basket_step_1_forward);
		button_forward.setTypeface(mHelper.getTypefaceBold(this));
		button_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes an open sliding menu before leaving, so it is not still open when the
				// user comes back.
				if (mMenuHelper.getmMenu().isMenuShowing()) {
					mMenuHelper.getmMenu().showContent();
				}
				Intent i = new Intent(BasketFirstStep.this,
						BasketSecondStep.class);
				startActivity(i);
			}
		});

		Button back_home = (Button) findViewById(R.id.basket_step_1_back);
		back_home.setTypeface(mHelper.getTypefaceBold(this));
		back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageView mMenuButton = (ImageView) findViewById(R.id.menu_btn);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuHelper.getmMenu().showMenu();
			}
		});

	}

	/**
	 * Does nothing unless the stored code is active ("1") and its quantity parses as an integer
	 * above 0; a non-integer quantity makes Integer.parseInt throw. It shows the code and the
	 * voucher amount, then recomputes the prices for sum units. Example: sum 2, netto 19.90,
	 * transport 4.50 and voucher 10 give a total of 38.80, while a voucher of 60 is held at 0.
	 */
	public void setVoucherCode(int sum) {
		Map<String, String> codeMap = DAOLayer.getCode();

		if (codeMap != null && !codeMap.isEmpty()) {
			if (codeMap.get("is_code_active").toString().equals("1")
					&& Integer.parseInt(codeMap.get("quantity")) > 0) {
				mVoucherValue.setText(codeMap.get("code"));
				mVoucherValue.setTypeface(mHelper.getTypefaceBold(this));
				mVoucherPrice.setText(mHelper.roundAndFormat(mHelper.round(Integer.parseInt(codeMap
						.get("quantity")) , 2) , 2, Locale.GERMAN)	 + " €");
				Map<String, Double> totalPriceMap = DAOLayer.getTotalPrice();
				if (totalPriceMap != null && !totalPriceMap.isEmpty()) {
					double nettoSum = mHelper.getNettoPrice() * sum;
					double transportSum = mHelper.getTransportPrice() * sum;
					// the voucher value is deducted from the total
					double totalSum = Math.max(0, (nettoSum + transportSum)
							- Integer.parseInt(codeMap.get("quantity")));
					DAOLayer.insertTotalAmount(sum, mHelper.round(totalSum, 2), nettoSum,
							transportSum);
					String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " €"; 
					String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2) , 2, Locale.GERMAN) + " €";
					String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2) , 2, Locale.GERMAN) + " €";
					mNettoPrice.setText(nettoSumString);
					mTransportPrice.setText(transportSumString);
					mTotalPrice.setText(totalSumString);
				}
			}
		}
	}

	/**
	 * Treats the reply as a known code when its JSON text contains "requested_code" anywhere. The
	 * code must also belong to the project of the active album. When no active album is stored,
	 * nothing is saved and no dialog is shown. Missing JSON keys are only logged, without telling
	 * the user.
	 */
	@Override
	public void jsonObjectReceiver(JSONObject jsonResult) {
		if (jsonResult != null) {
			try {
				if (jsonResult.toString().contains("requested_code")) {
					JSONObject details = jsonResult.getJSONObject("details");
					String project_id = details.getString("project_id");
					Map<String, String> activeAlbum = DAOLayer.getActiveAlbum();
					if (activeAlbum != null && !activeAlbum.isEmpty()) {
						if (project_id.equals(activeAlbum.get("project_id"))) {

							String voucherCode = jsonResult
									.getString("requested_code");
							String type = details.getString("type");
							String quantity = details.getString("quantity");
							String currency = details.getString("currency");
							String active = details.getString("active");
							// Only an active code is saved; the total is then recalculated at once
							// for the stored quantity.
							if (active.equals("1")) {
								DAOLayer.createCode(voucherCode,
										project_id, type, quantity, currency,
										Integer.parseInt(active));
								setVoucherCode(DAOLayer.getTotalAmount());
							} else {
								new AlertDialog.Builder(this)
										.setMessage(R.string.code_not_active)
										.setNeutralButton(R.string.error_ok,
												null).show();
							}

						} else {
							new AlertDialog.Builder(this)
									.setMessage(R.string.code_not_right_project)
									.setNeutralButton(R.string.error_ok,
											null).show();
						}
					}
				} else {
					// Any reply without "requested_code" counts as an invalid code.
					new AlertDialog.Builder(this)
							.setMessage(R.string.code_invalid_longtext)
							.setNeutralButton(R.string.error_ok,
									null).show();
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException: " + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}

		} else {
			// A null reply gets its own message, separate from the one for a reply with an unknown
			// code.
			new AlertDialog.Builder(this)
					.setMessage(R.string.code_invalid)
					.setNeutralButton(R.string.error_ok,
							null).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputes the voucher-adjusted prices from the stored quantity when the activity comes
		// back to the front, for example after returning from a later step.
		setVoucherCode(DAOLayer.getTotalAmount());
	}

	@Override
	public void onBackPressed() {

		// Back first closes the sliding menu, then an open popup, and only leaves the activity
		// when neither is showing.
		if (mMenuHelper.getmMenu().isMenuShowing()) {
			mMenuHelper.getmMenu().showContent();
		} else if (mMenuHelper.getmPopupWindow() != null
				&& mMenuHelper.getmPopupWindow().isShowing()) {
			mMenuHelper.getmPopupWindow().dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Helper.getInstance returns a shared object, so its context is set back to this activity
		// before the menu item is handled.
		mHelper.setContext(this);
		return mHelper.getMenuSiteWhitelabel(this, id);
	}
}
