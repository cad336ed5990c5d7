/*
 * Runs the checkout screen. onCreate fills totals, the voucher row, the addresses and the
 * copy-count spinners from DAOLayer and Helper. The forward button then either writes how many
 * copies go to each address and starts the upload, or first sends an active voucher code to be
 * checked again. Replies come back from the async tasks through stringReceiver and
 * jsonObjectReceiver, which move the order from upload to address XML to the chosen payment.
 * onActivityResult takes the card scan on to the Belvivio token screen and posts the Belvivio or
 * PayPal result. mIsSubmitBtn tells a voucher reply whether submit started it. mIDCounter and
 * mNewAmount track the generated address rows and the copies left to assign, and generated view
 * ids are built from ID_COUNTER so later code can find those spinners again.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.payment.CardTypeParser;
import com.dortafen.goldmomente.payment.BelvivioPaymentActivity;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTask;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskAddressXML;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskBelviVio;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskPaymentXML;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskVoucher;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.JSONObjectReceiver;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;
import com.dortafen.goldmomente.utils.StringReceiver;
import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ShippingAddress;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third basket step. Shows totals, voucher, addresses and the split of copies across addresses,
 * then runs the order chain: upload, address XML, payment (card through Card.io and Belvivio,
 * PayPal, or free), end screen. Receives the string and JSON replies of its async tasks.
 */
public class BasketThirdStep extends Activity implements StringReceiver, JSONObjectReceiver{

    private final String TAG = "BasketThirdStep";
    private Spinner mBasketAmountMainAddress;
    /**
     * Number of the newest generated other-address row. Row n uses view ids n*ID_COUNTER+1 for its
     * spinner, +2 for its address text and +3 for the container that takes the next row. It is
     * reset to 1 whenever the main spinner changes, and it is the upper bound when submit writes
     * the per-address counts.
     */
    private int mIDCounter = 1;
    private TextView mIinfoButtonKreditCard;
    private TextView mInfoButtonPaypal;
    /**
     * The info popup last opened by showPayMentInfo; its close button and onBackPressed dismiss
     * it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Keys for the switch in showPayMentInfo that picks the popup's title and HTML text.
     */
    private static final int CREDITCARDINFO = 0;
    private static final int PAYPALINFO = 1;
    private static final int PAYIMMEDIATELYINFO = 2;
    private TextView mPaymentAdress;
    private TextView mMainAdress;
    private RadioButton mKreditCardRB;
    private RadioButton mPaypalRB;
    private SlidingMenuHelper mMenuHelper;
    private TextView mKreditCardTW;
    private TextView mPaypalTW;
    private CheckBox mCheckAGB;
    private TextView mCheckAGBTW;
    private TextView mNettoPrice;
    private TextView mTransportPrice;
    private TextView mTotalPrice;
    private TextView mVoucherPrice;
    /**
     * Request codes that onActivityResult uses to tell the PayPal result from the Card.io scan
     * result.
     */
    private static final int PAYPAL_REQUEST = 7018;
    private static final int MY_SCAN_REQUEST_CODE = 8129;
    private TextView mVoucherValue;
    private TextView mVoucherChangeBtn;
    private LinearLayout mPaymentLL;
    /**
     * True while a voucher check was started by the forward button rather than the voucher dialog.
     * jsonObjectReceiver reads and clears it, and the upload-success reply clears it too.
     */
    private Boolean mIsSubmitBtn = false;
    /**
     * Base for generated view ids. The main spinner gets exactly 100000, and other-address row n
     * gets 100000*n + 1, 2 and 3, so row 1's spinner is 100001 and row 2's is 200001.
     * createNewAddressField tells a main-spinner change from a row change by comparing the id with
     * this value.
     */
    private static final int ID_COUNTER = 100000;
    /**
     * Copies not yet given to the main address or an earlier row; the next row's spinner offers 1
     * up to this many.
     */
    private int mNewAmount;
    /**
     * Helper instance from getInstance. onCreate and onOptionsItemSelected set its context to this
     * activity before using it.
     */
    private Helper mHelper;
    /**
     * Token from the Belvivio screen, sent along with the transaction reply.
     */
    private String mBelvivioToken;

    /**
     * Reads everything the page shows from DAOLayer and Helper, wires the change links, the
     * voucher dialog, the payment info buttons and the forward button, and then recolours the
     * views and hides payment options according to the helper's maps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket_step3);
        // The context is set before any of the helper's bitmap, font or colour lookups that
        // follow.
        mHelper = Helper.getInstance();
        mHelper.setContext(this);

        mMenuHelper = new SlidingMenuHelper(BasketThirdStep.this, BasketThirdStep.this);

        TextView changeItemCount = (TextView) findViewById(R.id.basket3_change_item_count_tv);
        changeItemCount.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));

        changeItemCount.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// CLEAR_TOP returns to an existing first basket step and drops the screens above
        		// it, instead of stacking a new one.
        		Intent upDate = new Intent(BasketThirdStep.this, BasketFirstStep.class);
        		upDate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upDate);
        	}
        });


        LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
        // Background and logo are PNG files read from an android subfolder of the helper's zip
        // folder path.
        Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
        backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));

        ImageView logoImage = (ImageView) findViewById(R.id.logo);
        Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "logo.png");
        logoImage.setImageDrawable(new BitmapDrawable(getResources(), logoBM));

        TextView changeMainAddress = (TextView) findViewById(R.id.basket3_change_main_address_tv);
        changeMainAddress.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));

        changeMainAddress.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // Both address change links only go back. The override below first closes any open
                // popup or menu, so a press may need repeating to leave the screen.
                BasketThirdStep.this.onBackPressed();
			}
		});
        
        TextView changePaymentAddress = (TextView) findViewById(R.id.basket3_change_paytment_address_tv);
        changePaymentAddress.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));
        changePaymentAddress.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                BasketThirdStep.this.onBackPressed();
			}
		});
        

        mNettoPrice = (TextView) findViewById(R.id.basket3_price_netto_amount);
        mTransportPrice = (TextView) findViewById(R.id.basket3_price_transport_amount);
        mTotalPrice = (TextView) findViewById(R.id.basket3_price_total_amount);

        Map<String, Double> fullPriceMap = DAOLayer.getTotalPrice();
        if(fullPriceMap != null && !fullPriceMap.isEmpty()) {
            // Shown totals are unit price times the total copy count; the price map only decides
            // whether anything is shown. For example, netto 19.99, transport 4.99 and 2 copies
            // give 39.98 + 9.98 = 49.96, shown as "49,96 €". setVoucherCode, called later in
            // onCreate, overwrites these with the voucher-reduced values when a coupon applies.
            double nettoSum = mHelper.getNettoPrice() * DAOLayer.getTotalAmount();
            double transportSum = mHelper.getTransportPrice() * DAOLayer.getTotalAmount();
            double totalSum = nettoSum + transportSum;

            // Each amount is rounded to two places, formatted with German separators, and given a
            // euro sign after a space. The card and PayPal paths later parse that same shape.
            String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " \u20ac";
            String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 2, Locale.GERMAN) + " \u20ac";
            String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 2, Locale.GERMAN) + " \u20ac";

            mNettoPrice.setText(nettoSumString);
            mTransportPrice.setText(transportSumString);
            mTotalPrice.setText(totalSumString);
        }

        mPaymentLL = (LinearLayout) findViewById(R.id.payment_ll);

        mVoucherPrice = (TextView) findViewById(R.id.basket_price_voucher_price);
        mVoucherValue = (TextView) findViewById(R.id.basket_voucher_value);
        mVoucherChangeBtn = (TextView) findViewById(R.id.basket_voucher_change_btn);
        mVoucherChangeBtn.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));

        mVoucherChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog prefills the stored code only when it is marked active. Saving sends
                // the text for checking without setting mIsSubmitBtn, so jsonObjectReceiver stores
                // and applies a valid code rather than submitting the order.
                AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
                builder.setTitle(getResources().getString(R.string.please_type_your_voucher_code));

                final EditText input = new EditText(BasketThirdStep.this);
                builder.setView(input);

                Map<String, String> fullCodeMap = DAOLayer.getCode();
                if(fullCodeMap != null && !fullCodeMap.isEmpty()) {
                    if(fullCodeMap.get("is_code_active").equals("1")) {
                        input.setText(fullCodeMap.get("code"));
                    }
                }

                input.setTypeface(mHelper.getTypefaceBold(BasketThirdStep.this));

                builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Helper.isNetworkAvailable(BasketThirdStep.this)) {
                            // When offline only an alert appears; the dialog closes in both cases.
                            new HTTPPostAsyncTaskVoucher(BasketThirdStep.this, BasketThirdStep.this).execute(input.getText().toString(), mHelper.getPostURLVoucher());
                        } else {
                            Helper.alertInternetNotAvailable(BasketThirdStep.this);
                        }

                        dialog.cancel();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });


        mBasketAmountMainAddress = (Spinner) findViewById(R.id.basket3_amount_spinner_main_address);
        TextView oneAmound = (TextView) findViewById(R.id.one_amound);
        // The total copy count is shown as plain text and the main spinner is hidden. Submit still
        // reads the spinner by id when it was given ID_COUNTER.
        oneAmound.setText(String.valueOf(DAOLayer.getTotalAmount()));
        mBasketAmountMainAddress.setVisibility(View.GONE);

        // With a max copies setting below 1, the link to change the count is hidden.
        if(mHelper.getMaxCopies() < 1){
            changeItemCount.setVisibility(View.GONE);
        }

        // Applies a stored active voucher to the totals just shown, and hides the payment choices
        // when the voucher covers everything.
        setVoucherCode(DAOLayer.getTotalAmount());

        //fill spinner
        List<String> amountArray =  new ArrayList<String>();
        // Options run from 1 to the total; with a total of 0 or less the list stays empty.
        if(DAOLayer.getTotalAmount() > 0) {
            for (int i = 1; i <= DAOLayer.getTotalAmount(); i++) {
                amountArray.add(String.valueOf(i));
            }
        }
        ArrayAdapter<String> adapterMain = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, amountArray);
        adapterMain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Read-only adapter with the app's own item layout, used wherever a spinner is locked.
        ArrayAdapter<String> adapterLight = new ArrayAdapter<String>(this, R.layout.wl_spinner_item, amountArray);

        mBasketAmountMainAddress.setAdapter(adapterMain);
        // Preselects the last entry so all copies start on the main address. A total of 3 selects
        // index 2, labelled "3", and with one copy index 0 is already selected.
        if (DAOLayer.getTotalAmount() > 1)
            mBasketAmountMainAddress.setSelection(DAOLayer.getTotalAmount() - 1);

        // With one copy or no other addresses there is nothing to split, so the spinner is locked
        // and never given the ID_COUNTER id. Submit's lookup by that id then finds nothing and
        // assigns the full total to the main or payment address.
        if(DAOLayer.getTotalAmount() == 1 || DAOLayer.getOtherAddress().size() == 0) {
            mBasketAmountMainAddress.setAdapter(adapterLight);
            if (DAOLayer.getTotalAmount() > 1)
                mBasketAmountMainAddress.setSelection(DAOLayer.getTotalAmount() - 1);
            mBasketAmountMainAddress.setEnabled(false);
        } else {
            // The id lets submit find this spinner and lets createNewAddressField recognise a
            // change of the main count.
            mBasketAmountMainAddress.setId(ID_COUNTER);
            mBasketAmountMainAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Spinner positions are zero-based, so the chosen count is the position plus
                    // one.
                    int index = i + 1;
                    int id = adapterView.getId();
                    createNewAddressField(index, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        mMainAdress = (TextView) findViewById(R.id.basket3_main_address_tv);
        mPaymentAdress = (TextView) findViewById(R.id.basket3_payment_address_tv);
        // When no main address is stored, the payment address fills the delivery text and the
        // payment text shows a fixed note instead.
        if(DAOLayer.getAddress("isMainAddress").equals("")) {
            mMainAdress.setText(DAOLayer.getAddress("isPaymentAddress"));
            mPaymentAdress.setText(getString(R.string.basket3_payment_address_equal_text));
        } else {
            mMainAdress.setText(DAOLayer.getAddress("isMainAddress"));
            mPaymentAdress.setText(DAOLayer.getAddress("isPaymentAddress"));
        }

        mCheckAGB = (CheckBox) findViewById(R.id.check_agb);
        mCheckAGBTW = (TextView) findViewById(R.id.unchecked_agb_btn);

        // The check mark is an icon-font glyph in a TextView. The checkbox listener below swaps
        // the glyph and switches between the headline and font colours.
        mCheckAGBTW.setTypeface(mHelper.getTypefaceIcon(this));

        mCheckAGB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    mCheckAGBTW.setText(R.string.icon_checked);

                    Map<String, String> fullColorMap = mHelper.getColor();
                    if(fullColorMap != null && !fullColorMap.isEmpty()) {
                        mCheckAGBTW.setTextColor(Color.parseColor(fullColorMap.get("headline")));
                    }
                } else {
                    mCheckAGBTW.setText(R.string.icon_unchecked);

                    Map<String, String> fullColorMap = mHelper.getColor();
                    if(fullColorMap != null && !fullColorMap.isEmpty()) {
                        mCheckAGBTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
                    }
                }
            }
        });

        // onClickPaymentRB clears both radio buttons and checks the clicked one, so they act as a
        // pair without a shared group.
        mKreditCardRB = (RadioButton) findViewById(R.id.credit_card_rb);
        mPaypalRB = (RadioButton) findViewById(R.id.paypal_rb);
        mKreditCardTW = (TextView) findViewById(R.id.unchecked_credit_card_btn);
        mPaypalTW = (TextView) findViewById(R.id.unchecked_paypal_btn);

        mKreditCardTW.setTypeface(mHelper.getTypefaceIcon(this));
        mPaypalTW.setTypeface(mHelper.getTypefaceIcon(this));

        mIinfoButtonKreditCard = (TextView) findViewById(R.id.infoButton_credit_card);
        mInfoButtonPaypal = (TextView) findViewById(R.id.infoButton_paypal);

        mIinfoButtonKreditCard.setTypeface(mHelper.getTypefaceIcon(this));
        mInfoButtonPaypal.setTypeface(mHelper.getTypefaceIcon(this));
        
        mIinfoButtonKreditCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPayMentInfo(CREDITCARDINFO);
			}
		});
        
        mInfoButtonPaypal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPayMentInfo(PAYPALINFO);
			}
		});
        
        final Button button_forward = (Button) findViewById(R.id.basket_step_3_forward);
        button_forward.setTypeface(mHelper.getTypefaceBold(this));

        button_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An open sliding menu is closed first, and the click still continues.
                if (mMenuHelper.getmMenu().isMenuShowing()) {
                    mMenuHelper.getmMenu().showContent();
                }

                Map<String, Double> fullPriceMap = DAOLayer.getTotalPrice();
                // A payment method is required only when a stored total above zero exists. With a
                // total of 0, for example after a voucher covered everything, this check is
                // skipped.
                if(fullPriceMap != null && !fullPriceMap.isEmpty() && fullPriceMap.get("total_price") > 0) {

                    if (!mKreditCardRB.isChecked() && !mPaypalRB.isChecked()) {
                        new AlertDialog.Builder(BasketThirdStep.this)
                                .setMessage(R.string.error_unchecked_payment)
                                .setNeutralButton(R.string.error_ok, null)
                                .show();

                        return;
                    }
                }

                // The terms checkbox must be ticked in every case, free orders included.
                if (!mCheckAGB.isChecked()) {
                    new AlertDialog.Builder(BasketThirdStep.this)
                            .setMessage(R.string.error_unchecked_agb)
                            .setNeutralButton(R.string.error_ok, null)
                            .show();

                    return;
                }

                if (Helper.isNetworkAvailable(BasketThirdStep.this)) {

                    // Marks any voucher reply that follows as belonging to this submit, so
                    // jsonObjectReceiver writes the split and uploads instead of only storing the
                    // code.
                    mIsSubmitBtn = true;

                    Map<String, String> fullCodeMap = DAOLayer.getCode();
                    // Without an active voucher the split is written and the upload started at
                    // once. With one, the code is checked again first, and jsonObjectReceiver
                    // continues the submit only if the server still reports it active.
                    if(fullCodeMap == null || fullCodeMap.isEmpty() || !fullCodeMap.get("is_code_active").equals("1")) {
                        // Old per-address counts are deleted so that the rows written below are
                        // the only ones for this order.
                        DAOLayer.deleteAllAmountPerBook();

                        // The first count goes to the main address, or to the payment address when
                        // no main address exists. It is written with 1, 0 as the last two
                        // arguments, while other-address rows use 0, 1.
                        if (DAOLayer.getAddress("isMainAddress").equals("")) {
                            int id = DAOLayer.getAddressID("isPaymentAddress", 1);
                            if (id != -1) {
                                Spinner s = (Spinner) findViewById(ID_COUNTER);
                                // The count is the spinner position plus one when the ID_COUNTER
                                // spinner exists; otherwise it is the whole total.
                                if (s != null)
                                    DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 1, 0);
                                else
                                    DAOLayer.insertAmountPerBook(id, DAOLayer.getTotalAmount(), 1, 0);
                            }

                        } else {
                            int id = DAOLayer.getAddressID("isMainAddress", 1);
                            if (id != -1) {
                                Spinner s = (Spinner) findViewById(ID_COUNTER);
                                if (s != null)
                                    DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 1, 0);
                                else
                                    DAOLayer.insertAmountPerBook(id, DAOLayer.getTotalAmount(), 1, 0);
                            }
                        }

                        // Rows 1 to mIDCounter are matched to the n-th stored other address, with
                        // row n's spinner at id ID_COUNTER*n + 1, for example 200001 for row 2. A
                        // row whose spinner is not found writes no count.
                        if (!DAOLayer.getAddress("isOtherAddress").equals("")) {
                            for (int i = 1; i <= mIDCounter; i++) {
                                int id = DAOLayer.getAddressID("isOtherAddress", i);
                                if (id != -1) {
                                    Spinner s = (Spinner) findViewById(ID_COUNTER * i + 1);
                                    if (s != null)
                                        DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 0, 1);
                                }
                            }
                        }
                        // Starts the upload; stringReceiver continues the chain when it gets
                        // "success_photoUpload".
                        new HTTPPostAsyncTask(BasketThirdStep.this, BasketThirdStep.this).execute();
                    } else {
                        // The stored code is sent again; mIsSubmitBtn is already true, so the
                        // reply takes the submit path.
                        new HTTPPostAsyncTaskVoucher(BasketThirdStep.this, BasketThirdStep.this).execute(fullCodeMap.get("code"), mHelper.getPostURLVoucher());
                    }
                } else {
                    Helper.alertInternetNotAvailable(BasketThirdStep.this);
                }
            }
        });
        
        TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
        mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuHelper.getmMenu().showMenu();
            }
        });


        //color management
        Map<String, String> fullColorMap = mHelper.getColor();
        // Colours are strings parsed by Color.parseColor. "font" is used for body text and
        // separators, "headline" for titles, and "submit" and "cancel" for the forward button's
        // background and text. Nothing is recoloured when the map is null or empty.
        if(fullColorMap != null && !fullColorMap.isEmpty()) {
            mMenuButton.setTextColor(Color.parseColor(fullColorMap.get("font")));
            oneAmound.setTextColor(Color.parseColor(fullColorMap.get("font")));
            changeItemCount.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mMainAdress.setTextColor(Color.parseColor(fullColorMap.get("font")));
            changeMainAddress.setTextColor(Color.parseColor(fullColorMap.get("font")));
            changePaymentAddress.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mPaymentAdress.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mNettoPrice.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mTransportPrice.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mVoucherPrice.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mVoucherValue.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mVoucherChangeBtn.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mTotalPrice.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mIinfoButtonKreditCard.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mInfoButtonPaypal.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mKreditCardTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mPaypalTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mCheckAGBTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mCheckAGB.setTextColor(Color.parseColor(fullColorMap.get("font")));

            //listings
            TextView titleStep1 = (TextView) findViewById(R.id.basket_title_1);
            TextView titleStep3 = (TextView) findViewById(R.id.basket_title_3);
            TextView nettoPriceTV = (TextView) findViewById(R.id.basket_price_netto_tv);
            TextView transportPriceTV = (TextView) findViewById(R.id.basket_price_transport_tv);
            TextView voucherTitleTV = (TextView) findViewById(R.id.basket_price_voucher_title_tv);
            TextView totalPriceTV = (TextView) findViewById(R.id.basket_price_total_tv);
            TextView mwstTV = (TextView) findViewById(R.id.basket_price_mwst_tv);

            titleStep1.setTextColor(Color.parseColor(fullColorMap.get("font")));
            titleStep3.setTextColor(Color.parseColor(fullColorMap.get("font")));
            nettoPriceTV.setTextColor(Color.parseColor(fullColorMap.get("font")));
            transportPriceTV.setTextColor(Color.parseColor(fullColorMap.get("font")));
            voucherTitleTV.setTextColor(Color.parseColor(fullColorMap.get("font")));
            totalPriceTV.setTextColor(Color.parseColor(fullColorMap.get("font")));
            mwstTV.setTextColor(Color.parseColor(fullColorMap.get("font")));

            //separator
            View separator1 = findViewById(R.id.seperator1);
            View separator2 = findViewById(R.id.seperator2);
            View separator3 = findViewById(R.id.seperator3);
            View separator4 = findViewById(R.id.seperator4);
            View separator5 = findViewById(R.id.seperator5);
            View separator6 = findViewById(R.id.seperator6);
            View separator7 = findViewById(R.id.seperator7);
            View separator8 = findViewById(R.id.seperator8);
            View separator11 = findViewById(R.id.seperator11);

            separator1.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator2.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator3.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator4.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator5.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator6.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator7.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator8.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));
            separator11.setBackgroundColor(Color.parseColor(fullColorMap.get("font")));

            //headline
            TextView titleStep2 = (TextView) findViewById(R.id.basket_title_2);
            TextView titleDeliveryAddress = (TextView) findViewById(R.id.basket3_address_and_amount_title);
            TextView titlePaymentAddress = (TextView) findViewById(R.id.basket3_payment_address_title);
            TextView titlePrice = (TextView) findViewById(R.id.basket_price_title);
            TextView kindOfPayment = (TextView) findViewById(R.id.basket3_kind_of_payment_tv);

            titleStep2.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            titleDeliveryAddress.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            titlePaymentAddress.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            titlePrice.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            kindOfPayment.setTextColor(Color.parseColor(fullColorMap.get("headline")));

            //button
            button_forward.setBackgroundColor(Color.parseColor(fullColorMap.get("submit")));
            button_forward.setTextColor(Color.parseColor(fullColorMap.get("cancel")));

            //show/hide
            Map<String, Boolean> fullPaymentMap = mHelper.getPaymentMap();
            // This show/hide block sits inside the colour block, so payment options are hidden
            // only when the colour map is also non-empty.
            if(fullPaymentMap != null && !fullPaymentMap.isEmpty()) {
                // A false coupon flag hides the whole voucher row, including its change link.
                if(!(fullPaymentMap.get("coupon"))) {
                    separator4.setVisibility(View.GONE);
                    voucherTitleTV.setVisibility(View.GONE);
                    mVoucherPrice.setVisibility(View.GONE);
                    mVoucherValue.setVisibility(View.GONE);
                    mVoucherChangeBtn.setVisibility(View.GONE);
                }

                // At most one method row is hidden. Without PayPal the PayPal row goes; otherwise
                // a false credit_card flag hides the card row. With both flags false, only PayPal
                // is hidden.
                if(!(fullPaymentMap.get("paypal"))) {
                    LinearLayout paypaLL = (LinearLayout) findViewById(R.id.paypal_LL);
                    paypaLL.setVisibility(View.GONE);
                    separator8.setVisibility(View.GONE);
                } else if(!(fullPaymentMap.get("credit_card"))) {
                    LinearLayout creditCardLL = (LinearLayout) findViewById(R.id.credit_card_LL);
                    creditCardLL.setVisibility(View.GONE);
                    separator8.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Rebuilds the chain of other-address rows after a spinner choice, where i is the chosen count
     * and id the spinner's view id. A change on the main spinner clears all rows and builds row 1
     * for the copies left over. A change on the newest row subtracts its count, appends the next
     * row into that row's container and locks the changed spinner. Each row pairs the next stored
     * other address with a spinner of 1 to the remaining copies.
     */
    public void createNewAddressField(int i, int id){

        if(id == ID_COUNTER) {
            // Copies left after the main address takes i. For a total of 5 where the main address
            // picks 2, 3 remain for row 1.
            mNewAmount = DAOLayer.getTotalAmount() - i;

            LinearLayout list = (LinearLayout) findViewById(R.id.basket3_other_address_field);
            // Clearing every row and resetting the counter means any earlier split across other
            // addresses is rebuilt from scratch whenever the main count changes.
            list.removeAllViews();
            mIDCounter = 1;

            // When the main address takes every copy, no row is added.
            if (mNewAmount > 0) {

                LayoutInflater inflater = getLayoutInflater();
                // The row is inflated from the same layout each time. findViewById on the activity
                // finds this row's views because every earlier row's views have already had their
                // layout ids replaced.
                View row = inflater.inflate(R.layout.other_address_for_quantity, null);
                list.addView(row);

                Spinner spinnerOAFR = (Spinner) findViewById(R.id.oafq_spinner);
                TextView addressTV = (TextView) findViewById(R.id.oafq_address_tv);

                // Renumbering right away frees the layout ids for the next inflated row and gives
                // row 1 the ids 100001, 100002 and, below, 100003.
                spinnerOAFR.setId(mIDCounter * ID_COUNTER + 1);

                addressTV.setId(mIDCounter * ID_COUNTER + 2);

                //fill spinner
                List<String> amountArray = new ArrayList<String>();
                for (int k = 1; k <= mNewAmount; k++) {
                    amountArray.add(String.valueOf(k));
                }
                ArrayAdapter<String> adapterMain = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, amountArray);
                ArrayAdapter<String> adapterLight = new ArrayAdapter<String>(this, R.layout.wl_spinner_item, amountArray);
                adapterMain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerOAFR.setAdapter(adapterMain);
                // Preselects the last entry, so all remaining copies start on this address.
                if (mNewAmount > 1)
                    spinnerOAFR.setSelection(mNewAmount - 1);

                // The row is locked when no further stored other address exists to take a
                // remainder. With two other addresses and mIDCounter 1, 2 <= 1 is false and row 1
                // stays selectable; with one address it is locked.
                if (mNewAmount == 0 || DAOLayer.getOtherAddress().size() <= mIDCounter) {
                    spinnerOAFR.setAdapter(adapterLight);
                    if (mNewAmount > 1)
                        spinnerOAFR.setSelection(mNewAmount - 1);
                    spinnerOAFR.setEnabled(false);
                } else {

                    spinnerOAFR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int index = i + 1;
                            int id = adapterView.getId();
                            createNewAddressField(index, id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }

                // Row 1 shows the first stored other address.
                addressTV.setText(DAOLayer.getOtherAddress().get(0));

                // The row's empty container gets id 100003, so a later change in row 1 can find it
                // and put row 2 into it.
                LinearLayout layout = (LinearLayout) findViewById(R.id.more_oafq_field);
                layout.setId(mIDCounter * ID_COUNTER + 3);
                layout.removeAllViews();
            }
        } else {
            // Choosing the whole remainder adds no row. If 3 copies remain and the row picks 3,
            // nothing changes.
            if(mNewAmount != i) {
                // For example, 3 remain, the row picks 1, and 2 remain for the next row.
                mNewAmount -= i;

                if (mNewAmount > 0) {
                    // Looks up the newest row's container by id mIDCounter*ID_COUNTER + 3, for
                    // example 100003 for row 1, and the new row replaces whatever it held.
                    LinearLayout layout = (LinearLayout) findViewById(mIDCounter * ID_COUNTER + 3);
                    layout.removeAllViews();

                    LayoutInflater inflaterOld = getLayoutInflater();
                    View rowOld = inflaterOld.inflate(R.layout.other_address_for_quantity, null);
                    layout.addView(rowOld);

                    // The counter advances before renumbering, so a row added below row 1 gets ids
                    // 200001 to 200003.
                    mIDCounter += 1;

                    Spinner spinnerOAFR = (Spinner) findViewById(R.id.oafq_spinner);
                    TextView addressTV = (TextView) findViewById(R.id.oafq_address_tv);

                    spinnerOAFR.setId(mIDCounter * ID_COUNTER + 1);
                    addressTV.setId(mIDCounter * ID_COUNTER + 2);

                    //fill spinner
                    List<String> amountArray = new ArrayList<String>();
                    for (int k = 1; k <= mNewAmount; k++) {
                        amountArray.add(String.valueOf(k));
                    }
                    ArrayAdapter<String> adapterMain = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, amountArray);
                    ArrayAdapter<String> adapterLight = new ArrayAdapter<String>(this, R.layout.wl_spinner_item, amountArray);
                    adapterMain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinnerOAFR.setAdapter(adapterMain);
                    if (mNewAmount > 1)
                        spinnerOAFR.setSelection(mNewAmount - 1);

                    // The new row is locked when only one copy remains or no further stored other
                    // address exists. With three other addresses, row 2 with 2 copies left stays
                    // selectable, since 3 <= 2 is false.
                    if (mNewAmount == 1 || DAOLayer.getOtherAddress().size() <= mIDCounter) {
                        spinnerOAFR.setAdapter(adapterLight);
                        if (mNewAmount > 1)
                            spinnerOAFR.setSelection(mNewAmount - 1);
                        spinnerOAFR.setEnabled(false);
                    } else {

                        spinnerOAFR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                int index = i + 1;
                                int id = adapterView.getId();
                                createNewAddressField(index, id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    // Row n shows the n-th stored other address, at list index n - 1.
                    addressTV.setText(DAOLayer.getOtherAddress().get(mIDCounter - 1));

                    LinearLayout layoutNew = (LinearLayout) findViewById(R.id.more_oafq_field);
                    layoutNew.setId(mIDCounter * ID_COUNTER + 3);
                    layoutNew.removeAllViews();

                    // Recovers the row number from the spinner id: (200001 - 1) / 100000 = 2. A
                    // spinner from a row older than the newest is locked with a read-only adapter
                    // of its own counts, keeps the count chosen in it and no longer reacts.
                    int loop = (id - 1) / ID_COUNTER;
                    if (loop < mIDCounter) {
                        Spinner spinner = (Spinner) findViewById(id);
                        List<String> chosenArray = new ArrayList<String>();
                        for (int k = 1; k <= i; k++) {
                            chosenArray.add(String.valueOf(k));
                        }
                        spinner.setOnItemSelectedListener(null);
                        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.wl_spinner_item, chosenArray));
                        if (i > 1)
                            spinner.setSelection(i - 1);
                        spinner.setEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * Click handler for both payment radio buttons. It unchecks both, checks the button with the
     * clicked view's id, then redraws each icon glyph and colour from the new checked states.
     */
    public void onClickPaymentRB(View view){
        mKreditCardRB.setChecked(false);
        mPaypalRB.setChecked(false);

        RadioButton rb = (RadioButton) findViewById(view.getId());
        rb.setChecked(true);

        if(mKreditCardRB.isChecked()) {
            mKreditCardTW.setText(R.string.icon_checked);

            Map<String, String> fullColorMap = mHelper.getColor();
            if(fullColorMap != null && !fullColorMap.isEmpty()) {
                mKreditCardTW.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            }
        } else {
            mKreditCardTW.setText(R.string.icon_unchecked);

            Map<String, String> fullColorMap = mHelper.getColor();
            if(fullColorMap != null && !fullColorMap.isEmpty()) {
                mKreditCardTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
            }
        }

        if(mPaypalRB.isChecked()) {
            mPaypalTW.setText(R.string.icon_checked);

            Map<String, String> fullColorMap = mHelper.getColor();
            if(fullColorMap != null && !fullColorMap.isEmpty()) {
                mPaypalTW.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            }
        } else {
            mPaypalTW.setText(R.string.icon_unchecked);

            Map<String, String> fullColorMap = mHelper.getColor();
            if(fullColorMap != null && !fullColorMap.isEmpty()) {
                mPaypalTW.setTextColor(Color.parseColor(fullColorMap.get("font")));
            }
        }
    }

    /**
     * Builds a full-screen popup from the menu popup layout with its own background bitmap,
     * coloured from the colour map when one exists. The title and HTML text are picked by
     * position, and an unknown position leaves the layout's texts. The popup is kept in
     * mPopupWindow so the close button and onBackPressed can dismiss it.
     */
    private void showPayMentInfo(int position){
        LayoutInflater infoInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View info_popupView = infoInflater.inflate(R.layout.menu_items_popup, null);
        mPopupWindow = new PopupWindow(info_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Alpha 255 makes the inflated background fully opaque over the screen below.
        info_popupView.getBackground().setAlpha(255);

        LinearLayout infoBackgroundImage = (LinearLayout) info_popupView.findViewById(R.id.background);
        Bitmap infoBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
        infoBackgroundImage.setBackground(new BitmapDrawable(getResources(), infoBackgroundBM));

        Button closeButton = (Button) info_popupView.findViewById(R.id.close_btn);

        closeButton.setTypeface(mHelper.getTypefaceBold(this));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        TextView infoTitle = (TextView) info_popupView.findViewById(R.id.menuTitle);
        TextView infoText = (TextView) info_popupView.findViewById(R.id.menu_item_text);

        //color management
        Map<String, String> fullColorMap = mHelper.getColor();
        if(fullColorMap != null && !fullColorMap.isEmpty()) {
            infoTitle.setTextColor(Color.parseColor(fullColorMap.get("headline")));
            infoText.setTextColor(Color.parseColor(fullColorMap.get("font")));

            closeButton.setBackgroundColor(Color.parseColor(fullColorMap.get("submit")));
            closeButton.setTextColor(Color.parseColor(fullColorMap.get("cancel")));
        }

        switch (position) {
        case CREDITCARDINFO:
        	infoTitle.setText(getString(R.string.info_creditcard_title));
        	infoText.setText(Html.fromHtml(getString(R.string.info_creditcard_text)));
        	break;
        case PAYPALINFO:
        	infoTitle.setText(getString(R.string.info_paypal_title));
        	infoText.setText(Html.fromHtml(getString(R.string.info_paypal_text)));
        	break; 
        case PAYIMMEDIATELYINFO:
        	infoTitle.setText(getString(R.string.info_payimmediately_title));
        	infoText.setText(Html.fromHtml(getString(R.string.info_payimmediately_text)));
        	break;

		default:
			break;
		}
        
        // Shown centred over the activity's decor view.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Each press closes one layer in this order: this screen's info popup, then the menu helper's
     * popup, then the sliding menu, and only then the default back.
     */
    @Override
    public void onBackPressed(){
        // open popups and the sliding menu are closed first
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        } else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
            mMenuHelper.getmPopupWindow().dismiss();
            return;
        } else if (mMenuHelper.getmMenu().isMenuShowing()) {
            mMenuHelper.getmMenu().showContent();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handles string replies from the async tasks by comparing against fixed values. The checks
     * are separate ifs, not else-ifs, so each reply is tested against every branch in turn.
     */
    @Override
	public void stringReceiver(String object) {

        // Upload finished: the submit flag is cleared and the address XML is posted next. Its
        // "success_address_xml" reply leads to payment.
        if(object.equals("success_photoUpload")) {
            mIsSubmitBtn = false;
            new HTTPPostAsyncTaskAddressXML(this, BasketThirdStep.this).execute();
        }

        if(object.equals("success_address_xml")) {

            // Without a stored total, price stays -1 and the string stays empty. A checked card
            // still opens the scanner, a checked PayPal does nothing because the empty string has
            // no space, and the free branch is skipped.
            double price = -1;
            String totalPriceString = "";

            Map<String, Double> fullPriceMap = DAOLayer.getTotalPrice();
            if(fullPriceMap != null && !fullPriceMap.isEmpty()) {
                price = fullPriceMap.get("total_price");
                totalPriceString = mHelper.roundAndFormat(mHelper.round(price, 2), 2, Locale.GERMAN) + " \u20ac";
            }

            // A payment choice made before a voucher covered the whole total is not used then.
            if(price != 0.0 && mKreditCardRB.isChecked()) {
                // Card.io scan that requires expiry and CVV but no postal code, with its
                // confirmation screen suppressed. The result returns to onActivityResult under
                // MY_SCAN_REQUEST_CODE.
                Intent scanIntent = new Intent(this, CardIOActivity.class);

                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);

                startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
            } else if(price != 0.0 && mPaypalRB.isChecked()) {

                // The German-formatted total is turned back into a decimal: "49,96 €" becomes
                // "49.96 €", is split on the space, and "49.96" is parsed.
                if(totalPriceString.contains(" ")) {
                    String[] priceStringArray = totalPriceString.replace(",", ".").split(" ");
                    BigDecimal bdm = new BigDecimal(priceStringArray[0]);

                    // Environment and client id both come from the helper.
                    PayPalConfiguration config = new PayPalConfiguration().environment(mHelper.getPaypalConfig()).clientId(mHelper.getPaypalID());

                    PayPalPayment thingToBuy = new PayPalPayment(bdm, "EUR", mHelper.getPaymentDescription(), PayPalPayment.PAYMENT_INTENT_SALE);
                    // The gallery counter goes into the payment's custom field.
                    thingToBuy.custom(DAOLayer.getGalleryCounter());

                    addAppProvidedShippingAddress(thingToBuy);

                    Intent intentPayPal = new Intent(this, PaymentActivity.class);
                    intentPayPal.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    intentPayPal.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                    config.acceptCreditCards(false);

                    // The PayPal result returns to onActivityResult under PAYPAL_REQUEST.
                    startActivityForResult(intentPayPal, PAYPAL_REQUEST);
                }
            } else if(price == 0.0){
                //send transaction data to server for free order
                JSONObject fullJSON = new JSONObject();
                // A free order posts fixed transaction values and opens the end screen at once,
                // without waiting for the post's reply.
                try {
                    fullJSON.put("name", "Free-Transaction");
                    fullJSON.put("transaction_id", "free_transaction");
                    fullJSON.put("token_id", "free_token");
                } catch (JSONException e) {
                    Log.i(TAG, "JSONException: " + e.toString());
                }

                new HTTPPostAsyncTaskPaymentXML().execute(fullJSON);
                Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
                startActivity(intent);
            }
        }

        // A "Photo delete" reply offers to go back to the photo album, reached with CLEAR_TOP.
        if(object.equals("Photo delete")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.deleted_photo_from_sd);
            builder.setNegativeButton(R.string.error_ok, null);
            builder.setPositiveButton(R.string.to_photobook, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(BasketThirdStep.this, Photoalbum.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            builder.create().show();
        }

        // The Belvivio reply carries the transaction id. Any quotes and closing braces are
        // stripped from it.
        if(object.contains("tran_")) {

            JSONObject fullJSON = new JSONObject();
            try {
                fullJSON.put("name", "Belvivio-Transaction");
                fullJSON.put("transaction_id", object.replace("\"", "").replace("}", ""));
                // mBelvivioToken is set in onActivityResult before the task whose reply lands here
                // is started.
                fullJSON.put("token_id", mBelvivioToken);
            } catch (JSONException e) {
                Log.i(TAG, "JSONException: " + e.toString());
            }

            new HTTPPostAsyncTaskPaymentXML().execute(fullJSON);
            Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
            startActivity(intent);
        }

        // Uses the same title and message strings as the invalid-result alert in onActivityResult.
        if(object.equals("BelvivioError")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
            builder.setTitle(R.string.paypal_data_not_send);
            builder.setMessage(R.string.paypal_data_not_send_message);
            builder.setNegativeButton(R.string.error_ok, null);
            builder.create().show();
        }

        //empty answer
        if(object.equals("")) {
            // An empty reply shows a generic not-sent alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
            builder.setTitle(R.string.data_not_send);
            builder.setMessage(R.string.data_not_send_message);
            builder.setNegativeButton(R.string.error_ok, null);
            builder.create().show();
        }
	}


    /**
     * Handles three request codes. A Card.io scan leads to Belvivio's token screen, a Belvivio
     * result stores and posts the token, and a PayPal confirmation is posted before the end screen
     * opens. The scan branch runs for any result code as long as data is present, while the other
     * two need RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // After the Card.io step, Belvivio's token screen always opens next, with only MasterCard
        // and Visa allowed and direct debit off.
        if (requestCode == MY_SCAN_REQUEST_CODE) {

            // A null intent is treated as a cancelled scan and only logged.
            if (data != null) {

                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                double totalPrice = -1;
                String totalPriceString = "";

                Map<String, Double> fullPriceMap = DAOLayer.getTotalPrice();
                if(fullPriceMap != null && !fullPriceMap.isEmpty()) {
                    totalPrice = fullPriceMap.get("total_price");

                    totalPriceString = mHelper.roundAndFormat(mHelper.round(totalPrice, 2), 2, Locale.GERMAN) + " \u20ac";
                }

                String[] arraySum = totalPriceString.split(",");
                // Converts the formatted total into cents for Belvivio. 12.5 is formatted as "12,50
                // €"; splitting on the comma gives "12" and "50 €", and joining them and cutting
                // at the space gives 1250. This needs exactly one comma in the string with two
                // digits after it.
                int sumBelvivio = Integer.parseInt((arraySum[0] + arraySum[1]).split(" ")[0]);

                //get belvivio token

                PMPaymentParams paymentParams = PMFactory.genPaymentParams("EUR", sumBelvivio, mHelper.getPaymentDescription());
                // The Belvivio amount is in cents from the calculation above, with currency EUR
                // and the helper's payment description.
                BelvivioPaymentActivity.Settings settings = new BelvivioPaymentActivity.Settings();

                settings.disableCreditCardType(CardTypeParser.CardType.AmericanExpress);
                settings.disableCreditCardType(CardTypeParser.CardType.DinersClub);
                settings.disableCreditCardType(CardTypeParser.CardType.Discover);
                settings.disableCreditCardType(CardTypeParser.CardType.InstaPayment);
                settings.disableCreditCardType(CardTypeParser.CardType.JCB);
                settings.disableCreditCardType(CardTypeParser.CardType.Laser);
                settings.disableCreditCardType(CardTypeParser.CardType.Maestro);
                settings.disableCreditCardType(CardTypeParser.CardType.UnionPay);
                settings.disableCreditCardType(CardTypeParser.CardType.YetUnknown);

                settings.disableDirectDebit();

                settings.enableCreditCardType(CardTypeParser.CardType.MasterCard);
                settings.enableCreditCardType(CardTypeParser.CardType.Visa);

                // When the intent holds no scan result, only the card holder name is prefilled and
                // the number, expiry and CVV are left for the user.
                if(scanResult == null) {
                    settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), "", null, null, "");

                    // The token screen's result returns here under
                    // BelvivioPaymentActivity.REQUEST_CODE.
                    Intent intent = BelvivioPaymentActivity.Factory.getTokenIntent(this, paymentParams, settings, mHelper.getBelvivioMode(), mHelper.getBelvivioPublicKey());
                    startActivityForResult(intent, BelvivioPaymentActivity.REQUEST_CODE);
                } else {


                    // Expiry is passed only when both parts are non-zero. The month is zero-padded
                    // and a four-digit year cut to its last two digits, so 3 and 2027 become "03"
                    // and "27". Otherwise only the number and CVV are prefilled.
                    if (scanResult.expiryMonth != 0 && scanResult.expiryYear != 0) {

                        String expiredMonth = Integer.toString(scanResult.expiryMonth);
                        if (expiredMonth.length() == 1)
                            expiredMonth = "0" + expiredMonth;

                        String expiredYear = Integer.toString(scanResult.expiryYear);
                        if (expiredYear.length() == 4)
                            expiredYear = expiredYear.substring(2);

                        settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), scanResult.cardNumber, expiredMonth, expiredYear, scanResult.cvv);

                    } else {
                        settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), scanResult.cardNumber, null, null, scanResult.cvv);
                    }


                    Intent intent = BelvivioPaymentActivity.Factory.getTokenIntent(this, paymentParams, settings, mHelper.getBelvivioMode(), mHelper.getBelvivioPublicKey());
                    startActivityForResult(intent, BelvivioPaymentActivity.REQUEST_CODE);
                }


            } else {
                Log.i(TAG, "Card.io-Scan was canceled");
            }
        }

        // Belvivio and PayPal results are read only on RESULT_OK; a scan result also reaches here
        // but matches neither inner check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BelvivioPaymentActivity.REQUEST_CODE) {
                BelvivioPaymentActivity.Result result = BelvivioPaymentActivity.Factory.getResultFrom(requestCode, resultCode, data);

                // A null result ends handling without a message.
                if (result == null) return;

                Log.d("BELVIVIO", "token received");
                // Kept so stringReceiver can add it to the transaction JSON when the "tran_" reply
                // arrives.
                mBelvivioToken = result.getResultToken();
                new HTTPPostAsyncTaskBelviVio(this, BasketThirdStep.this).execute(result.getResultToken());
            }

            if (requestCode == PAYPAL_REQUEST) {
                // Get the PaymentConfirmation from the intent
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                // Without a confirmation in the intent, nothing further happens.
                if (confirm != null) {
                    try {
                        JSONObject jsonResult = confirm.toJSONObject();

                        Log.i("paymentExample", jsonResult.toString(4));

                        // The confirmation's JSON is posted as the payment record and the end
                        // screen opens without waiting for that post.
                        new HTTPPostAsyncTaskPaymentXML().execute(confirm.toJSONObject());

                        Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
                        startActivity(intent);

                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel from any of the three flows is only logged.
            Log.i("paymentExample", "The user canceled.");

        }
        else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID || resultCode == -2) {
            // Invalid PayPal extras, or result code -2, show the payment-not-sent alert.
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");


            AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
            builder.setTitle(R.string.paypal_data_not_send);
            builder.setMessage(R.string.paypal_data_not_send_message);
            builder.setNegativeButton(R.string.error_ok, null);
            builder.create().show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
    }

    /**
     * Prefills PayPal's shipping address from DAOLayer.getMainPaymentAddressMap. The name is first
     * plus last name and the street is street plus number, with an empty state and country code
     * DE. With no map, every field stays an empty string.
     */
    private void addAppProvidedShippingAddress(PayPalPayment paypalPayment) {

        String name = "";
        String street = "";
        String city = "";
        String zip = "";

        Map<String, String> fullMap = DAOLayer.getMainPaymentAddressMap();
        if(fullMap != null && !fullMap.isEmpty()) {
            name = fullMap.get("firstname") + " " + fullMap.get("lastname");
            street = fullMap.get("street") + " " + fullMap.get("streetNumber");
            city = fullMap.get("city");
            zip = fullMap.get("zip");
        }

        ShippingAddress shippingAddress =
                new ShippingAddress().recipientName(name)
                        .line1(street)
                        .city(city)
                        .state("")
                        .postalCode(zip)
                        .countryCode("DE");
        paypalPayment.providedShippingAddress(shippingAddress);
    }

    /**
     * Passes the flag on to the payment's PayPal shipping address retrieval setting.
     */
    private void enableShippingAddressRetrieval(PayPalPayment paypalPayment, boolean enable) {
        paypalPayment.enablePayPalShippingAddressesRetrieval(enable);
    }

    /**
     * Applies the stored voucher only when coupons are enabled, a code is stored and active, and
     * its quantity is positive; otherwise nothing is changed. The quantity is taken as a euro
     * amount: total = max(0, netto + transport - quantity) for sum copies. With sum 2, netto
     * 19.99, transport 4.99 and quantity 10, 49.96 - 10 = 39.96; a quantity of 60 gives 0 and
     * hides the payment choices.
     */
    public void setVoucherCode(int sum) {

        Map<String, String> fullCodeMap = DAOLayer.getCode();

        Map<String, Boolean> fullPaymentMap = mHelper.getPaymentMap();
        if(fullPaymentMap != null && !fullPaymentMap.isEmpty()) {
            if(fullPaymentMap.get("coupon")) {
                if(fullCodeMap != null && !fullCodeMap.isEmpty()) {
                    if(fullCodeMap.get("is_code_active").equals("1")) {
                        if (Integer.parseInt(fullCodeMap.get("quantity")) > 0) {
                            mVoucherValue.setText(fullCodeMap.get("code"));
                            mVoucherValue.setTypeface(mHelper.getTypefaceBold(this));

                            // The voucher amount is shown like the prices, so 10 appears as "10,00
                            // €".
                            mVoucherPrice.setText(mHelper.roundAndFormat(mHelper.round(Integer.parseInt(fullCodeMap.get("quantity")), 2), 2, Locale.GERMAN) + " \u20ac");

                            Map<String, Double> fullPriceMap = DAOLayer.getTotalPrice();
                            if(fullPriceMap != null && !fullPriceMap.isEmpty()) {
                                double nettoSum = mHelper.getNettoPrice() * sum;
                                double transportSum = mHelper.getTransportPrice() * sum;
                                // Clamping at zero keeps a voucher larger than the order from
                                // producing a negative total.
                                double totalSum = Math.max(0, nettoSum + transportSum - Integer.parseInt(fullCodeMap.get("quantity")));

                                // Storing the reduced total lets the forward button and
                                // stringReceiver see it; a stored 0 sends the order down the free
                                // path.
                                DAOLayer.insertTotalAmount(sum, mHelper.round(totalSum, 2), nettoSum, transportSum);

                                String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " \u20ac";
                                String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 2, Locale.GERMAN) + " \u20ac";
                                String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 2, Locale.GERMAN) + " \u20ac";

                                mNettoPrice.setText(nettoSumString);
                                mTransportPrice.setText(transportSumString);
                                mTotalPrice.setText(totalSumString);

                                // Only an exact 0.0 hides the payment section; any remaining
                                // amount shows it again.
                                if (totalSum == 0.0) {
                                    mPaymentLL.setVisibility(View.GONE);
                                } else {
                                    mPaymentLL.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Handles voucher replies. A reply must contain requested_code and a details project_id equal
     * to the active album's. An active code is then either stored and applied for a dialog check,
     * or followed by writing the split and starting the upload for a submit. Null replies, replies
     * without requested_code and codes for another project each get an alert, while a missing
     * active album gives none.
     */
    @Override
    public void jsonObjectReceiver(JSONObject object) {

        // The flag is taken and cleared at once, so a failed or malformed reply leaves no submit
        // pending for a later voucher check.
        boolean isSubmit = mIsSubmitBtn;
        mIsSubmitBtn = false;

        if(object != null) {
            try {

                // The key is found by searching the whole JSON text, so requested_code anywhere in
                // the reply counts.
                if(object.toString().contains("requested_code")) {

                    JSONObject details = object.getJSONObject("details");
                    String project_id = details.getString("project_id");

                    //check project_id = gallery Id

                    Map<String, String> activeAlbumMap = DAOLayer.getActiveAlbum();
                    if(activeAlbumMap != null && !activeAlbumMap.isEmpty()) {
                        String albumProjectId = activeAlbumMap.get("project_id");
                        if (project_id.equals(albumProjectId)) {
                            String requested_code = object.getString("requested_code");

                            String type = details.getString("type");
                            String quantity = details.getString("quantity");
                            String currency = details.getString("currency");
                            String active = details.getString("active");

                            // Uses the flag captured on entry, since the field was cleared above.
                            if(!isSubmit) {
                                if (active.equals("1")) {

                                    // Only "1" reaches this point, so the parsed active value
                                    // stored is always 1.
                                    DAOLayer.createCode(requested_code, project_id, type, quantity, currency, Integer.parseInt(active));

                                    setVoucherCode(DAOLayer.getTotalAmount());

                                } else {
                                    new AlertDialog.Builder(BasketThirdStep.this)
                                            .setMessage(R.string.code_not_active)
                                            .setNeutralButton(R.string.error_ok, null)
                                            .show();
                                }
                            } else {
                                mIsSubmitBtn = false;
                                if (active.equals("1")) {

                                    // Same split-and-upload steps as the forward button; both
                                    // copies must be changed together if the split rules change.
                                    if (Helper.isNetworkAvailable(this)) {

                                        DAOLayer.deleteAllAmountPerBook();

                                        if (DAOLayer.getAddress("isMainAddress").equals("")) {
                                            int id = DAOLayer.getAddressID("isPaymentAddress", 1);
                                            if (id != -1) {
                                                Spinner s = (Spinner) findViewById(ID_COUNTER);
                                                if (s != null)
                                                    DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 1, 0);
                                                else
                                                    DAOLayer.insertAmountPerBook(id, DAOLayer.getTotalAmount(), 1, 0);
                                            }

                                        } else {
                                            int id = DAOLayer.getAddressID("isMainAddress", 1);
                                            if (id != -1) {
                                                Spinner s = (Spinner) findViewById(ID_COUNTER);
                                                if (s != null)
                                                    DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 1, 0);
                                                else
                                                    DAOLayer.insertAmountPerBook(id, DAOLayer.getTotalAmount(), 1, 0);
                                            }
                                        }

                                        if (!DAOLayer.getAddress("isOtherAddress").equals("")) {
                                            for (int i = 1; i <= mIDCounter; i++) {
                                                int id = DAOLayer.getAddressID("isOtherAddress", i);
                                                if (id != -1) {
                                                    Spinner s = (Spinner) findViewById(ID_COUNTER * i + 1);
                                                    if (s != null)
                                                        DAOLayer.insertAmountPerBook(id, s.getSelectedItemPosition() + 1, 0, 1);
                                                }
                                            }
                                        }

                                        new HTTPPostAsyncTask(this, this).execute();
                                    } else {
                                        Helper.alertInternetNotAvailable(this);
                                    }
                                } else {
                                    // The server reports the code inactive at submit time. It is
                                    // switched off locally, the voucher row is reset and the full
                                    // undiscounted prices are stored again. The upload is not
                                    // started, so the user must press forward again.
                                    DAOLayer.updateCodeIsActive(0);
                                    mVoucherValue.setText(getString(R.string.basket_price_voucher_no_code));
                                    mVoucherValue.setTypeface(mHelper.getTypefaceRegular(this));
                                    mVoucherPrice.setText(getString(R.string.basket_price_voucher_price));

                                    // Recomputed from unit prices, so 2 copies at 19.99 and 4.99
                                    // give 49.96 again.
                                    double nettoSum = mHelper.getNettoPrice() * DAOLayer.getTotalAmount();
                                    double transportSum = mHelper.getTransportPrice() * DAOLayer.getTotalAmount();
                                    double totalSum = nettoSum + transportSum;

                                    DAOLayer.insertTotalAmount(DAOLayer.getTotalAmount(), mHelper.round(totalSum, 2), nettoSum, transportSum);

                                    String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 2, Locale.GERMAN) + " \u20ac";
                                    String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 2, Locale.GERMAN) + " \u20ac";
                                    String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 2, Locale.GERMAN) + " \u20ac";

                                    mNettoPrice.setText(nettoSumString);
                                    mTransportPrice.setText(transportSumString);
                                    mTotalPrice.setText(totalSumString);

                                    if (totalSum == 0.0) {
                                        mPaymentLL.setVisibility(View.GONE);
                                    } else {
                                        mPaymentLL.setVisibility(View.VISIBLE);
                                    }

                                    //error
                                    new AlertDialog.Builder(BasketThirdStep.this)
                                            .setMessage(R.string.code_not_active_now)
                                            .setNeutralButton(R.string.error_ok, null)
                                            .show();
                                }
                            }

                        } else {
                            new AlertDialog.Builder(BasketThirdStep.this)
                                    .setMessage(R.string.code_not_right_project)
                                    .setNeutralButton(R.string.error_ok, null)
                                    .show();
                        }
                    }
                } else {
                    // A reply without requested_code is reported as an invalid code.
                    new AlertDialog.Builder(BasketThirdStep.this)
                            .setMessage(R.string.code_invalid_longtext)
                            .setNeutralButton(R.string.error_ok, null)
                            .show();
                }
            } catch (JSONException e) {
                // JSON errors, such as a missing key in details, are only logged and no alert is
                // shown; any other exception, such as a failed number parse, is logged the same
                // way.
                Log.e("BasketThirdStep", "JSONException: " + e.toString());
            } catch (Exception e) {
                Log.e("BasketThirdStep", "Exception: " + e.toString());
            }
        } else {
            // A null reply is reported as an invalid code.
            new AlertDialog.Builder(BasketThirdStep.this)
                    .setMessage(R.string.code_invalid)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
        }
    }

 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The context is set to this activity again before the helper resolves the item id, and
		// the helper's boolean is returned as the handled flag.
		mHelper.setContext(this);
		return mHelper.getMenuSite(this, id);
	}
}
