/*
 * Runs the first basket step: the shopper picks a number of copies, sees netto, transport and
 * total prices scaled to that count, and can enter a voucher code. onCreate seeds a stored amount
 * of one copy if none exists, wires the views, and applies theme colors from Helper. Each spinner
 * change recomputes the sums and saves them through DAOLayer, then calls setVoucherCode to
 * subtract an active voucher. The voucher dialog starts HTTPPostAsyncTaskVoucher with this
 * activity as receiver, so the reply lands in jsonObjectReceiver, which stores the code and
 * recomputes again. DAOLayer holds the state that persists between steps, and the forward button
 * opens BasketSecondStep.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskVoucher;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.JSONObjectReceiver;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BasketFirstStep class to choose the amount of copies and enter a voucher code.
 *
 */
public class BasketFirstStep extends Activity implements JSONObjectReceiver {

  /** Helper instance */
  private Helper mHelper;
  /** Menu Helper instance */
  private SlidingMenuHelper mMenuHelper;
  /** The netto price. */
  private TextView mNettoPrice;
  /** The transport price. */
  private TextView mTransportPrice;
  /** The total price. */
  private TextView mTotalPrice;
  /** The voucher price. */
  private TextView mVoucherPrice;
  /** The voucher value. */
  private TextView mVoucherValue;
  /** The voucher change button. */
  private TextView mVoucherChangeBtn;
  /** The basket amount spinner. */
  private Spinner mBasketAmount;
  /** Log tag */
  private final String TAG = "BasketFirstStep";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.basket_step1);

    // Load the helper class
    mHelper = Helper.getInstance();
    // Helper is a shared instance, so it is pointed at this activity before any other helper call
    // here, and again in onOptionsItemSelected.
    mHelper.setContext(this);
    mMenuHelper = new SlidingMenuHelper(this, this);

    // Set the first value
    if (DAOLayer.getTotalAmount() == 0) {
      // A stored amount of zero means no choice has been saved yet, so one copy is seeded. With
      // netto 20 and transport 5 this stores amount 1 and total 25. Unlike the spinner path, this
      // total is not rounded before it is stored.
      DAOLayer.insertTotalAmount(1, mHelper.getNettoPrice() + mHelper.getTransportPrice(),
              mHelper.getNettoPrice(), mHelper.getTransportPrice());
    }

    // Set the background
    LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
    // Background and logo are read from the unpacked zip folder under an "android" subfolder, not
    // from app resources.
    Bitmap backgroundBM = mHelper.getBitmap(
            mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
    backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));

    ImageView logoImage = (ImageView) findViewById(R.id.logo);
    Bitmap logoBM = mHelper
            .getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "logo.png");
    logoImage.setImageDrawable(new BitmapDrawable(getResources(), logoBM));

    // Set all prices
    mNettoPrice = (TextView) findViewById(R.id.basket_price_netto_amount);
    mTransportPrice = (TextView) findViewById(R.id.basket_price_transport_amount);
    mTotalPrice = (TextView) findViewById(R.id.basket_price_total_amount);
    mVoucherPrice = (TextView) findViewById(R.id.basket_price_voucher_price);
    mVoucherValue = (TextView) findViewById(R.id.basket_voucher_value);
    mVoucherChangeBtn = (TextView) findViewById(R.id.basket_voucher_change_btn);

    // Set Change voucher button and if selected, add the code to the view
    mVoucherChangeBtn.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));
    // Opens a dialog with a single text field for the voucher code. Saving sends the code to the
    // server; the result is handled later in jsonObjectReceiver.
    mVoucherChangeBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // build alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(BasketFirstStep.this);
        // set title
        builder.setTitle(getResources().getString(R.string.please_type_your_voucher_code));

        // handle the input event
        final EditText input = new EditText(BasketFirstStep.this);
        builder.setView(input);

        // if there is already a code, set this code to the editText
        Map<String, String> codeMap = DAOLayer.getCode();
        if (codeMap != null && !codeMap.isEmpty()) {
          // The field is prefilled only when the stored code is flagged active ("1"); an inactive
          // stored code leaves it empty.
          if (codeMap.get("is_code_active").equals("1")) {
            input.setText(codeMap.get("code"));
          }
        }

        // Set typeface
        input.setTypeface(mHelper.getTypefaceBold(BasketFirstStep.this));

        // set save button
        builder.setPositiveButton(getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {

                    // Test internet connection
                    boolean isInternetOn = Helper.isNetworkAvailable(BasketFirstStep.this);
                    if (isInternetOn) {
                      // check the code
                      HTTPPostAsyncTaskVoucher voucher =
                          new HTTPPostAsyncTaskVoucher(BasketFirstStep.this, BasketFirstStep.this);
                      // Arguments are passed in a fixed order: the typed code first, then the
                      // voucher URL. The task calls back into jsonObjectReceiver because this
                      // activity is given as the receiver.
                      voucher.execute(new String[] { input.getText().toString(),
                          mHelper.getPostURLVoucher() });
                    } else {
                      // No internet connection
                      Helper.alertInternetNotAvailable(BasketFirstStep.this);
                    }
                    // The dialog closes right away whether or not a request was sent; it does not
                    // wait for the server reply.
                    dialog.cancel();
                  }
                });

        // set back button
        builder.setNegativeButton(getResources().getString(R.string.back),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                  }
                });
        // show alert dialog
        builder.show();
      }
    });

    // Shows any stored active voucher on first display, using the persisted copy count rather than
    // the spinner position.
    setVoucherCode(DAOLayer.getTotalAmount());

    // set the basket amount spinner
    mBasketAmount = (Spinner) findViewById(R.id.basket_amount_spinner);
    TextView oneAmound = (TextView) findViewById(R.id.one_amound);

    // test if you only can order one copie
    if (mHelper.getMaxCopies() <= 1) {
      // if yes, hide spinner and display one
      mBasketAmount.setVisibility(View.GONE);
      // With at most one copy allowed, the spinner is hidden and gets no adapter. The selection
      // and listener code below still runs on it.
      oneAmound.setVisibility(View.VISIBLE);
    } else {
      // hide the textView
      oneAmound.setVisibility(View.GONE);
      mBasketAmount.setVisibility(View.VISIBLE);
      List<String> copieList = new ArrayList<>();
      // Builds labels "1" up to the maximum, so spinner position p always means p + 1 copies; a
      // maximum of 3 gives "1", "2", "3".
      for (int i = 1; i <= mHelper.getMaxCopies(); i++) {
        copieList.add(new Integer(i).toString());
      }

      ArrayAdapter<String> adapter =
          new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, copieList);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mBasketAmount.setAdapter(adapter);
    }

    // If there was already a value selected, set it as default
    if (DAOLayer.getTotalAmount() > 1) {
      // Restores the earlier choice: a stored amount of 3 selects position 2. Amount 1 is skipped
      // because position 0 is already the default.
      mBasketAmount.setSelection(DAOLayer.getTotalAmount() - 1);
    }

    // select the item at the spinner
    mBasketAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if (mBasketAmount != null) {
          Map<String, Double> totalPriceMap = DAOLayer.getTotalPrice();
          // Prices are recomputed only when a total price record exists, which the seeding in
          // onCreate normally provides.
          if (totalPriceMap != null && !totalPriceMap.isEmpty()) {
            // set the new values
            int amount = mBasketAmount.getSelectedItemPosition() + 1;
            double nettoSum = mHelper.getNettoPrice() * amount;
            double transportSum = mHelper.getTransportPrice() * amount;
            double totalSum = nettoSum + transportSum;
            // Stores the undiscounted total first. setVoucherCode below overwrites it with the
            // discounted total when an active coupon applies.
            DAOLayer.insertTotalAmount(amount, mHelper.round(totalSum, 2), nettoSum, transportSum);

            // Format the values
            String nettoSumString =
                mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " €";
            String transportSumString =
                mHelper.roundAndFormat(mHelper.round(transportSum, 2), 2, Locale.GERMAN) + " €";
            String totalSumString =
                mHelper.roundAndFormat(mHelper.round(totalSum, 2), 2, Locale.GERMAN) + " €";

            // Set the values to the right view
            mNettoPrice.setText(nettoSumString);
            mTransportPrice.setText(transportSumString);
            mTotalPrice.setText(totalSumString);

            // Set the Voucher
            setVoucherCode(amount);
          }
        }
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // Set forward button
    Button button_forward = (Button) findViewById(R.id.basket_step_1_forward);
    // Set type face
    button_forward.setTypeface(mHelper.getTypefaceBold(this));
    button_forward.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // If the menu is showing, close
        if (mMenuHelper.getmMenu().isMenuShowing()) {
          mMenuHelper.getmMenu().showContent();
        }
        // Start Second step of the basket
        Intent intent = new Intent(BasketFirstStep.this, BasketSecondStep.class);
        BasketFirstStep.this.startActivity(intent);
      }
    });

    // Set the back button
    Button button_back = (Button) findViewById(R.id.basket_step_1_back);
    // Set type face
    button_back.setTypeface(mHelper.getTypefaceBold(this));
    button_back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Routes through the overridden onBackPressed so an open menu or popup is closed before
        // the activity is left.
        onBackPressed();
      }
    });

    // Set the menu button
    TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
    // Set type face
    mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
    mMenuButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mMenuHelper.getmMenu().showMenu();
      }
    });

    // Get the colors from the database and set the colors for the views
    Map<String, String> colorMap = mHelper.getColor();
    // Theme colors are applied only when the color map is non-empty; otherwise the layout defaults
    // stay. All text, labels and separators use the "font" color.
    if (colorMap != null && !colorMap.isEmpty()) {
      // Set the font color to the price and voucher views
      mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));
      oneAmound.setTextColor(Color.parseColor(colorMap.get("font")));
      mNettoPrice.setTextColor(Color.parseColor(colorMap.get("font")));
      mTransportPrice.setTextColor(Color.parseColor(colorMap.get("font")));
      mVoucherValue.setTextColor(Color.parseColor(colorMap.get("font")));
      mVoucherChangeBtn.setTextColor(Color.parseColor(colorMap.get("font")));
      mTotalPrice.setTextColor(Color.parseColor(colorMap.get("font")));
      mVoucherPrice.setTextColor(Color.parseColor(colorMap.get("font")));

      // Find textViews and save this into variables
      TextView title1 = (TextView) findViewById(R.id.basket_title_1);
      TextView title3 = (TextView) findViewById(R.id.basket_title_3);
      View seperator1 = findViewById(R.id.seperator1);
      View seperator2 = findViewById(R.id.seperator2);
      View seperator3 = findViewById(R.id.seperator3);
      View seperator4 = findViewById(R.id.seperator4);
      View seperator5 = findViewById(R.id.seperator5);
      TextView basketTypeOfTransportText = (TextView) findViewById(R.id.basket_type_of_transport_text);
      TextView basketPriceNettoText = (TextView) findViewById(R.id.basket_price_netto_text);
      TextView basketPriceTransportText = (TextView) findViewById(R.id.basket_price_transport_text);
      TextView basketPriceTotalText = (TextView) findViewById(R.id.basket_price_total_text);
      TextView basketPriceMwstText = (TextView) findViewById(R.id.basket_price_mwst_text);
      TextView required = (TextView) findViewById(R.id.basket_required);
      TextView basketPriceVoucherTitleTV = (TextView) findViewById(R.id.basket_price_voucher_title_tv);

      // Font
      title1.setTextColor(Color.parseColor(colorMap.get("font")));
      title3.setTextColor(Color.parseColor(colorMap.get("font")));
      seperator1.setBackgroundColor(Color.parseColor(colorMap.get("font")));
      seperator2.setBackgroundColor(Color.parseColor(colorMap.get("font")));
      seperator3.setBackgroundColor(Color.parseColor(colorMap.get("font")));
      seperator4.setBackgroundColor(Color.parseColor(colorMap.get("font")));
      seperator5.setBackgroundColor(Color.parseColor(colorMap.get("font")));
      basketTypeOfTransportText.setTextColor(Color.parseColor(colorMap.get("font")));
      basketPriceNettoText.setTextColor(Color.parseColor(colorMap.get("font")));
      basketPriceTransportText.setTextColor(Color.parseColor(colorMap.get("font")));
      basketPriceTotalText.setTextColor(Color.parseColor(colorMap.get("font")));
      basketPriceMwstText.setTextColor(Color.parseColor(colorMap.get("font")));
      required.setTextColor(Color.parseColor(colorMap.get("font")));
      basketPriceVoucherTitleTV.setTextColor(Color.parseColor(colorMap.get("font")));

      // Headline
      TextView title2 = (TextView) findViewById(R.id.basket_title_2);
      TextView basketAmountText = (TextView) findViewById(R.id.basket_amount_text);
      TextView basketTypeOfTransportTitle = (TextView) findViewById(R.id.basket_type_of_transport_title);
      TextView basketPriceText = (TextView) findViewById(R.id.basket_price_text);

      // Headline
      title2.setTextColor(Color.parseColor(colorMap.get("headline")));
      basketAmountText.setTextColor(Color.parseColor(colorMap.get("headline")));
      basketTypeOfTransportTitle.setTextColor(Color.parseColor(colorMap.get("headline")));
      basketPriceText.setTextColor(Color.parseColor(colorMap.get("headline")));

      // Submit button
      button_forward.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
      // The two buttons use swapped colors: forward has a submit-colored background with
      // cancel-colored text, and back the reverse.
      button_forward.setTextColor(Color.parseColor(colorMap.get("cancel")));

      // Cancel button
      button_back.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
      button_back.setTextColor(Color.parseColor(colorMap.get("submit")));

      // if coupon is not active, hide all views
      Map<String, Boolean> paymentMap = mHelper.getPaymentMap();
      // This check sits inside the color block, so without theme colors the voucher views stay
      // visible even when coupons are off. A false "coupon" flag hides every voucher view,
      // including its separator.
      if (paymentMap != null && !paymentMap.isEmpty()) {
        if (!paymentMap.get("coupon")) {
          seperator4.setVisibility(View.GONE);
          basketPriceVoucherTitleTV.setVisibility(View.GONE);
          mVoucherPrice.setVisibility(View.GONE);
          mVoucherValue.setVisibility(View.GONE);
          mVoucherChangeBtn.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Sets the voucher code.
   *
   * @param sum the sum
   */
  public void setVoucherCode(int sum) {

    // The discount applies only when coupons are enabled, a stored code exists, it is flagged "1",
    // and its quantity is positive. The quantity is parsed as a whole number and subtracted from
    // the total as a fixed amount.
    Map<String, String> codeMap = DAOLayer.getCode();
    Map<String, Boolean> paymentMap = mHelper.getPaymentMap();

    if (paymentMap != null && !paymentMap.isEmpty()) {
      if (paymentMap.get("coupon")) {
        if (codeMap != null && !codeMap.isEmpty()) {
          // If the code is active
          if (codeMap.get("is_code_active").equals("1")) {
            // but there is no quantity, return
            if (Integer.parseInt(codeMap.get("quantity")) <= 0) {
              // Returning here leaves the price and voucher texts as they were, so earlier values
              // remain on screen.
              return;
            }
            // set the string
            mVoucherValue.setText(codeMap.get("code"));
            mVoucherValue.setTypeface(mHelper.getTypefaceBold(BasketFirstStep.this));
            // Shows the voucher quantity itself as the discount in euros, so a quantity of 10
            // displays as a discount of 10.
            mVoucherPrice.setText(mHelper.roundAndFormat(
                    mHelper.round(Integer.parseInt(codeMap.get("quantity")), 2), 2, Locale.GERMAN)
                    + " €");
            Map<String, Double> totalPriceMap = DAOLayer.getTotalPrice();
            if (totalPriceMap != null && !totalPriceMap.isEmpty()) {

              double nettoSum = mHelper.getNettoPrice() * sum;
              double transportSum = mHelper.getTransportPrice() * sum;
              // For example, 2 copies at netto 20 and transport 5 with quantity 10 gives 50 − 10 =
              // 40. A quantity of 60 would go negative, so the total is clamped to 0.
              double totalSum = Math.max(0, nettoSum + transportSum - Integer.parseInt(codeMap.get("quantity")));
              // The stored total is rounded, but the netto and transport sums are stored
              // unrounded, matching the spinner path.
              DAOLayer.insertTotalAmount(sum, mHelper.round(totalSum, 2), nettoSum, transportSum);

              String nettoSumString =
                  mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " €";
              String transportSumString =
                  mHelper.roundAndFormat(mHelper.round(transportSum, 2), 2, Locale.GERMAN) + " €";
              String totalSumString =
                  mHelper.roundAndFormat(mHelper.round(totalSum, 2), 2, Locale.GERMAN) + " €";

              mNettoPrice.setText(nettoSumString);
              mTransportPrice.setText(transportSumString);
              mTotalPrice.setText(totalSumString);
            }
          }
        }
      }
    }
  }

  /**
   * Get the JSON return from the voucher call.
   *
   * @param jsonResult the json result
   */
  @Override public void jsonObjectReceiver(JSONObject jsonResult) {
    // test if the code is valid
    if (jsonResult != null) {
      try {
        // The check looks for "requested_code" anywhere in the JSON text, not just as a top-level
        // key. A reply without it is treated as an invalid code.
        if (jsonResult.toString().contains("requested_code")) {
          // A "details" object is required. If it or any of the keys read below is missing, a
          // JSONException is thrown, which is only logged, so no dialog appears.
          JSONObject details = jsonResult.getJSONObject("details");

          // get the project id to check the right project
          String project_id = details.getString("project_id");
          Map<String, String> activeAlbum = DAOLayer.getActiveAlbum();
          // With no active album stored, the reply is dropped without any message.
          if (activeAlbum != null && !activeAlbum.isEmpty()) {
            // The code is accepted only when its project id matches the active album's, so codes
            // for other projects are rejected.
            if (project_id.equals(activeAlbum.get("project_id"))) {
              String voucherCode = jsonResult.getString("requested_code");
              String type = details.getString("type");
              String quantity = details.getString("quantity");
              String currency = details.getString("currency");
              String active = details.getString("active");
              if (active.equals("1")) {
                // The active flag is stored as an int. Prices are then recomputed with the
                // persisted copy count, which updates both the display and the stored total.
                DAOLayer.createCode(voucherCode, project_id, type, quantity, currency,
                    Integer.parseInt(active));
                setVoucherCode(DAOLayer.getTotalAmount());
              } else {
                new AlertDialog.Builder(this).setMessage(R.string.code_not_active)
                    .setNeutralButton(R.string.error_ok, null).show();
              }
            } else {
              new AlertDialog.Builder(this).setMessage(R.string.code_not_right_project)
                  .setNeutralButton(R.string.error_ok, null).show();
            }
          }
        } else {
          new AlertDialog.Builder(this).setMessage(R.string.code_invalid_longtext)
              .setNeutralButton(R.string.error_ok, null).show();
        }
      } catch (JSONException e) {
        // Parse errors and anything else thrown during handling are only logged; the user sees no
        // feedback in these cases.
        Log.e(TAG, "JSONException: " + e.toString());
      } catch (Exception e) {
        Log.e(TAG, "Exception: " + e.toString());
      }
    } else {
      // display an alert dialog if code is invalid
      new AlertDialog.Builder(this).setMessage(R.string.code_invalid).setNeutralButton(
          R.string.error_ok, null).show();
    }
  }

  /**
   * Reapplies the stored voucher whenever the activity returns to the foreground. On first start
   * this runs right after the call in onCreate.
   */
  @Override public void onResume() {
    super.onResume();

    // Set the voucher code
    setVoucherCode(DAOLayer.getTotalAmount());
  }

  /**
   * Back is handled in order: close an open sliding menu first, then an open popup; only if
   * neither is showing does the activity go back.
   */
  @Override public void onBackPressed() {
    // If menu is showing, close this
    if (mMenuHelper.getmMenu().isMenuShowing()) {
      mMenuHelper.getmMenu().showContent();
    } else if (mMenuHelper.getmPopupWindow() != null) {
      // if the popup is showing, close it
      if (mMenuHelper.getmPopupWindow().isShowing()) {
        mMenuHelper.getmPopupWindow().dismiss();
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Fills the options menu from the shared main menu resource.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();
    mHelper.setContext(this);
    // Item handling is delegated to Helper. Its context is refreshed first because the same Helper
    // instance is shared with other screens.
    return mHelper.getMenuSite(this, id);
  }
}
