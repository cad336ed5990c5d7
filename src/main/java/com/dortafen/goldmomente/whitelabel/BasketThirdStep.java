/*
 * Runs the last basket step: it shows netto, transport and total price (less any active voucher),
 * lets the user split the ordered book count between the main address and further addresses, and
 * starts upload and payment on submit. Submit writes one amount row per address into DAOLayer,
 * then either has an active voucher checked again by the server or starts the upload task at once.
 * The async tasks get this activity as receiver and report back through stringReceiver and
 * jsonObjectReceiver; a photo upload success leads to the address upload, whose success leads to a
 * card scan, PayPal or a free transaction. onActivityResult carries the scan into the
 * BelvivioPaymentActivity token request and the token or PayPal confirmation on to the server,
 * ending at EndScreen. The quantity rows depend on view ids built from ID_COUNTER and the shared
 * counter mIDCounter.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the callback for its own web-service tasks: string results drive the
 * upload-and-pay sequence, JSON results carry voucher checks.
 */
public class BasketThirdStep extends Activity implements 
		StringReceiver, JSONObjectReceiver {
	
	private final String TAG = "BasketThirdStep";
	
	/**
	 * 	Helper Classes
	 */
	private Helper mHelper;
	
	/**
	 * 	Menu helper
	 */
	private SlidingMenuHelper mMenuHelper;
	
	/**
	 *  CONSTANTS for CardIO, PayPal and ID Counter
	 */
	private static final int MY_SCAN_REQUEST_CODE = 8129;
	/**
	 * Request codes for the card.io scan and the PayPal PaymentActivity; onActivityResult compares
	 * against them to tell the returns apart.
	 */
	private static final int PAYPAL_REQUEST = 7018;
	/**
	 * Base of the view id scheme: the main quantity spinner gets exactly this id, and the n-th
	 * other-address row uses n*ID_COUNTER+1 for its spinner, +2 for its address text and +3 for
	 * the layout that holds the next row, so row 2's spinner is 200001.
	 */
	private static final int ID_COUNTER = 100000;
	// Info button ID's
	private static final int CREDITCARDINFO = 0;
	/**
	 * Values passed to showPayMentInfo to choose which title and text the info popup shows.
	 */
	private static final int PAYPALINFO = 1;
	private static final int PAYIMMEDIATELYINFO = 2;
	/**
	 * Holds the latest info popup so its close button and onBackPressed can dismiss it; each
	 * showPayMentInfo call replaces it.
	 */
	private PopupWindow mPopupWindow;
	
    // Amount/Quantity left to distribute to other shipping address(es)
	private int mNewAmount;
	
	//ID Counter for other address spinner
	private int mIDCounter = 1;
	
	//Price charges
	private TextView mNettoPrice;
	/**
	 * These views are filled in onCreate from the base prices and rewritten by setVoucherCode or
	 * by a voucher deactivation in jsonObjectReceiver.
	 */
	private TextView mTransportPrice;
	private TextView mTotalPrice;
	//Main address spinner
	private Spinner mBasketAmountMainAddress;
	
	//Text views for showing address details
	private TextView mMainAdress;
	private TextView mPaymentAdress;
	
    // Checkbox for showing whether an user has agreed to the "Allgemeinen Geschäftsbedingungen"
	private CheckBox mCheckAGB;
	
	//Radio button for showing the Credit card or a paypal payment method for an order.
	private RadioButton mKreditCardRB;
	private RadioButton mPaypalRB;
	private ImageButton mIinfoButtonKreditCard;
	private ImageButton mInfoButtonPaypal;
	
	// Layout for Payment	
	private LinearLayout mPaymentLL;
	
	// Vouchers
	private TextView mVoucherPrice;
	/**
	 * mVoucherValue shows the code or a no-code text and mVoucherPrice the voucher amount; both
	 * change only through setVoucherCode and jsonObjectReceiver.
	 */
	private TextView mVoucherValue;
	private TextView mVoucherChangeBtn;
	// Checks whether submit button is clicked/pressed
	private Boolean mIsSubmitBtn = false;
	

	/**
	 * Wires all views from DAOLayer state. Prices are drawn first from the base prices and then
	 * overwritten by setVoucherCode when an active voucher exists, so the order of these two steps
	 * decides which total is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wl_basket_step3);
		
		// Helper is a shared instance; its context is set to this activity before any helper call
		// that needs one.
		mHelper = Helper.getInstance();
		mHelper.setContext(BasketThirdStep.this);
		//Menu initialisation
		mMenuHelper = new SlidingMenuHelper(BasketThirdStep.this, BasketThirdStep.this);
	
		
		TextView titleText = (TextView) findViewById(R.id.basket_step_3_of_3_title);
		titleText.setText(Html.fromHtml(getResources().getString(R.string.basket_step_3_of_3)));
		
		TextView changeItemCount = (TextView) findViewById(R.id.basket3_change_item_count_tv);
		changeItemCount.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));
		changeItemCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing first-step instance and finishes
				// the activities above it instead of stacking another copy.
				Intent i = new Intent(BasketThirdStep.this, BasketFirstStep.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(i);
				
			}
			
		});	
		TextView changeMainAddress = (TextView) findViewById(R.id.basket3_change_main_address_tv);
		changeMainAddress.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));
		changeMainAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Goes through the overridden onBackPressed, so an open popup or menu is closed
				// first and only a further tap returns to the previous step.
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
		/**
		 * 	Pre calculate the price charges
		 */
		mNettoPrice = (TextView) findViewById(R.id.basket3_price_netto_amount);
		mTransportPrice = (TextView) findViewById(R.id.basket3_price_transport_amount);
		mTotalPrice = (TextView) findViewById(R.id.basket3_price_total_amount);
		
		// Worked example: with a netto price of 19.90, transport 4.95 and 2 books, nettoSum is
		// 39.80, transportSum 9.90 and totalSum 49.70, shown as "49,70 €". The price map only
		// gates this block; its values are not read here.
		Map<String, Double> currentMap = DAOLayer.getTotalPrice();
		if((currentMap != null && !currentMap.isEmpty()))
		{
			double nettoSum = mHelper.getNettoPrice() * DAOLayer.getTotalAmount();
			double transportSum = mHelper.getTransportPrice() * DAOLayer.getTotalAmount();
			double totalSum = nettoSum + transportSum;
			
			String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 
	                2, Locale.GERMAN) + " €";
			String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 
	                2, Locale.GERMAN) + " €";
			String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 
	                2, Locale.GERMAN) + " €";

			mNettoPrice.setText(nettoSumString);
			mTransportPrice.setText(transportSumString);
			mTotalPrice.setText(totalSumString);
		}
		
		// Layout Payment
		mPaymentLL = (LinearLayout) findViewById(R.id.payment_ll);
		
		//Voucher check
		mVoucherPrice = (TextView) findViewById(R.id.basket_price_voucher_price);
		mVoucherValue = (TextView) findViewById(R.id.basket_voucher_value);
		mVoucherChangeBtn = (TextView) findViewById(R.id.basket_voucher_change_btn);
		mVoucherChangeBtn.setText(Html.fromHtml(getResources().getString(R.string.basket3_change)));
		mVoucherChangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Asks for a voucher code in a dialog; the field is prefilled with the stored
				 // code only when that code is marked active ("1").
				 AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
					builder.setTitle(getResources().getString(R.string.please_type_your_voucher_code));
					
					// Set up the input
					final EditText input = new EditText(BasketThirdStep.this);
					builder.setView(input);
					Map<String,String> codeMap = DAOLayer.getCode();
					if((codeMap != null && !codeMap.isEmpty()))
					{
						if (codeMap.get("is_code_active").toString().equals("1"))
						{
							input.setText(codeMap.get("code"));
						}
					}
					input.setTypeface(mHelper.getTypefaceBold(BasketThirdStep.this));

					// Set up the buttons
					builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	
							// mIsSubmitBtn is not set on this path, so jsonObjectReceiver treats
							// the reply as a plain voucher check and stores the code instead of
							// submitting the order.
							if (mHelper.isNetworkAvailable(BasketThirdStep.this))
							{
								// Calling to web service: Send the voucher code
								new HTTPPostAsyncTaskVoucher(BasketThirdStep.this, BasketThirdStep.this).execute(input.getText().toString(),mHelper.getPostURLVoucher());
							}
							else 
							{
								Helper.alertInternetNotAvailable(BasketThirdStep.this);
							}      
					        // The dialog closes whether or not a request was sent; the outcome
					        // appears later as a message or as new prices from jsonObjectReceiver.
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
		
		
		// setVoucherCode runs here, before the spinner is built, so voucher-adjusted prices
		// replace those drawn above.
		mBasketAmountMainAddress = (Spinner) findViewById(R.id.basket3_amount_spinner_main_address);
		TextView oneAmound = (TextView) findViewById(R.id.one_amound);
		oneAmound.setVisibility(View.GONE);
		setVoucherCode(DAOLayer.getTotalAmount());

		// Code to generate the dynamic list ;)
		List<String> addressList = new ArrayList<String>();
		if(DAOLayer.getTotalAmount() > 0)
		{
			// Entries are the strings "1".."N" for a total of N books, so position p means p+1
			// books; a total of zero gives an empty list.
			for( int i = 1; i <= DAOLayer.getTotalAmount(); i++)
			{
			Integer listAmount = new Integer(i);
			addressList.add(listAmount.toString());
			}
		}
		// Both adapters share the same list; adapter2 uses the app's own item layout and is
		// swapped in when the spinner is shown read-only.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, addressList);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, 
				R.layout.wl_spinner_item, addressList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mBasketAmountMainAddress.setAdapter(adapter);
		// Preselects the last entry, i.e. all books go to the main address; for N = 3 that is
		// position 2, label "3".
		if(DAOLayer.getTotalAmount() > 1)
		{
			mBasketAmountMainAddress.setSelection(DAOLayer.getTotalAmount()-1);
		}
		// With one book, or no other address stored, there is nothing to split, so the spinner is
		// fixed and gets neither the ID_COUNTER id nor a listener; the submit code then finds no
		// spinner under ID_COUNTER and uses the full total.
		if(DAOLayer.getTotalAmount() == 1 || DAOLayer.getOtherAddress().size() == 0){
			mBasketAmountMainAddress.setAdapter(adapter2);
			if(DAOLayer.getTotalAmount() > 1)
			{
				mBasketAmountMainAddress.setSelection(DAOLayer.getTotalAmount()-1);
			}
			mBasketAmountMainAddress.setEnabled(false);
		}
		else
		{
			// The id marks this spinner as the main one: createNewAddressField compares the
			// caller's id with ID_COUNTER to tell it from other-address rows, and the submit code
			// looks it up by the same id.
			mBasketAmountMainAddress.setId(ID_COUNTER);
		
			mBasketAmountMainAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
					long rowId) {
					// E.g. choosing "2" of 5 books gives position 1, amount 2, leaving 3 for the
					// other addresses.
					int amount = position + 1;
					// Dynamic address addition
					createNewAddressField(amount, parent.getId());
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				// Nothing
				}
				
			});
		}
		mMainAdress = (TextView) findViewById(R.id.basket3_main_address_tv);
		mPaymentAdress = (TextView) findViewById(R.id.basket3_payment_address_tv);
		// An empty main address means the payment address is also the delivery address, so it is
		// shown in the main field and the payment field gets an "equal" text.
		if(DAOLayer.getAddress("isMainAddress").equals(""))
		{
			mMainAdress.setText(DAOLayer.getAddress("isPaymentAddress"));
			mPaymentAdress.setText(getString(R.string.basket3_payment_address_equal_text));
			
		}else{
			mMainAdress.setText(DAOLayer.getAddress("isMainAddress"));
			
			mPaymentAdress.setText(DAOLayer.getAddress("isPaymentAddress"));
		}
		
		mCheckAGB = (CheckBox) findViewById(R.id.check_agb);
		
		mKreditCardRB = (RadioButton) findViewById(R.id.credit_card_rb);
		mPaypalRB = (RadioButton) findViewById(R.id.paypal_rb);
		
		mIinfoButtonKreditCard = (ImageButton) findViewById(R.id.infoButton_credit_card);
		mInfoButtonPaypal = (ImageButton) findViewById(R.id.infoButton_paypal);
		
		
		// Info for Kreditcard and Paypal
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
		
		// Submit button function
		Button button_forward = (Button) findViewById(R.id.basket_step_3_forward);
		button_forward.setTypeface(mHelper.getTypefaceBold(BasketThirdStep.this));
		button_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the sliding menu, if open, before validating.
				if(mMenuHelper.getmMenu().isMenuShowing()){mMenuHelper.getmMenu().showContent();}
				
				Map<String, Double> currentMap = DAOLayer.getTotalPrice();
				// A payment method is required only when the stored total is above zero, so a
				// voucher covering everything lets the order pass without one; AGB consent is
				// checked after that in every case.
				if ((currentMap != null && !currentMap.isEmpty())
						&& currentMap.get("total_price") > 0
						&& !mKreditCardRB.isChecked() && !mPaypalRB.isChecked())
				{
					// Alert dialog for no chosen payment method
					AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
					builder.setMessage(R.string.error_unchecked_payment)
					.setNeutralButton(R.string.error_ok, null).show();
				}else if(!mCheckAGB.isChecked() ){
					
					// Alert dialog for unchecked AGB check box
					AlertDialog.Builder builder = new AlertDialog.Builder(BasketThirdStep.this);
					builder.setMessage(R.string.error_unchecked_agb)
					.setNeutralButton(R.string.error_ok, null).show();
				}
				else
				{
					// Checks whether Internet connection is available (via WiFi or Mobile Network)
					if (mHelper.isNetworkAvailable(BasketThirdStep.this))
					{
						// Marks the following voucher request as part of a submit, so
						// jsonObjectReceiver goes on to the upload instead of only saving the
						// code. On the no-voucher path the flag stays set until stringReceiver
						// gets success_photoUpload.
						mIsSubmitBtn = true;
						// Check for voucher code
						Map<String,String> codeMap = DAOLayer.getCode();
						// An active voucher is checked with the server first; the upload then
						// starts from jsonObjectReceiver, which repeats the address steps below.
						if((codeMap != null && !codeMap.isEmpty())
								&& codeMap.get("is_code_active").toString().equals("1"))
						{
							// Calling to web service: Send the voucher code
							new HTTPPostAsyncTaskVoucher(BasketThirdStep.this, BasketThirdStep.this).execute(codeMap.get("code"),mHelper.getPostURLVoucher());
						}
						// Send photos as no active code is present
						else
						{
							// Old per-address amounts are cleared so each submit writes a fresh
							// set of rows; the last two arguments of insertAmountPerBook are 1,0
							// for the main or payment address and 0,1 for other addresses.
							DAOLayer.deleteAllAmountPerBook();
							int fieldID = 100000;
							int mainAddressID = 1;
							// Get the address where the photos will be sent to.
							if(DAOLayer.getAddress("isMainAddress").equals(""))
							{
								// Without a separate main address the books go to the payment
								// address; the count comes from the main spinner (position + 1)
								// when it carries the ID_COUNTER id, otherwise it is the whole
								// total.
								fieldID = DAOLayer.getAddressID("isPaymentAddress",1);
								if(fieldID != -1)
								{
									Spinner tempSpinner = (Spinner) findViewById(ID_COUNTER);
									if(tempSpinner != null)
									{
										DAOLayer.insertAmountPerBook(fieldID,tempSpinner.getSelectedItemPosition()+1,1,0);
									}
									else
									{
										DAOLayer.insertAmountPerBook(fieldID,DAOLayer.getTotalAmount(),1,0);
									}
								}
							}else{
								mainAddressID = DAOLayer.getAddressID("isMainAddress", 1);
								if(mainAddressID != -1)
								{
									Spinner tempSpinner = (Spinner) findViewById(ID_COUNTER);
									if(tempSpinner != null)
									{
										DAOLayer.insertAmountPerBook(mainAddressID,tempSpinner.getSelectedItemPosition()+1,1,0);
										
									}else{
										
										DAOLayer.insertAmountPerBook(mainAddressID,DAOLayer.getTotalAmount(),1,0);
									}
								}
							}
							if(!(DAOLayer.getAddress("isOtherAddress").equals("")))
							{
								// Other addresses 1..mIDCounter are paired with the row spinners
								// by id: address i reads spinner ID_COUNTER*i+1, e.g. 100001 for
								// the first row. An address whose row was never created has no
								// spinner and adds no amount.
								for(int i = 1; i <= mIDCounter; i++){
									
									fieldID = DAOLayer.getAddressID("isOtherAddress",i);
									
									if(fieldID != -1)
									{
										Spinner otherAddressSpinner = (Spinner) findViewById(ID_COUNTER*i+1);
										if(otherAddressSpinner != null)
										{
											DAOLayer.insertAmountPerBook(fieldID, otherAddressSpinner.getSelectedItemPosition()+1,0,1);
										}
									}
								}
							}
							// Starts the upload; its outcome arrives in stringReceiver, which
							// moves on to the address upload and then to payment.
							new HTTPPostAsyncTask(BasketThirdStep.this, BasketThirdStep.this).execute();
						}
						
					}
				
					else 
					{
						Helper.alertInternetNotAvailable(BasketThirdStep.this);
					}
				}
				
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
	 * Rebuilds the chain of other-address rows when a quantity spinner changes; subAmount is the
	 * count chosen and id the caller's view id. From the main spinner the chain is cleared and one
	 * row offers the rest. From a row spinner, subAmount is taken off mNewAmount, a new row is
	 * nested into the current last row and the calling row is locked. Example: 5 books, main keeps
	 * 2, row 1 offers 1..3; choosing 1 there leaves 2 for a new row 2 and row 1 then shows only
	 * "1".
	 */
	public void createNewAddressField(int subAmount, int id)
	{
		if (id == ID_COUNTER)
		{
			// mNewAmount is the count still to be placed; 5 books with 2 kept at the main address
			// leaves 3.
			mNewAmount = DAOLayer.getTotalAmount() - subAmount;
			LinearLayout addLinearLayout = (LinearLayout) findViewById(R.id.basket3_other_address_field);
	
			// Removal of all previous views
			addLinearLayout.removeAllViews();
			// The counter restarts because the whole chain under the main spinner has just been
			// removed.
			mIDCounter = 1;
	
			// If the main address keeps every book, no row is shown.
			if (mNewAmount > 0)
			{
				LayoutInflater inflater = getLayoutInflater();
				addLinearLayout.addView(inflater.inflate(R.layout.other_address_for_quantity, null));
				
				// Looked up by layout id right after inflating and then renamed, so the next
				// inflated row's views are the only ones still found under these layout ids.
				Spinner oafqSpinner = (Spinner) findViewById(R.id.oafq_spinner);
				TextView oafqAddressField = (TextView) findViewById(R.id.oafq_address_tv);
				
				// Assigning new ids to the spinner and the text view
				oafqSpinner.setId((mIDCounter * ID_COUNTER) + 1);
				oafqAddressField.setId((mIDCounter * ID_COUNTER) + 2);

				List<String> oafList = new ArrayList<String>();
				for (int i = 1; i <= mNewAmount; i++)
				{
					Integer iToString = new Integer(i);	
					oafList.add(iToString.toString());
				}
				
				ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(this, 
						android.R.layout.simple_spinner_item, oafList);
				
				ArrayAdapter<String> oldAddressAdapter = new ArrayAdapter<String>(this, 
						R.layout.wl_spinner_item, oafList);

				
				addressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				oafqSpinner.setAdapter(addressAdapter);
				// Preselects all remaining books for this row, e.g. 3 left gives position 2, label
				// "3". Choosing the whole rest reaches the else branch with subAmount equal to
				// mNewAmount, which changes nothing, so no further row appears.
				if(mNewAmount > 1)
				{
					oafqSpinner.setSelection(mNewAmount-1);
				}
				// Disable the spinner when no amount is left or no further other address is available
				if(mNewAmount == 0 || DAOLayer.getOtherAddress().size() <= mIDCounter)
				{
					// With at most one other address stored there is no address for a second row,
					// so this row becomes read-only with the app's item layout.
					oafqSpinner.setAdapter(oldAddressAdapter);
					if(mNewAmount > 1)
					{
						oafqSpinner.setSelection(mNewAmount-1);
					}
					oafqSpinner.setEnabled(false);	
				}
				else
				{
					oafqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long rowId) 
						{
							// oaf-q drop down button onClick functionality
							int amount = position + 1;
							// Same entry point as the main spinner, but the row's own id
							// (n*ID_COUNTER+1) routes the call to the else branch.
							createNewAddressField(amount, parent.getId());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
		
					});
				} 
				// The first row shows the first stored other address; row n shows entry n-1.
				oafqAddressField.setText(DAOLayer.getOtherAddress().get(0));
				LinearLayout moreOAFQLinearLayout = (LinearLayout) findViewById(R.id.more_oafq_field);
				
				// Assigning new id to the linear layout
				moreOAFQLinearLayout.setId((mIDCounter * ID_COUNTER) + 3);
				moreOAFQLinearLayout.removeAllViews();
			}
		}else{
			
		
			// mNewAmount would still be needed for the creating of a dropdown
			// for others address
			if (mNewAmount != subAmount)
			{
				// Reached only when the chosen count is less than the remaining amount; e.g. 3
				// left and 1 chosen leaves 2 for the next row.
				mNewAmount -= subAmount;
				
				if (mNewAmount > 0)
				{
						// The new row goes into the holder of the current last row (id
						// mIDCounter*ID_COUNTER+3), and the counter advances before the new views
						// are renamed.
						LinearLayout moreOAFQLinearLayout = (LinearLayout) findViewById(
								(mIDCounter * ID_COUNTER) + 3);
						// Removal of all "More OAF-Q" views
						moreOAFQLinearLayout.removeAllViews();
						
						LayoutInflater inflaterOld = getLayoutInflater();
						moreOAFQLinearLayout.addView(inflaterOld.inflate(R.layout.other_address_for_quantity, null));
						
						// After this increment mIDCounter is both the number of rows and the index
						// of the newest one, which the submit loops rely on.
						mIDCounter ++;
						Spinner oafqSpinner = (Spinner) findViewById(R.id.oafq_spinner);
						TextView oafqAddressField = (TextView) findViewById(R.id.oafq_address_tv);
						
						// Assigning new ids to the spinner and the text view
						oafqSpinner.setId((mIDCounter * ID_COUNTER) + 1);
						oafqAddressField.setId((mIDCounter * ID_COUNTER) + 2);
						
						List<String> oafList = new ArrayList<String>();
						for (int i = 1; i <= mNewAmount; i++)
						{
							Integer iToString = new Integer(i);	
							oafList.add(iToString.toString());
						}
						
						ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(this, 
								android.R.layout.simple_spinner_item, oafList);
						
						ArrayAdapter<String> oldAddressAdapter = new ArrayAdapter<String>(this, 
								R.layout.wl_spinner_item, oafList);
						addressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						oafqSpinner.setAdapter(addressAdapter);
						
						if(mNewAmount > 1)
						{
							oafqSpinner.setSelection(mNewAmount-1);
						}
						// Disable the spinner when only one item is left or no further other address is available
						if(mNewAmount == 1 || DAOLayer.getOtherAddress().size() <= mIDCounter)
						{
							// Here a single remaining book also locks the row, since it cannot be
							// split further.
							oafqSpinner.setAdapter(oldAddressAdapter);
							if(mNewAmount > 1)
							{
								oafqSpinner.setSelection(mNewAmount-1);
							}
							oafqSpinner.setEnabled(false);	
						}
						else
						{
							oafqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long rowId) {
									
									// oaf-q drop down button onClick functionality
									int amount = position + 1;
									createNewAddressField(amount, parent.getId());
								}
				
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
								}
				
							});
						}
						// Row n shows other address n-1, e.g. row 2 shows the second stored
						// address.
						oafqAddressField.setText(DAOLayer.getOtherAddress().get(mIDCounter-1));
						
						LinearLayout moreOAFQLinearLayout2 = (LinearLayout) findViewById(R.id.more_oafq_field);
					
						// Assigning new id to the linear layout
						moreOAFQLinearLayout2.setId((mIDCounter * ID_COUNTER) + 3);
						moreOAFQLinearLayout2.removeAllViews();
						
						// The older row is locked with a read-only adapter of its own counts, keeps
						// the count chosen in it and no longer reacts
						int tempIDCounter = (id - 1) / ID_COUNTER;
						// tempIDCounter recovers the calling row's number from its spinner id,
						// e.g. (200001 - 1) / 100000 = 2; only a row older than the newest one is
						// locked.
						if(tempIDCounter < mIDCounter)
						{
							Spinner tempSpinner = (Spinner) findViewById(id);
							List<String> chosenList = new ArrayList<String>();
							for (int i = 1; i <= subAmount; i++)
							{
								chosenList.add(String.valueOf(i));
							}
							// The listener is removed before the adapter swap so the new selection
							// cannot call back into this method.
							tempSpinner.setOnItemSelectedListener(null);
							// The adapter holds "1".."subAmount" and its last entry is selected,
							// so the locked row still reads as the count that was chosen.
							tempSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.wl_spinner_item, chosenList));
							if(subAmount > 1)
							{
								tempSpinner.setSelection(subAmount-1);
							}
							tempSpinner.setEnabled(false);	
						}	
				} 
			}
		}
	}
	
	/**
	 * Makes the two payment radio buttons act as one single-choice group: both are cleared, then
	 * the view with the clicked view's id is checked.
	 */
	public void onClickPaymentRB(View rb)
	{
		mKreditCardRB.setChecked(false);
		mPaypalRB.setChecked(false);
		((RadioButton) findViewById(rb.getId())).setChecked(true);
	}
	
	/**
	 * Shows a full-screen popup with the title and HTML text for the given info id; an id matching
	 * no case leaves the texts as inflated. The popup is kept in mPopupWindow so the close button
	 * and onBackPressed can dismiss it.
	 */
	private void showPayMentInfo(int id){
		

		LayoutInflater layoutInflater
         = (LayoutInflater)getBaseContext()
          .getSystemService(LAYOUT_INFLATER_SERVICE);  
			
		View info_popupView = layoutInflater.inflate(R.layout.menu_items_popup, null);  
		mPopupWindow = new PopupWindow(info_popupView, 
                                       ViewGroup.LayoutParams.MATCH_PARENT, 
                                       ViewGroup.LayoutParams.MATCH_PARENT);  
		// Alpha 255 makes the popup background fully opaque over the screen.
		info_popupView.getBackground().setAlpha(255);
		
		Button closeButton = (Button) info_popupView.findViewById(R.id.close_btn);
		closeButton.setTypeface(mHelper.getTypefaceBold(this));
		closeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	mPopupWindow.dismiss();
		    }
		});	 
		
		TextView title = (TextView)info_popupView.findViewById(R.id.menuTitle);
	    TextView subTitle = (TextView)info_popupView.findViewById(R.id.menu_item_text);
	    switch (id) {
		case CREDITCARDINFO:
		    title.setText(getString(R.string.info_creditcard_title));
		    subTitle.setText(Html.fromHtml(getString(R.string.info_creditcard_text)));
	        break;
		case PAYPALINFO:
		    title.setText(getString(R.string.info_paypal_title));
		    subTitle.setText(Html.fromHtml(getString(R.string.info_paypal_text))); 
		    break;
		case PAYIMMEDIATELYINFO:
		    title.setText(getString(R.string.info_payimmediately_title));
		    subTitle.setText(Html.fromHtml(getString(R.string.info_payimmediately_text))); 
		    break;
		}
		// Anchored to the decor view and centred; with MATCH_PARENT size it covers the whole
		// window.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		}
	
	/**
	 * Back closes the topmost overlay first, in this order: info popup, menu helper popup, sliding
	 * menu; only when none is open does the activity go back.
	 */
	@Override
	public void onBackPressed() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {

			mPopupWindow.dismiss();

		} else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {

			mMenuHelper.getmPopupWindow().dismiss();

		} else if (mMenuHelper.getmMenu().isMenuShowing()){

			mMenuHelper.getmMenu().showContent();

		}
		else {

			super.onBackPressed();
		}
	}
	/**
	 * Token from the last successful BelvivioPaymentActivity result; stringReceiver sends it with
	 * the transaction id once a reply containing "tran_" arrives.
	 */
	private String mBelvivioToken;
	
	/**
	 * Moves the order along on result strings. Each check is independent, so a string runs every
	 * block it matches, and the tran_ block reacts to any string that contains that text.
	 */
	@Override
	public void stringReceiver(String strResult) {

		if(strResult.equals("success_photoUpload"))
		{
			// The submit flag is cleared once the upload has succeeded.
			mIsSubmitBtn = false;
			// Photo upload done, now upload the addresses
			new HTTPPostAsyncTaskAddressXML(BasketThirdStep.this, BasketThirdStep.this).execute();
		}
		if(strResult.equals("success_address_xml"))
		{
			// payment here
			Map<String, Double> currentMap = DAOLayer.getTotalPrice();
			// With no stored price totalPrice stays -1, so the free-transaction branch below is
			// skipped.
			double totalPrice = -1;
			String totalSumString ="";
			if((currentMap != null && !currentMap.isEmpty()))
			{
				totalPrice = currentMap.get("total_price");
				totalSumString = mHelper.roundAndFormat(mHelper.round(totalPrice, 2), 
						2, Locale.GERMAN) + " €";
			}
			// A payment choice made before a voucher covered the whole total is not used then.
			if(totalPrice != 0.0 && mKreditCardRB.isChecked())
			{
				// Card payment starts with a card.io scan requiring expiry and CVV but no postal
				// code; onActivityResult continues under MY_SCAN_REQUEST_CODE.
				Intent scanIntent = new Intent(BasketThirdStep.this, CardIOActivity.class);

				// Calling with intent values
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

				scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
				scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);

			    startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
			}
			else if(totalPrice != 0.0 && mPaypalRB.isChecked())
			{
				// The PayPal amount comes from the formatted total: "49,70 €" becomes "49.70 €"
				// and the part before the space, "49.70", becomes the BigDecimal. Without a space
				// no PayPal request is made.
				if (totalSumString.contains(" "))
				{
					String[] bigDecimalString = totalSumString.replace(",", ".").split(" ");
					BigDecimal bdm = new BigDecimal(bigDecimalString[0]);
					
					PayPalConfiguration config = new PayPalConfiguration()
					        	.environment(mHelper.getPaypalConfig())
					        	.clientId(mHelper.getPaypalID());
					
					// A sale in EUR, with the gallery counter as custom value and the stored
					// payment address as shipping address.
					PayPalPayment payment = new PayPalPayment(bdm, "EUR", mHelper.getPaymentDescription(), PayPalPayment.PAYMENT_INTENT_SALE);
					payment.custom(DAOLayer.getGalleryCounter());
					addAppProvidedShippingAddress(payment);
					Intent intent = new Intent(BasketThirdStep.this, PaymentActivity.class);
					
					// Pass in the configuration information
					intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
					
				    // Pass in the payment information
					intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
					// Disabling the credit card method
					config.acceptCreditCards(false);
					// The confirmation is handled in onActivityResult under PAYPAL_REQUEST.
					startActivityForResult(intent, PAYPAL_REQUEST);
				}
			}
			else if (totalPrice == 0)
			{
				// Calling to web service: Send the free transaction
				JSONObject fullJSON = new JSONObject();
				// A zero total, e.g. when a voucher covers everything, uses no payment provider:
				// fixed placeholder values are sent as the transaction and EndScreen opens right
				// after the request is started.
				try {
					fullJSON.put("name", "Free-Transaction");
					fullJSON.put("transaction_id", "free_transaction");
					fullJSON.put("token_id", "free_token");
		        }
		        catch(JSONException e) {
		            Log.i("BasketThirdStep", "JSONException: " + e.toString());
		        }
				new HTTPPostAsyncTaskPaymentXML().execute(fullJSON);
				
				// Intent to show the completion of the purchase
				Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
				startActivity(intent);
			}
		}
		
		// The "Photo delete" reply offers a jump back to Photoalbum, finishing the activities
		// above an existing instance.
		if(strResult.equals("Photo delete"))
		{
			// Alert dialog
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.error);
			alertDialog.setMessage(R.string.deleted_photo_from_sd);
			
			// Alert dialog buttons functionality
			alertDialog.setNegativeButton(R.string.error_ok, null);
			alertDialog.setPositiveButton(R.string.to_photobook, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent intent = new Intent(BasketThirdStep.this, Photoalbum.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		if(strResult.contains("tran_"))
		{
			// Calling to web service: Send the Belvivio token and transaction ID
			JSONObject fullJSON = new JSONObject();
			try {
				fullJSON.put("name", "Belvivio-Transaction");
				// Quotes and closing braces are stripped from the received string before it is
				// used as the transaction id.
				fullJSON.put("transaction_id", strResult.replace("\"","").replace("}",""));
				fullJSON.put("token_id", mBelvivioToken);
	        }
	        catch(JSONException e) {
	            Log.i("BasketThirdStep", "JSONException: " + e.toString());
	        }
			new HTTPPostAsyncTaskPaymentXML().execute(fullJSON);
			
			// Intent to show the completion of the purchase
			Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
			startActivity(intent);
		}
		if(strResult.equals("BelvivioError"))
		{
			// Alert dialogue for data not sent
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
			alertDialog.setTitle(R.string.paypal_data_not_send);
			alertDialog.setMessage(R.string.paypal_data_not_send_message);
			alertDialog.setNegativeButton(R.string.error_ok, null);
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		// An empty result is shown as data not sent.
		if(strResult.equals(""))
		{
			// Alert dialogue for data not sent
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
			alertDialog.setTitle(R.string.data_not_send);
			alertDialog.setMessage(R.string.data_not_send_message);
			alertDialog.setNegativeButton(R.string.error_ok, null);
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
	}

	/**
	 * Handles three returns: the card.io scan, the BelvivioPaymentActivity token and the PayPal
	 * confirmation. The scan block runs before the result-code checks, whatever the result code,
	 * as long as data is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MY_SCAN_REQUEST_CODE)
		{
		    if (data != null)
		    {
			    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
		    	// Get the total amount for payment
			    Map<String, Double> currentMap = DAOLayer.getTotalPrice();
			    String totalSumString = "";
			    if((currentMap != null && !currentMap.isEmpty()))
			    {
			    	double totalPrice = currentMap.get("total_price");
	    			totalSumString = mHelper.roundAndFormat(mHelper.round(totalPrice, 2), 
	    					2, Locale.GERMAN) + " €";
			    }
			    // The euro amount is turned into cents by dropping the comma: "49,70 €" splits
			    // into "49" and "70 €", joined to "4970 €", and the part before the space gives
			    // 4970.
			    String[] amountStringArray = totalSumString.split(",");
			    String amount = amountStringArray[0] + amountStringArray[1];
			    int intAmount = Integer.parseInt(amount.split(" ")[0]);
			    PMPaymentParams params = PMFactory.genPaymentParams("EUR", intAmount, mHelper.getPaymentDescription());
			    
			    // Only MasterCard and Visa stay enabled, and direct debit is off.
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
		        
		        // Settings for Belvivio
			    if(scanResult == null)
			    {
		    		// Without a scan result only the holder name is prefilled and the card data is
		    		// entered in the payment screen.
		    		settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), "", null, null, "");
		    		Intent intent = BelvivioPaymentActivity.Factory.getTokenIntent(this, params, settings, mHelper.getBelvivioMode(), mHelper.getBelvivioPublicKey());
	            	startActivityForResult(intent, BelvivioPaymentActivity.REQUEST_CODE);
			    }else{
			    	// A zero month or year means no expiry was read, so only number and CVV are
			    	// passed.
			    	if(scanResult.expiryMonth == 0 || scanResult.expiryYear == 0)
			    	{
			    		settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), scanResult.cardNumber,null,null, scanResult.cvv);
			    	}else{ 
			    		// The month is padded to two digits (3 becomes "03") and a four-digit year
			    		// keeps its last two digits.
			    		String expiredMonth = Integer.toString(scanResult.expiryMonth);
			    		if (expiredMonth.length() == 1)
			    			expiredMonth = "0" + expiredMonth;
			    		String expiredYear = Integer.toString(scanResult.expiryYear);
			    		if(expiredYear.length() == 4)
			    			expiredYear = expiredYear.substring(2);
			    		settings.setCreditCardPredefinedData(DAOLayer.getCardHolderName(), scanResult.cardNumber,
		    					expiredMonth, expiredYear, scanResult.cvv);
			    	}
	    			Intent intent = BelvivioPaymentActivity.Factory.getTokenIntent(this, params, settings, mHelper.getBelvivioMode(), mHelper.getBelvivioPublicKey());
	    			startActivityForResult(intent, BelvivioPaymentActivity.REQUEST_CODE);
			    }
		    }
		    else
		    {
		    	// Without data no payment screen opens; the event is only logged.
		    	Log.i(TAG, "Card.io-Scan manual");
		    }
		}
	    // None of the request checks below targets the scan; they serve the token and PayPal
	    // returns.
	    if (resultCode == RESULT_OK)
	    {
	    	if(requestCode == BelvivioPaymentActivity.REQUEST_CODE)
	    	{
	    		// A missing result stops here without any message.
	    		BelvivioPaymentActivity.Result result = BelvivioPaymentActivity.Factory.getResultFrom(requestCode, resultCode, data);
	            if (result == null) 
	            	return;
	            Log.d("BELVIVIO","token received");
	            mBelvivioToken = result.getResultToken();
	            // The token is kept for the later tran_ reply and sent on; the server's answer
	            // arrives in stringReceiver.
	            new HTTPPostAsyncTaskBelviVio(BasketThirdStep.this, BasketThirdStep.this).execute(result.getResultToken());		    		
	    	}
	    	if (requestCode == PAYPAL_REQUEST)
	    	{
	            // The confirmation JSON goes to the server and EndScreen opens; a JSONException
	            // while building it skips both and is only logged.
	            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
	            if (confirm != null)
	            {
	                try {
	                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
	                    // Calling to web service: Send the PayPal confirmation
	                    new HTTPPostAsyncTaskPaymentXML().execute(confirm.toJSONObject());
	                    
	    				// Intent to show the completion of the purchase
		                Intent intent = new Intent(BasketThirdStep.this, EndScreen.class);
	    				startActivity(intent);
	    				
	                }
	        		catch (JSONException e) {
	            		Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
	        		}
	    		}
	        }
	    }
	    else if (resultCode == Activity.RESULT_CANCELED)
	    {
	        // A cancelled return is only logged here.
	        Log.i("paymentExample", "The user canceled.");
	    }
	    else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID || resultCode == -2)
	    {
	        // Both checked codes lead to the same "PayPal data not sent" dialog.
	        Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
			alertDialog.setTitle(R.string.paypal_data_not_send);
			alertDialog.setMessage(R.string.paypal_data_not_send_message);
			alertDialog.setNegativeButton(R.string.error_ok, null);
			AlertDialog alert = alertDialog.create();
			alert.show();
	    }
	}
	
	@Override
	public void onDestroy()
	{
	    // Stops PayPalService when the screen is destroyed.
	    super.onDestroy();
	    // Stop Paypal Service
	    stopService(new Intent(this, PayPalService.class));
	}
	
	/**
	 * Builds the PayPal shipping address from the stored main payment address: name is first plus
	 * last name, line1 is street plus number, the country is fixed to DE and the state is left
	 * empty. Without a stored map every text field stays empty.
	 */
	private void addAppProvidedShippingAddress(PayPalPayment paypalPayment) {
	    ShippingAddress shippingAddress;
	    String name = "";
	    String street = "";
	    String city = "";
	    String state = "";
	    String zip = "";
	    Map<String, String> mapPayment = DAOLayer.getMainPaymentAddressMap();
	    if((mapPayment != null && !mapPayment.isEmpty()))
	    {
	    	name = mapPayment.get("firstname") +" "+ mapPayment.get("lastname");
	    	street = mapPayment.get("street") +" "+ mapPayment.get("streetNumber");
	    	city = mapPayment.get("city");
	    	zip = mapPayment.get("zip");
	    	
	    }	
	    shippingAddress = new ShippingAddress().recipientName(name).line1(street)
	        .city(city).state(state).postalCode(zip).countryCode("DE");
	        paypalPayment.providedShippingAddress(shippingAddress);
	    
	}
	
	/**
	 * Forwards the flag to enablePayPalShippingAddressesRetrieval on the given payment.
	 */
	private void enableShippingAddressRetrieval(PayPalPayment paypalPayment, boolean enable) {
	    paypalPayment.enablePayPalShippingAddressesRetrieval(enable);
	}
	

	/**
	 * Applies an active voucher with a positive quantity: shows code and amount, recomputes the
	 * totals for totalAmount books less the voucher, stores them and hides the payment choice when
	 * the result is zero. Example: 49.70 with a voucher of 20 gives 29.70; a voucher of 60 gives
	 * max(0, -10.30) = 0. Without an active code nothing changes.
	 */
	public void setVoucherCode(int totalAmount)
	{
		Map<String, String> codeMap = DAOLayer.getCode();
		if ((codeMap != null && !codeMap.isEmpty()))
		{
			if (codeMap.get("is_code_active").toString().equals("1")
					&& Integer.parseInt(codeMap.get("quantity")) > 0)
			{
				// Set the voucher code value
				mVoucherValue.setText(codeMap.get("code"));
				mVoucherValue.setTypeface(mHelper.getTypefaceBold(this));
				// Set the voucher price
				mVoucherPrice.setText(mHelper.roundAndFormat(mHelper.round(Integer.parseInt(codeMap.get("quantity")), 2), 
		                2, Locale.GERMAN) + " €");
				Map<String, Double> priceMap = DAOLayer.getTotalPrice();
				if((priceMap != null && !priceMap.isEmpty()))
				{
					
					double nettoSum = mHelper.getNettoPrice() * totalAmount;
					double transportSum = mHelper.getTransportPrice() * totalAmount;
					// The voucher's quantity is treated as a euro amount, and Math.max keeps the
					// total from going negative.
					double totalSum = Math.max(0, nettoSum + transportSum - Integer.parseInt(codeMap.get("quantity")));
					
					// The total is stored rounded to two places, while netto and transport are
					// passed unrounded.
					DAOLayer.insertTotalAmount(totalAmount, mHelper.round(totalSum, 2), nettoSum, transportSum);
					String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 
			                2, Locale.GERMAN) + " €";
					String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 
			                2, Locale.GERMAN) + " €";
					String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 
			                2, Locale.GERMAN) + " €";

					mNettoPrice.setText(nettoSumString);
					mTransportPrice.setText(transportSumString);
					mTotalPrice.setText(totalSumString);
					// A zero total hides the payment layout, matching the submit rule that asks
					// for a payment method only above zero.
					if(totalSum == 0)
					{
						mPaymentLL.setVisibility(View.GONE);
					}else{
						mPaymentLL.setVisibility(View.VISIBLE);					
					}
				}
			}
		}
	}

	/**
	 * Handles voucher replies. A reply counts only if its text contains requested_code and its
	 * project_id matches the active album; then the code is stored on a plain check, the order is
	 * uploaded during a submit, or, when the server marks the code inactive during a submit, the
	 * code is deactivated and prices reset.
	 */
	@Override
	public void jsonObjectReceiver(JSONObject jsonResult) {
		
		// The flag is taken and cleared at once, so a failed or malformed reply leaves no submit
		// pending for a later voucher check.
		boolean isSubmit = mIsSubmitBtn;
		mIsSubmitBtn = false;

		// Save the code and save Code and settings in DAO
		if (jsonResult != null)
		{
			try {
				
				// The test is a text search over the whole JSON, not a key lookup.
				if(jsonResult.toString().contains("requested_code"))
				{
					JSONObject objDetails = jsonResult.getJSONObject("details");
					String project_id = objDetails.getString("project_id");
					
					Map<String,String> acrivealbum = DAOLayer.getActiveAlbum();
					// Without an active album no message is shown and nothing changes.
					if ((acrivealbum != null && !acrivealbum.isEmpty()))
					{
						if (project_id.equals(acrivealbum.get("project_id")))
						{
							
							String voucherCode = jsonResult.getString("requested_code");
							String type = objDetails.getString("type");
							String quantity = objDetails.getString("quantity");
							String currency = objDetails.getString("currency");
							String active = objDetails.getString("active");
							
							// check if it was a submit button which called the web service
							// send photos
							if(!isSubmit)
							{
								if (active.equals("1"))
								{
									// Stores the code and refreshes the prices with it through
									// setVoucherCode.
									DAOLayer.createCode(voucherCode,project_id,type,quantity,currency,Integer.parseInt(active));
									setVoucherCode(DAOLayer.getTotalAmount());
								}
								else
								{
									// Alert dialogue no code
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
									alertDialog.setMessage(R.string.code_not_active)
									.setNeutralButton(R.string.error_ok, null).show();
								}
								
							}else{
								mIsSubmitBtn = false;
								if (active.equals("1"))
								{
									
									// Checks whether Internet connection is available (via WiFi or Mobile Network)
									if (mHelper.isNetworkAvailable(BasketThirdStep.this))
									{
										// The same per-address amount rows as the submit button's
										// no-voucher path, written here because the upload waits
										// for the voucher confirmation.
										DAOLayer.deleteAllAmountPerBook();
										int fieldID = 100000;
										int mainAddressID = 1;
										// Get the address where the photos will be sent to.
										if(DAOLayer.getAddress("isMainAddress").equals(""))
										{
											fieldID = DAOLayer.getAddressID("isPaymentAddress",1);
											if(fieldID != -1)
											{
												Spinner tempSpinner = (Spinner) findViewById(ID_COUNTER);
												if(tempSpinner != null)
												{
													DAOLayer.insertAmountPerBook(fieldID,tempSpinner.getSelectedItemPosition()+1,1,0);
												}
												else
												{
													DAOLayer.insertAmountPerBook(fieldID,DAOLayer.getTotalAmount(),1,0);
												}
											}
										}else{
											mainAddressID = DAOLayer.getAddressID("isMainAddress", 1);
											if(mainAddressID != -1)
											{
												Spinner tempSpinner = (Spinner) findViewById(ID_COUNTER);
												if(tempSpinner != null)
												{
													DAOLayer.insertAmountPerBook(mainAddressID,tempSpinner.getSelectedItemPosition()+1,1,0);
													
												}else{
													
													DAOLayer.insertAmountPerBook(mainAddressID,DAOLayer.getTotalAmount(),1,0);
												}
											}
										}
										
										if(!(DAOLayer.getAddress("isOtherAddress").equals("")))
										{
											// Address i pairs with spinner ID_COUNTER*i+1, as in
											// the submit handler.
											for(int i = 1; i <= mIDCounter; i++){
												
												fieldID = DAOLayer.getAddressID("isOtherAddress",i);
												
												if(fieldID != -1)
												{
													Spinner otherAddressSpinner = (Spinner) findViewById(ID_COUNTER*i+1);
													if(otherAddressSpinner != null)
													{
														DAOLayer.insertAmountPerBook(fieldID, otherAddressSpinner.getSelectedItemPosition()+1,0,1);
													}
												}
											}
										}
										// The upload result arrives in stringReceiver.
										new HTTPPostAsyncTask(BasketThirdStep.this, BasketThirdStep.this).execute();
									}else {
											Helper.alertInternetNotAvailable(BasketThirdStep.this);
									}
								
								}else{
									//update the DAO Layer
									DAOLayer.updateCodeIsActive(0);

									// set the new Value
									mVoucherValue.setText(getString(R.string.basket_price_voucher_no_code));
									mVoucherValue.setTypeface(mHelper.getTypefaceRegular(this));
									// Reset the voucher price
									mVoucherPrice.setText(getString(R.string.basket_price_voucher_price));
									// Prices are recomputed without any voucher and stored with
									// insertTotalAmount; e.g. 2 books at 19.90 netto and 4.95
									// transport give 49.70.
									double nettoSum = mHelper.getNettoPrice() * DAOLayer.getTotalAmount();
									double transportSum = mHelper.getTransportPrice() * DAOLayer.getTotalAmount();
									double totalSum = nettoSum + transportSum;
									DAOLayer.insertTotalAmount(DAOLayer.getTotalAmount(), mHelper.round(totalSum, 2), nettoSum, transportSum);
									
									String nettoSumString = mHelper.roundAndFormat(mHelper.round(nettoSum, 2), 
							                2, Locale.GERMAN) + " €";
									String transportSumString = mHelper.roundAndFormat(mHelper.round(transportSum, 2), 
							                2, Locale.GERMAN) + " €";
									String totalSumString = mHelper.roundAndFormat(mHelper.round(totalSum, 2), 
							                2, Locale.GERMAN) + " €";

									mNettoPrice.setText(nettoSumString);
									mTransportPrice.setText(transportSumString);
									mTotalPrice.setText(totalSumString);
									if(totalSum == 0)
									{
										mPaymentLL.setVisibility(View.GONE);
									}else{
										mPaymentLL.setVisibility(View.VISIBLE);					
									}
									
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
									alertDialog.setMessage(R.string.code_not_active_now)
									.setNeutralButton(R.string.error_ok, null).show();
								}
							}
						}
						else
						{
							// Alert dialogue wrong project id
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
							alertDialog.setMessage(R.string.code_not_right_project)
							.setNeutralButton(R.string.error_ok, null).show();
						}
					}
				}
				else
				{
					// Alert dialogue invalid code
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
					alertDialog.setMessage(R.string.code_invalid_longtext)
					.setNeutralButton(R.string.error_ok, null).show();
				}
				 
			}
			catch (JSONException e) {
				// Parse failures, such as a missing details object or a non-numeric quantity, are
				// only logged and the user sees no dialog.
				Log.e(TAG, "JSONException: " + e.toString());
			}
			catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
		else
		{
			// A null reply is shown as an invalid code.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasketThirdStep.this);
			alertDialog.setMessage(R.string.code_invalid)
			.setNeutralButton(R.string.error_ok, null).show();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		
		// Helper is shared, so its context is set to this activity again before it handles the
		// item.
		mHelper.setContext(this);
		return mHelper.getMenuSiteWhitelabel(this,id);
	} 

}
