/*
 * Runs the checkout step that collects a payment address, an optional separate delivery address
 * and, when the total amount is above 1, a chain of further addresses, and stores them through
 * DAOLayer. onCreate fills in whatever DAOLayer already holds. The forward button validates and
 * saves before it opens BasketThirdStep, while back saves without validating. Each extra address
 * block is a fresh copy of one inflated layout, and its views are renamed to computed ids right
 * after inflation so that later methods can find them by number. The two toggle texts also hold
 * state: every method compares their current string to tell whether a section is open.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BasketSecondStep extends Activity {

	private Helper mHelper;
	private EditText mMail;
	private EditText mFirstname;
	private EditText mLastname;
	private EditText mCompany;
	private EditText mStreet;
	private EditText mStreetNumber;
	private EditText mZip;
	private EditText mCity;
	private EditText mTelNumber;
	private TextView mOtherMainAddressText;
    private TextView mOtherAddressText;
	private View mOtherAddressView;
	private RadioGroup mSalutation;
	private RadioButton mMale;
	private RadioButton mFemale;
	private Spinner mTitle;
	/**
	 * Trimmed snapshots of the payment fields. checkMainPaymentAddress and
	 * saveMainPaymentAddressByClick both refill them from the EditTexts just before saving, so a
	 * value is never carried over from an earlier read.
	 */
	private String mMailtxt;
	private String mFirstnametxt;
	private String mLastnametxt;
	private String mCompanytxt;
	private String mStreettxt;
	private String mStreetNumbertxt;
	private String mZiptxt;
	private String mCitytxt;
	private String mTelNumbertxt;
	/**
	 * Starts empty, so if the spinner stays on position 0 the saved title is empty.
	 */
	private String mTitletxt = "";
	/**
	 * Changes only when a radio button is checked. If neither is checked, the previous value is
	 * saved again, which on the first save is this empty string.
	 */
	private String mSalutationtxt = "";
	
	/**
	 * onCreate overwrites this with whatever DAOLayer.getMainPaymentAddressMap returns. That may
	 * be null, and the prefill check allows for it.
	 */
	private Map<String, String> mAddressMap = new LinkedHashMap<String, String>();
	/**
	 * Id base for further-address block i. Its views get i*10000 plus a fixed offset: 0 delete
	 * text, 1 to 7 firstname through city, 8 add text, 9 nested container, 10 separator, 11 title.
	 * For block 2, the city field is 20007 and the container is 20009.
	 */
	private static final int ID_COUNTER = 10000;
	/**
	 * Uses the same offsets for the single delivery-address block. Its counter is only ever 1, so
	 * its ids run from 1000 to 1011, below block 1's range, which starts at 10000.
	 */
	private static final int ID_COUNTER_MAIN_ADDRESS = 1000;
	/**
	 * Index of the newest further-address block, so blocks 1 to mIDCounter exist while the section
	 * is open. It is reset to 1, not 0, because opening the section always builds block 1 first.
	 */
	private int mIDCounter = 1;
	/**
	 * Only ever set to 1 in this class, so the delivery block's ids stay fixed at 1000 to 1011.
	 */
	private int mIDCounterMainAddress = 1;
	private SlidingMenuHelper mMenuHelper;

	/**
	 * Finds the fixed views, prefills the payment fields, restores any stored delivery and further
	 * addresses, and then wires the buttons and toggles. The restore must run before the listeners
	 * are used, because they read the toggle texts it may set.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_basket_step2);   
        
        mHelper = Helper.getInstance();
        mHelper.setContext(this);

        mMenuHelper = new SlidingMenuHelper(this, BasketSecondStep.this);
        
        TextView titleText = (TextView) findViewById(R.id.basket_step_2_of_3_title);
        // Html.fromHtml lets the step title resource carry inline markup.
        titleText.setText(Html.fromHtml(getResources().getString(R.string.basket_step_2_of_3)));
        
        mMail = (EditText) findViewById(R.id.basket_mail);
		mFirstname = (EditText) findViewById(R.id.basket_firstname);
		mLastname = (EditText) findViewById(R.id.basket_lastname);
		mCompany = (EditText) findViewById(R.id.basket_company);
		mStreet = (EditText) findViewById(R.id.basket_street);
		mStreetNumber = (EditText) findViewById(R.id.basket_street_nr);
		mZip = (EditText) findViewById(R.id.basket_zip);
		mCity = (EditText) findViewById(R.id.basket_city);
		mTelNumber = (EditText) findViewById(R.id.basket_tel_number);
		
		mOtherMainAddressText = (TextView) findViewById(R.id.basket_other_main_transport_text);
		mOtherAddressText = (TextView) findViewById(R.id.basket_other_adress_text);
		
		mSalutation = (RadioGroup) findViewById(R.id.basket_salutation);
        mMale = (RadioButton) findViewById(R.id.basket_radioMale);
	    mFemale = (RadioButton) findViewById(R.id.basket_radioFemale);
	    mTitle = (Spinner) findViewById(R.id.basket_spinner_title);
	    mOtherAddressView = findViewById(R.id.basket_other_adress_view);
		
        // The other-address option is offered only when the total amount is above 1. At 1 or
        // below, both its toggle text and its view are hidden.
        if(DAOLayer.getTotalAmount() > 1) {
        	mOtherAddressView.setVisibility(View.VISIBLE);
        	mOtherAddressText.setVisibility(View.VISIBLE);
    	} else {
    		mOtherAddressView.setVisibility(View.GONE);
        	mOtherAddressText.setVisibility(View.GONE);
    	}
		
		mAddressMap = DAOLayer.getMainPaymentAddressMap();
		
		// Prefill runs only for a non-empty stored payment address, so a first visit leaves every
		// field blank.
		if(mAddressMap != null && !mAddressMap.isEmpty()) {			
			mMail.setText(mAddressMap.get("email"));
	        mFirstname.setText(mAddressMap.get("firstname"));
	        mLastname.setText(mAddressMap.get("lastname"));
	        mCompany.setText(mAddressMap.get("company"));
	        mStreet.setText(mAddressMap.get("street"));
			mStreetNumber.setText(mAddressMap.get("streetNumber"));
			mZip.setText(mAddressMap.get("zip"));
			mCity.setText(mAddressMap.get("city"));
			mTelNumber.setText(mAddressMap.get("phone"));
			// Only a stored value equal to the basket_mr string checks the male button. Any other
			// value, including the basket_mrs string, checks female.
			if(mAddressMap.get("salutation").equals(getString(R.string.basket_mr))) {
				mMale.setChecked(true);
		        mFemale.setChecked(false);
			} else {
				mFemale.setChecked(true);
		        mMale.setChecked(false);
			}
			String titleSetValue = mAddressMap.get("title");
			// A separate adapter over the same title array is built only to find the index of the
			// stored title. An empty stored title leaves the spinner where it was.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	        			R.array.basket_title_list, android.R.layout.simple_spinner_item);
			
			if(!titleSetValue.equals("")) {
				int spinnerPostion = adapter.getPosition(titleSetValue);
				mTitle.setSelection(spinnerPostion);
			}
		} 
		
		// Called after every view has been looked up. It inflates and renames address blocks and
		// sets the two toggle texts, which the forward, back and toggle logic compare against.
		checkIfMainAndOtherAddressSaved();
        
        Button button_forward = (Button) findViewById(R.id.basket_step_2_forward);
        button_forward.setTypeface(mHelper.getTypefaceBold(this));
        button_forward.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Closes the sliding menu if it is open, and validation still runs in the same
	        	// click.
	        	if(mMenuHelper.getmMenu().isMenuShowing()) {mMenuHelper.getmMenu().showContent();}
	        	// The && chain stops at the first failure. The payment address is validated and
	        	// saved first. The delivery block is checked only when its toggle shows the delete
	        	// text, meaning the section is open, and the further addresses work the same way.
	        	// If a later check fails, the earlier ones have already saved.
	        	if(checkMainPaymentAddress() &&
	        	   (!mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text)) || checkMainAddress()) &&
	        	   (!mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text)) || checkOtherAddress())){
	        		 Intent intent = new Intent(BasketSecondStep.this, BasketThirdStep.class);
					 startActivity(intent);
	        	}
	        }
        });
        
        Button button_back = (Button) findViewById(R.id.basket_step_2_back);
        button_back.setTypeface(mHelper.getTypefaceBold(this));
        button_back.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Sends the on-screen back button through onBackPressed, so it saves exactly as
	        	// the system back key does.
	        	onBackPressed();
	        }
        });
        
        ImageView mMenuButton = (ImageView) findViewById(R.id.menu_btn);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMenuHelper.getmMenu().showMenu();			
			}
		});
        
        // The current toggle text picks the branch. The add text builds further-address block 1
        // and switches to the delete text, and the delete text tears the section down and switches
        // back.
        mOtherAddressText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {	        	
	        	if(mOtherAddressText.getText().equals(getString(R.string.basket_other_address_text))) {
		        	/* 1. Feld einblenden */
		        	LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
			        otherAddressLayout.removeAllViews();
			        LayoutInflater inflater = getLayoutInflater();
			        otherAddressLayout.addView(inflater.inflate(R.layout.other_address,null));
			        
			        /* Namen ändern!!! */
	    			EditText fnOtherAddress = (EditText)findViewById(R.id.firstname);
	    	        EditText lnOtherAddress = (EditText)findViewById(R.id.lastname);
	    	        EditText comOtherAddress = (EditText)findViewById(R.id.company);
	    	        EditText streetOtherAddress = (EditText)findViewById(R.id.street);
	    	        EditText streetNrOtherAddress = (EditText)findViewById(R.id.street_nr);
	    	        EditText zipOtherAddress = (EditText)findViewById(R.id.zip);
	    	        EditText cityOtherAddress = (EditText)findViewById(R.id.city);
			
	    			// Renaming right after inflation lets this block be found by computed id. It
	    			// also leaves the generic R.id names unique to the next copy inflated later,
	    			// so findViewById on them cannot return an older copy. With mIDCounter 1, the
	    			// fields become 10001 to 10007.
	    			fnOtherAddress.setId(mIDCounter*ID_COUNTER+1);
	    			lnOtherAddress.setId(mIDCounter*ID_COUNTER+2);
	    			comOtherAddress.setId(mIDCounter*ID_COUNTER+3);
	    			streetOtherAddress.setId(mIDCounter*ID_COUNTER+4);
	    			streetNrOtherAddress.setId(mIDCounter*ID_COUNTER+5);
	    			zipOtherAddress.setId(mIDCounter*ID_COUNTER+6);
	    			cityOtherAddress.setId(mIDCounter*ID_COUNTER+7);
	    			
	    			/* 2. Text Loeschen unter 1. Feld einblenden (aus) */
	    			TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
	    			// Block 1's delete text stays hidden, so the first block can only be removed
	    			// through the toggle.
	    			oaDeleteAddress.setId(mIDCounter*ID_COUNTER);
	    			oaDeleteAddress.setVisibility(View.GONE);
	    			
	    			/* 3. Text Hinzufuegen unter 1. Feld aktuell (ein), bis alle Objekte angezeigt wurden */
	    			TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
	    			oaAddAddress.setId(mIDCounter*ID_COUNTER+8);
	    			// The add link works only while total amount > mIDCounter+1. With a total of 3
	    			// at block 1, 3 > 2 keeps it active. With a total of 2 it is hidden, so only
	    			// one further address is possible.
	    			if(DAOLayer.getTotalAmount() > mIDCounter+1) {
	    				oaAddAddress.setOnClickListener(new View.OnClickListener() {
	    			        public void onClick(View v) { onAddAddressClick(); }});
	    			} else {
	    				/* 3. Text Hinzufuegen unter 1. Feld aktuell (aus) da alle Objekte angezeigt wurden */
	    				oaAddAddress.setVisibility(View.GONE);
	    			}
	    			
	    			/* more_other_address_field (leer) */
	    			LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
	    			// The nested container gets offset 9 so onAddAddressClick can find the current
	    			// block's container and inflate the next block into it.
	    			addOtherAddressLayout.setId(mIDCounter*ID_COUNTER+9);
					addOtherAddressLayout.removeAllViews();					
									
					/* separator (aus) */
					View separator = findViewById(R.id.separator);
					separator.setId(mIDCounter*ID_COUNTER+10);
					separator.setVisibility(View.GONE);
			        
	    			/* add_new_address_title (halten) */
	    			TextView addNewAddressTitle  = (TextView) findViewById(R.id.add_new_address_title);
	    			addNewAddressTitle.setId(mIDCounter*ID_COUNTER+11);				
					
	    			mOtherAddressText.setText(getString(R.string.basket_other_address_delete_text));
		        } else if(mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text))) {
		        	/* Felder entfernen */
		        	LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
			        otherAddressLayout.removeAllViews();
			        // Closing removes the views and the stored further addresses. The counter then
			        // goes back to 1 so that reopening rebuilds block 1.
			        DAOLayer.deleteMainOrOtherAddress("isOtherAddress");
			        mOtherAddressText.setText(getString(R.string.basket_other_address_text));
					mIDCounter = 1;
		        }
	        }
        });
        
        // Works like the further-address toggle but on the 1000 id base. Here the add link,
        // separator and title are all hidden, so the delivery section never grows past one block.
        mOtherMainAddressText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {	        	
	        	if(mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_text))) {
		        	/* 1. Feld einblenden */
		        	LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
			        otherMainAddressLayout.removeAllViews();
			        LayoutInflater inflater = getLayoutInflater();
			        otherMainAddressLayout.addView(inflater.inflate(R.layout.other_address,null));
			        
			        /* Namen ändern!!! */
	    			EditText fnMainAddress = (EditText)findViewById(R.id.firstname);
	    	        EditText lnMainAddress = (EditText)findViewById(R.id.lastname);
	    	        EditText comMainAddress = (EditText)findViewById(R.id.company);
	    	        EditText streetMainAddress = (EditText)findViewById(R.id.street);
	    	        EditText streetNrMainAddress = (EditText)findViewById(R.id.street_nr);
	    	        EditText zipMainAddress = (EditText)findViewById(R.id.zip);
	    	        EditText cityMainAddress = (EditText)findViewById(R.id.city);
			
					fnMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+1);
					lnMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+2);
					comMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+3);
					streetMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+4);
					streetNrMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+5);
					zipMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+6);
					cityMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+7);
					
	    			/* 2. Text Loeschen unter 1. Feld aus */
	    			TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
	    			oaDeleteAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS);
	    			oaDeleteAddress.setVisibility(View.GONE);
	    			
	    			/* 3. Text Hinzufuegen unter 1. Feld aus */
	    			TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
	    			oaAddAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+8);
	    			oaAddAddress.setVisibility(View.GONE);
	    			
	    			/* more_other_address_field (leer) */
	    			LinearLayout addAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
					addAddressLayout.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+9);
					addAddressLayout.removeAllViews();					
									
					/* separator (aus) */
					View separator = findViewById(R.id.separator);
					separator.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+10);
					separator.setVisibility(View.GONE);
			        
					/* add_new_address_title (aus) */
	    			TextView addNewAddressTitle  = (TextView) findViewById(R.id.add_new_address_title);
	    			addNewAddressTitle.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+11);	
	    			addNewAddressTitle.setVisibility(View.GONE);
					
	    			mOtherMainAddressText.setText(getString(R.string.basket_other_transport_delete_text));
		        } else if(mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text))) {
		        	LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
	        		otherMainAddressLayout.removeAllViews();
	        		// Closing the delivery section also deletes its stored entry, so a later
	        		// forward or back does not keep the old address.
	        		DAOLayer.deleteMainOrOtherAddress("isMainAddress");
	                mOtherMainAddressText.setText(getString(R.string.basket_other_transport_text));
					mIDCounterMainAddress = 1;
		        }
	        }
        });
        
        /* Tastatur beim Start ausblenden */
        try{
	        // Asks the window to keep the soft keyboard hidden when the screen first shows.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception ex) {
        	Log.e("BasketSecondStep", "Failed by InputMethodManager: "+ex);
        }
	}
	
	/**
	 * Appends one further-address block. It inflates the copy into the current block's nested
	 * container, hides that block's delete and add links, increments mIDCounter, and renames the
	 * new copy under the new index. Going from 1 to 2, it fills container 10009, hides 10000 and
	 * 10008, and the new fields become 20001 to 20007.
	 */
	public void onAddAddressClick() { 
		/* more_other_address_field (befuellen) */
		LinearLayout addOtherAddressLayoutOld = (LinearLayout) findViewById(mIDCounter*ID_COUNTER+9);
		addOtherAddressLayoutOld.removeAllViews();
		LayoutInflater inflaterOld = getLayoutInflater();
		addOtherAddressLayoutOld.addView(inflaterOld.inflate(R.layout.other_address,null));
		
		/* 2. Text Loeschen unter 1. Feld aus */
		TextView oaDeleteAddressOld  = (TextView) findViewById(mIDCounter*ID_COUNTER);
		oaDeleteAddressOld.setVisibility(View.GONE);
		
		/* 3. Text Hinzufuegen unter 1. Feld aus */
		TextView oaAddAddressOld  = (TextView) findViewById(mIDCounter*ID_COUNTER+8);
		oaAddAddressOld.setVisibility(View.GONE);
		
		// The increment must sit between the two halves. The old block's views are found with the
		// old index, and the new copy is renamed with the new one.
		mIDCounter++;
		
		/* Neue weitere Felder hinzufuegen (View.VISIBLE) */
		LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
		addOtherAddressLayout.setId(mIDCounter*ID_COUNTER+9);
		addOtherAddressLayout.removeAllViews();
		
		EditText fnOtherAddress = (EditText)findViewById(R.id.firstname);
        EditText lnOtherAddress = (EditText)findViewById(R.id.lastname);
        EditText comOtherAddress = (EditText)findViewById(R.id.company);
        EditText streetOtherAddress = (EditText)findViewById(R.id.street);
        EditText streetNrOtherAddress = (EditText)findViewById(R.id.street_nr);
        EditText zipOtherAddress = (EditText)findViewById(R.id.zip);
        EditText cityOtherAddress = (EditText)findViewById(R.id.city);
		
		fnOtherAddress.setId(mIDCounter*ID_COUNTER+1);
		lnOtherAddress.setId(mIDCounter*ID_COUNTER+2);
		comOtherAddress.setId(mIDCounter*ID_COUNTER+3);
		streetOtherAddress.setId(mIDCounter*ID_COUNTER+4);
		streetNrOtherAddress.setId(mIDCounter*ID_COUNTER+5);
		zipOtherAddress.setId(mIDCounter*ID_COUNTER+6);
		cityOtherAddress.setId(mIDCounter*ID_COUNTER+7);
		
		/* 2. Text Loeschen unter 1. Feld ein */
		TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
		oaDeleteAddress.setId(mIDCounter*ID_COUNTER);
		// Only blocks after the first get a working delete link, which calls onDeleteAddressClick.
		oaDeleteAddress.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { onDeleteAddressClick(); }});
		
		/* 3. Text Hinzufuegen unter 1. Feld, bis alle Objekte angezeigt wurden */
		TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
		oaAddAddress.setId(mIDCounter*ID_COUNTER+8);
		// Uses the same limit as when the section opens. With a total of 3, block 2 fails 3 > 3,
		// so its add link is hidden.
		if(DAOLayer.getTotalAmount() > mIDCounter+1) {
			oaAddAddress.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { onAddAddressClick(); }});
		} else { oaAddAddress.setVisibility(View.GONE); }
		
		/* separator (halten) */
		View separator = findViewById(R.id.separator);
		separator.setId(mIDCounter*ID_COUNTER+10);
	}
	
	/**
	 * Removes the newest further-address block. It decrements mIDCounter first, then clears the
	 * container of the block that is now last, since that container holds the removed block. It
	 * then shows that block's links again. Going from 3 to 2, it clears 20009 and shows 20000 and
	 * 20008.
	 */
	public void onDeleteAddressClick() { 
		/* more_other_address_field (alter Wert) */
		mIDCounter--;
		LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(mIDCounter*ID_COUNTER+9);
		addOtherAddressLayout.removeAllViews();
		
		/* 2. Text Loeschen unter 1. Feld ein */
		if(mIDCounter > 1) {
			TextView oaDeleteAddressOld  = (TextView) findViewById(mIDCounter*ID_COUNTER);
			oaDeleteAddressOld.setVisibility(View.VISIBLE);
		}
		
		/* 3. Text Hinzufuegen unter 1. Feld ein */
		TextView oaAddAddressOld  = (TextView) findViewById(mIDCounter*ID_COUNTER+8);
		oaAddAddressOld.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Validates the payment fields and saves them only when every check passes. It returns false
	 * after showing the first matching error dialog.
	 */
	public Boolean checkMainPaymentAddress() {
		mFirstnametxt = String.valueOf(mFirstname.getText());
    	mFirstnametxt = mFirstnametxt.trim();
    	mLastnametxt = String.valueOf(mLastname.getText());
    	mLastnametxt = mLastnametxt.trim();
    	mCompanytxt = String.valueOf(mCompany.getText());
    	mCompanytxt = mCompanytxt.trim();
    	mStreettxt = String.valueOf(mStreet.getText());
    	mStreettxt = mStreettxt.trim();
    	mStreetNumbertxt = String.valueOf(mStreetNumber.getText());
    	mStreetNumbertxt = mStreetNumbertxt.trim();
    	mZiptxt = String.valueOf(mZip.getText());
    	mZiptxt = mZiptxt.trim();
    	mCitytxt = String.valueOf(mCity.getText());
    	mCitytxt = mCitytxt.trim();
    	mTelNumbertxt = String.valueOf(mTelNumber.getText());
    	mTelNumbertxt = mTelNumbertxt.trim();
    	mMailtxt = String.valueOf(mMail.getText());
    	mMailtxt = mMailtxt.trim();
    	
    	// Company and phone are optional. Every other field is trimmed first, so a field holding
    	// only spaces counts as empty.
    	if(mFirstnametxt.equalsIgnoreCase("") || mLastnametxt.equalsIgnoreCase("") ||
    		mStreettxt.equalsIgnoreCase("") || mStreetNumbertxt.equalsIgnoreCase("") ||
    		mZiptxt.equalsIgnoreCase("") || mCitytxt.equalsIgnoreCase("") || mMailtxt.equalsIgnoreCase("")) {
    			new AlertDialog.Builder(this).setMessage(R.string.error_empty_fields)
					 .setNeutralButton(R.string.error_ok, null).show();
    			return false;
    	} else if(!validEmail(mMailtxt)) {
    			new AlertDialog.Builder(this).setMessage(R.string.error_valid_email)
						.setNeutralButton(R.string.error_ok, null).show();
    			return false;
    	} else if(mZiptxt.length() != 5) {
    		new AlertDialog.Builder(this).setMessage(R.string.error_valid_zip)
					.setNeutralButton(R.string.error_ok, null).show();
			return false;
    	} else {		
    		// Spinner position 0 means no title, so its text is replaced with an empty string.
    		if(mTitle != null) {
        		mTitletxt = mTitle.getSelectedItem().toString();   
        		if(mTitle.getSelectedItemPosition() < 1) {mTitletxt = "";}
    		}
    		// If both buttons were checked the female value wins, because that test runs second.
    		// If neither is checked the earlier value stays.
    		if(mSalutation != null && mMale != null && mFemale != null) {
    			if(mMale.isChecked()) {mSalutationtxt = getString(R.string.basket_mr);}
    			if(mFemale.isChecked()) {mSalutationtxt = getString(R.string.basket_mrs);}
    		}
    		
    		DAOLayer.createMainPaymentAddress(mFirstnametxt, mLastnametxt, mSalutationtxt, mTitletxt, 
    				mCompanytxt, mStreettxt, mStreetNumbertxt, 
    				mZiptxt, mCitytxt, mTelNumbertxt, mMailtxt);
    	}
    	
		return true;
	}
	
	/**
	 * Reads the delivery block from ids 1001 to 1007 and requires every field except company, plus
	 * a 5-character zip. The old delivery entry is deleted before one new entry is created, so
	 * repeated forward clicks do not pile up entries. Salutation, title, phone and email go in as
	 * empty strings, with flags 1, 0, 0.
	 */
	public Boolean checkMainAddress() {
		EditText fnMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+1);
        EditText lnMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+2);
        EditText comMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+3);
        EditText streetMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+4);
        EditText streetNrMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+5);
        EditText zipMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+6);
        EditText cityMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+7);
        
        String fnMainAddresstxt = String.valueOf(fnMainAddress.getText());
        fnMainAddresstxt = fnMainAddresstxt.trim();
        String lnMainAddresstxt = String.valueOf(lnMainAddress.getText());
        lnMainAddresstxt = lnMainAddresstxt.trim();
        String comMainAddresstxt = String.valueOf(comMainAddress.getText());
        comMainAddresstxt = comMainAddresstxt.trim();
        String streetMainAddresstxt = String.valueOf(streetMainAddress.getText());
        streetMainAddresstxt = streetMainAddresstxt.trim();
        String streetNrMainAddresstxt = String.valueOf(streetNrMainAddress.getText());
        streetNrMainAddresstxt = streetNrMainAddresstxt.trim();
        String zipMainAddresstxt = String.valueOf(zipMainAddress.getText());
        zipMainAddresstxt = zipMainAddresstxt.trim();
        String cityMainAddresstxt = String.valueOf(cityMainAddress.getText());
        cityMainAddresstxt = cityMainAddresstxt.trim();
        
        if(fnMainAddresstxt.equalsIgnoreCase("") || lnMainAddresstxt.equalsIgnoreCase("") ||
				streetMainAddresstxt.equalsIgnoreCase("") || streetNrMainAddresstxt.equalsIgnoreCase("") ||
				zipMainAddresstxt.equalsIgnoreCase("") || cityMainAddresstxt.equalsIgnoreCase("")) {
    			new AlertDialog.Builder(this).setMessage(R.string.error_empty_fields)
					 .setNeutralButton(R.string.error_ok, null).show();
    			return false;
    	} else if(zipMainAddresstxt.length() != 5) {
    		new AlertDialog.Builder(this).setMessage(R.string.error_valid_zip)
					.setNeutralButton(R.string.error_ok, null).show();
			return false;
    	} else {		
    		
    		DAOLayer.deleteMainOrOtherAddress("isMainAddress");
    		DAOLayer.createAddress(fnMainAddresstxt, lnMainAddresstxt, "", "", comMainAddresstxt, 
    				streetMainAddresstxt, streetNrMainAddresstxt, 
    				zipMainAddresstxt, cityMainAddresstxt, "", "", 1, 0, 0);
    	}
    	
		return true;
	}
	
	/**
	 * Deletes all stored further addresses, then validates and saves blocks 1 to mIDCounter in
	 * order, with flags 0, 1, 0. At the first invalid block it shows a dialog and returns false.
	 * Blocks before it in this pass are already saved, and the rest are not.
	 */
	public Boolean checkOtherAddress() {
		DAOLayer.deleteMainOrOtherAddress("isOtherAddress");
		
    	for(int i=1; i<=mIDCounter; i++) {
    		EditText fnOtherAddress = (EditText)findViewById(i*ID_COUNTER+1);
            EditText lnOtherAddress = (EditText)findViewById(i*ID_COUNTER+2);
            EditText comOtherAddress = (EditText)findViewById(i*ID_COUNTER+3);
            EditText streetOtherAddress = (EditText)findViewById(i*ID_COUNTER+4);
            EditText streetNrOtherAddress = (EditText)findViewById(i*ID_COUNTER+5);
            EditText zipOtherAddress = (EditText)findViewById(i*ID_COUNTER+6);
            EditText cityOtherAddress = (EditText)findViewById(i*ID_COUNTER+7);
            
            String fnOtherAddresstxt = String.valueOf(fnOtherAddress.getText());
            fnOtherAddresstxt = fnOtherAddresstxt.trim();
            String lnOtherAddresstxt = String.valueOf(lnOtherAddress.getText());
            lnOtherAddresstxt = lnOtherAddresstxt.trim();
            String comOtherAddresstxt = String.valueOf(comOtherAddress.getText());
            comOtherAddresstxt = comOtherAddresstxt.trim();
            String streetOtherAddresstxt = String.valueOf(streetOtherAddress.getText());
            streetOtherAddresstxt = streetOtherAddresstxt.trim();
            String streetNrOtherAddresstxt = String.valueOf(streetNrOtherAddress.getText());
            streetNrOtherAddresstxt = streetNrOtherAddresstxt.trim();
            String zipOtherAddresstxt = String.valueOf(zipOtherAddress.getText());
            zipOtherAddresstxt = zipOtherAddresstxt.trim();
            String cityOtherAddresstxt = String.valueOf(cityOtherAddress.getText());
            cityOtherAddresstxt = cityOtherAddresstxt.trim();
            
    		if(fnOtherAddresstxt.equalsIgnoreCase("") || lnOtherAddresstxt.equalsIgnoreCase("") ||
    			streetOtherAddresstxt.equalsIgnoreCase("") || streetNrOtherAddresstxt.equalsIgnoreCase("") ||
    			zipOtherAddresstxt.equalsIgnoreCase("") || cityOtherAddresstxt.equalsIgnoreCase("")) {
    			   new AlertDialog.Builder(this).setMessage(R.string.error_empty_fields)
    				.setNeutralButton(R.string.error_ok, null).show();
    			   return false;
    		} else if(zipOtherAddresstxt.length() != 5) {
    			new AlertDialog.Builder(this).setMessage(R.string.error_valid_zip)
					.setNeutralButton(R.string.error_ok, null).show();
    			return false;
    		} else {
    			DAOLayer.createAddress(fnOtherAddresstxt, lnOtherAddresstxt, "", "", comOtherAddresstxt, 
    					streetOtherAddresstxt, streetNrOtherAddresstxt, 
    					zipOtherAddresstxt, cityOtherAddresstxt, "", "", 0, 1, 0);
    		}
    	}
    	
		return true;
	}
	
	/* Funktion EMail validieren */
	public boolean validEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;return pattern.matcher(email).matches();
	}
	
	/* Funktion checkt ob Text Zahlen und SpezialZeichen enthaelt! */
	public void checkForNumbersAndSpecelChars(String str[]) {
		for(int i=0; i < str.length; i++) {
			if(str[i].matches(".*\\d.*")) {
				new AlertDialog.Builder(this).setMessage(R.string.error_no_numbers)
				.setNeutralButton(R.string.error_ok, null).show();
				break;
			} else if(str[i].matches(".*\\W.*")) { 
				new AlertDialog.Builder(this).setMessage(R.string.error_no_special_chars)
				.setNeutralButton(R.string.error_ok, null).show();
				break;
			}
		}
	}
	
	/**
	 * Handles back in priority order: close an open sliding menu, else dismiss a showing popup,
	 * else save and leave. So the first press only closes an overlay.
	 */
	@Override
	public void onBackPressed() {
		if(mMenuHelper.getmMenu().isMenuShowing()) {mMenuHelper.getmMenu().showContent();}
		else if(mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
			mMenuHelper.getmPopupWindow().dismiss();
        } else {
        	// Saves without validation so partial input survives leaving the step. The delivery
        	// and further addresses are saved only when their toggles show the section is open.
        	saveMainPaymentAddressByClick();
        	if(mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text))) {
        		saveMainAddressByBackClick();
        	}
        	if(mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text))) {
        		saveOtherAddressByBackClick();
        	}
        	super.onBackPressed();
        }
	}
	
	/**
	 * Reads and trims the payment fields exactly as checkMainPaymentAddress does, but saves them
	 * unchecked, so empty or invalid values are stored as typed.
	 */
	public void saveMainPaymentAddressByClick() {
		mFirstnametxt = String.valueOf(mFirstname.getText());
    	mFirstnametxt = mFirstnametxt.trim();
    	mLastnametxt = String.valueOf(mLastname.getText());
    	mLastnametxt = mLastnametxt.trim();
    	mCompanytxt = String.valueOf(mCompany.getText());
    	mCompanytxt = mCompanytxt.trim();
    	mStreettxt = String.valueOf(mStreet.getText());
    	mStreettxt = mStreettxt.trim();
    	mStreetNumbertxt = String.valueOf(mStreetNumber.getText());
    	mStreetNumbertxt = mStreetNumbertxt.trim();
    	mZiptxt = String.valueOf(mZip.getText());
    	mZiptxt = mZiptxt.trim();
    	mCitytxt = String.valueOf(mCity.getText());
    	mCitytxt = mCitytxt.trim();
    	mTelNumbertxt = String.valueOf(mTelNumber.getText());
    	mTelNumbertxt = mTelNumbertxt.trim();
    	mMailtxt = String.valueOf(mMail.getText());
    	mMailtxt = mMailtxt.trim();
    	
    	if(mTitle != null) {
    		mTitletxt = mTitle.getSelectedItem().toString();   
    		if(mTitle.getSelectedItemPosition() < 1) {mTitletxt = "";}
		}
		if(mSalutation != null && mMale != null && mFemale != null) {
			if(mMale.isChecked()) {mSalutationtxt = getString(R.string.basket_mr);}
			if(mFemale.isChecked()) {mSalutationtxt = getString(R.string.basket_mrs);}
		}
		
		DAOLayer.createMainPaymentAddress(mFirstnametxt, mLastnametxt, mSalutationtxt, mTitletxt, 
				mCompanytxt, mStreettxt, mStreetNumbertxt, 
				mZiptxt, mCitytxt, mTelNumbertxt, mMailtxt);
	}
	
	/**
	 * Replaces the stored delivery entry with the contents of ids 1001 to 1007, with no checks,
	 * using the same empty strings and flags as checkMainAddress.
	 */
	public void saveMainAddressByBackClick() {
		DAOLayer.deleteMainOrOtherAddress("isMainAddress");
		
		EditText fnMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+1);
        EditText lnMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+2);
        EditText comMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+3);
        EditText streetMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+4);
        EditText streetNrMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+5);
        EditText zipMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+6);
        EditText cityMainAddress = (EditText)findViewById(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+7);
        
        String fnMainAddresstxt = String.valueOf(fnMainAddress.getText());
        fnMainAddresstxt = fnMainAddresstxt.trim();
        String lnMainAddresstxt = String.valueOf(lnMainAddress.getText());
        lnMainAddresstxt = lnMainAddresstxt.trim();
        String comMainAddresstxt = String.valueOf(comMainAddress.getText());
        comMainAddresstxt = comMainAddresstxt.trim();
        String streetMainAddresstxt = String.valueOf(streetMainAddress.getText());
        streetMainAddresstxt = streetMainAddresstxt.trim();
        String streetNrMainAddresstxt = String.valueOf(streetNrMainAddress.getText());
        streetNrMainAddresstxt = streetNrMainAddresstxt.trim();
        String zipMainAddresstxt = String.valueOf(zipMainAddress.getText());
        zipMainAddresstxt = zipMainAddresstxt.trim();
        String cityMainAddresstxt = String.valueOf(cityMainAddress.getText());
        cityMainAddresstxt = cityMainAddresstxt.trim();
        
        DAOLayer.createAddress(fnMainAddresstxt, lnMainAddresstxt, "", "", comMainAddresstxt, 
				streetMainAddresstxt, streetNrMainAddresstxt, 
				zipMainAddresstxt, cityMainAddresstxt, "", "", 1, 0, 0);
	}
	
	/**
	 * Saves every block from 1 to mIDCounter without checks, including empty fields, after
	 * clearing the stored further addresses.
	 */
	public void saveOtherAddressByBackClick() {
		DAOLayer.deleteMainOrOtherAddress("isOtherAddress");
		
    	for(int i=1; i<=mIDCounter; i++) {
    		EditText fnOtherAddress = (EditText)findViewById(i*ID_COUNTER+1);
            EditText lnOtherAddress = (EditText)findViewById(i*ID_COUNTER+2);
            EditText comOtherAddress = (EditText)findViewById(i*ID_COUNTER+3);
            EditText streetOtherAddress = (EditText)findViewById(i*ID_COUNTER+4);
            EditText streetNrOtherAddress = (EditText)findViewById(i*ID_COUNTER+5);
            EditText zipOtherAddress = (EditText)findViewById(i*ID_COUNTER+6);
            EditText cityOtherAddress = (EditText)findViewById(i*ID_COUNTER+7);
            
            String fnOtherAddresstxt = String.valueOf(fnOtherAddress.getText());
            fnOtherAddresstxt = fnOtherAddresstxt.trim();
            String lnOtherAddresstxt = String.valueOf(lnOtherAddress.getText());
            lnOtherAddresstxt = lnOtherAddresstxt.trim();
            String comOtherAddresstxt = String.valueOf(comOtherAddress.getText());
            comOtherAddresstxt = comOtherAddresstxt.trim();
            String streetOtherAddresstxt = String.valueOf(streetOtherAddress.getText());
            streetOtherAddresstxt = streetOtherAddresstxt.trim();
            String streetNrOtherAddresstxt = String.valueOf(streetNrOtherAddress.getText());
            streetNrOtherAddresstxt = streetNrOtherAddresstxt.trim();
            String zipOtherAddresstxt = String.valueOf(zipOtherAddress.getText());
            zipOtherAddresstxt = zipOtherAddresstxt.trim();
            String cityOtherAddresstxt = String.valueOf(cityOtherAddress.getText());
            cityOtherAddresstxt = cityOtherAddresstxt.trim();
            
            DAOLayer.createAddress(fnOtherAddresstxt, lnOtherAddresstxt, "", "", comOtherAddresstxt, 
					streetOtherAddresstxt, streetNrOtherAddresstxt, 
					zipOtherAddresstxt, cityOtherAddresstxt, "", "", 0, 1, 0);
    	}
	}
	
	/**
	 * Rebuilds the open sections from stored data. The delivery block is inflated and renamed
	 * exactly as its toggle would do it and then filled in. Further addresses are rebuilt block by
	 * block, nesting each one like onAddAddressClick.
	 */
	public void checkIfMainAndOtherAddressSaved() {
		/* Gespeicherte Lieferadresse eintragen */
		Map<String, String> mainAddressMap = DAOLayer.getMainAddressMap();
		
		// The delivery block is restored only when a stored delivery map exists and is not empty.
		// Its add link, separator and title are hidden, just as when the toggle opens it.
		if(mainAddressMap != null && !mainAddressMap.isEmpty()) {
			
			/* 1. Feld einblenden */
        	LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
	        otherMainAddressLayout.removeAllViews();
	        LayoutInflater inflater = getLayoutInflater();
	        otherMainAddressLayout.addView(inflater.inflate(R.layout.other_address,null));
	        
	        /* Namen ändern!!! */
			EditText fnMainAddress = (EditText)findViewById(R.id.firstname);
	        EditText lnMainAddress = (EditText)findViewById(R.id.lastname);
	        EditText comMainAddress = (EditText)findViewById(R.id.company);
	        EditText streetMainAddress = (EditText)findViewById(R.id.street);
	        EditText streetNrMainAddress = (EditText)findViewById(R.id.street_nr);
	        EditText zipMainAddress = (EditText)findViewById(R.id.zip);
	        EditText cityMainAddress = (EditText)findViewById(R.id.city);
	
	        fnMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+1);
	        fnMainAddress.setText(mainAddressMap.get("firstname"));
	        lnMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+2);
	        lnMainAddress.setText(mainAddressMap.get("lastname"));
	        comMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+3);
	        comMainAddress.setText(mainAddressMap.get("company"));
	        streetMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+4);
	        streetMainAddress.setText(mainAddressMap.get("street"));
	        streetNrMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+5);
	        streetNrMainAddress.setText(mainAddressMap.get("streetNumber"));
	        zipMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+6);
	        zipMainAddress.setText(mainAddressMap.get("zip"));
	        cityMainAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+7);
	        cityMainAddress.setText(mainAddressMap.get("city"));
			
			/* 2. Text Loeschen unter 1. Feld einblenden (aus) */
			TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
			oaDeleteAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS);
			oaDeleteAddress.setVisibility(View.GONE);
			
			/* 3. Text Hinzufuegen unter 1. Feld aktuell (aus) */
			TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
			oaAddAddress.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+8);
			oaAddAddress.setVisibility(View.GONE);
			
			/* more_other_address_field (leer) */
			LinearLayout addAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
			addAddressLayout.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+9);
			addAddressLayout.removeAllViews();					
							
			/* separator (aus) */
			View separator = findViewById(R.id.separator);
			separator.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+10);
			separator.setVisibility(View.GONE);
	        
			/* add_new_address_title (aus) */
			TextView addNewAddressTitle  = (TextView) findViewById(R.id.add_new_address_title);
			addNewAddressTitle.setId(mIDCounterMainAddress*ID_COUNTER_MAIN_ADDRESS+11);	
			addNewAddressTitle.setVisibility(View.GONE);
			
			// Setting the delete text marks the delivery section as open, so forward validates it
			// and back saves it.
			mOtherMainAddressText.setText(getString(R.string.basket_other_transport_delete_text));
		}
		
		/* Gespeicherte weitere Adressen eintragen */
		if(DAOLayer.getTotalAmount() > 1) {
			Map<Integer, Map<String, String>> otherAddressMap = DAOLayer.getOtherAddressMap();
			
			if(otherAddressMap != null && !otherAddressMap.isEmpty()) {
				
				// totalFields is the smaller of the stored count and total amount minus 1. With a
				// total of 3 and 4 stored it shows 2 blocks, and with 1 stored it shows 1.
				int totalFields = 0;
				if((DAOLayer.getTotalAmount()-1) >= otherAddressMap.size()) {totalFields = otherAddressMap.size();}
				else {totalFields = DAOLayer.getTotalAmount()-1;}
				
				for(int i=1; i<=totalFields; i++) {
					// Block 1 is inflated into the fixed other_address_field. Each later block
					// goes into the previous block's container at (i-1)*10000+9, so the blocks
					// nest in order.
					if(i==1) {
						/* 1. Feld einblenden */
						LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
						otherAddressLayout.removeAllViews();
						LayoutInflater inflater = getLayoutInflater();
						otherAddressLayout.addView(inflater.inflate(R.layout.other_address,null));
						
						/* Namen ändern!!! */
						EditText fnOA = (EditText)findViewById(R.id.firstname);
						EditText lnOA = (EditText)findViewById(R.id.lastname);
						EditText comOA = (EditText)findViewById(R.id.company);
						EditText streetOA = (EditText)findViewById(R.id.street);
						EditText streetNrOA = (EditText)findViewById(R.id.street_nr);
						EditText zipOA = (EditText)findViewById(R.id.zip);
						EditText cityOA = (EditText)findViewById(R.id.city);
				
						fnOA.setId(i*ID_COUNTER+1);
						// The stored map is read with keys 1 to totalFields, matching the block
						// index.
						fnOA.setText(otherAddressMap.get(i).get("firstname"));
						lnOA.setId(i*ID_COUNTER+2);
						lnOA.setText(otherAddressMap.get(i).get("lastname"));
						comOA.setId(i*ID_COUNTER+3);
						comOA.setText(otherAddressMap.get(i).get("company"));
						streetOA.setId(i*ID_COUNTER+4);
						streetOA.setText(otherAddressMap.get(i).get("street"));
						streetNrOA.setId(i*ID_COUNTER+5);
						streetNrOA.setText(otherAddressMap.get(i).get("streetNumber"));
						zipOA.setId(i*ID_COUNTER+6);
						zipOA.setText(otherAddressMap.get(i).get("zip"));
						cityOA.setId(i*ID_COUNTER+7);
						cityOA.setText(otherAddressMap.get(i).get("city"));
						
						/* 2. Text Loeschen unter 1. Feld einblenden (aus) */
						TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
						oaDeleteAddress.setId(i*ID_COUNTER);
						oaDeleteAddress.setVisibility(View.GONE);
						
						/* 3. Text Hinzufuegen unter 1. Feld aktuell (ein), bis alle Objekte angezeigt wurden */
						TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
						oaAddAddress.setId(i*ID_COUNTER+8);
						if(DAOLayer.getTotalAmount() > i+1) {
							oaAddAddress.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) { onAddAddressClick(); }});
						} else {
							/* 3. Text Hinzufuegen unter 1. Feld aktuell (aus) da alle Objekte angezeigt wurden */
							oaAddAddress.setVisibility(View.GONE);
						}
						
						/* more_other_address_field (leer) */
						LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
						addOtherAddressLayout.setId(i*ID_COUNTER+9);
						addOtherAddressLayout.removeAllViews();					
										
						/* separator (aus) */
						View separator = findViewById(R.id.separator);
						separator.setId(i*ID_COUNTER+10);
						separator.setVisibility(View.GONE);
				        
						/* add_new_address_title (halten) */
						TextView addNewAddressTitle  = (TextView) findViewById(R.id.add_new_address_title);
						addNewAddressTitle.setId(i*ID_COUNTER+11);	
			
						mOtherAddressText.setText(getString(R.string.basket_other_address_delete_text));
					} else {
						/* more_other_address_field (befuellen) */
						LinearLayout addOtherAddressLayoutOld = (LinearLayout) findViewById((i-1)*ID_COUNTER+9);
						addOtherAddressLayoutOld.removeAllViews();
						LayoutInflater inflaterOld = getLayoutInflater();
						addOtherAddressLayoutOld.addView(inflaterOld.inflate(R.layout.other_address,null));
						
						/* 2. Text Loeschen unter 1. Feld aus */
						TextView oaDeleteAddressOld  = (TextView) findViewById((i-1)*ID_COUNTER);
						oaDeleteAddressOld.setVisibility(View.GONE);
						
						/* 3. Text Hinzufuegen unter 1. Feld aus */
						TextView oaAddAddressOld  = (TextView) findViewById((i-1)*ID_COUNTER+8);
						oaAddAddressOld.setVisibility(View.GONE);
						
						/* more_other_address_field (leer) */
						LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
						addOtherAddressLayout.setId(i*ID_COUNTER+9);
						addOtherAddressLayout.removeAllViews();
						
						
						/* Namen ändern!!! */
						EditText fnOA = (EditText)findViewById(R.id.firstname);
						EditText lnOA = (EditText)findViewById(R.id.lastname);
						EditText comOA = (EditText)findViewById(R.id.company);
						EditText streetOA = (EditText)findViewById(R.id.street);
						EditText streetNrOA = (EditText)findViewById(R.id.street_nr);
						EditText zipOA = (EditText)findViewById(R.id.zip);
						EditText cityOA = (EditText)findViewById(R.id.city);
				
						fnOA.setId(i*ID_COUNTER+1);
						fnOA.setText(otherAddressMap.get(i).get("firstname"));
						lnOA.setId(i*ID_COUNTER+2);
						lnOA.setText(otherAddressMap.get(i).get("lastname"));
						comOA.setId(i*ID_COUNTER+3);
						comOA.setText(otherAddressMap.get(i).get("company"));
						streetOA.setId(i*ID_COUNTER+4);
						streetOA.setText(otherAddressMap.get(i).get("street"));
						streetNrOA.setId(i*ID_COUNTER+5);
						streetNrOA.setText(otherAddressMap.get(i).get("streetNumber"));
						zipOA.setId(i*ID_COUNTER+6);
						zipOA.setText(otherAddressMap.get(i).get("zip"));
						cityOA.setId(i*ID_COUNTER+7);
						cityOA.setText(otherAddressMap.get(i).get("city"));
						
						/* 2. Text Loeschen unter 1. Feld ein */
						TextView oaDeleteAddress  = (TextView) findViewById(R.id.other_address_delete_more_address_text);
						oaDeleteAddress.setId(i*ID_COUNTER);
						oaDeleteAddress.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) { onDeleteAddressClick(); }});
						
						/* 3. Text Hinzufuegen unter 1. Feld, bis alle Objekte angezeigt wurden */
						TextView oaAddAddress  = (TextView) findViewById(R.id.other_address_add_more_address_text);
						oaAddAddress.setId(i*ID_COUNTER+8);
						if(DAOLayer.getTotalAmount() > i+1) {
							oaAddAddress.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) { onAddAddressClick(); }});
						} else { oaAddAddress.setVisibility(View.GONE); }
						
						/* separator (halten) */
						View separator = findViewById(R.id.separator);
						separator.setId(i*ID_COUNTER+10);
					}
		        }
				// The counter is set to the number of restored blocks, so validation, saving and
				// later adds continue from the last one.
				mIDCounter = totalFields;
			}
		} else {
			// Clears stored further addresses and resets the counter, so the hidden section holds
			// nothing a later save could pick up.
			DAOLayer.deleteMainOrOtherAddress("isOtherAddress");
			mIDCounter = 1;
		}
	}
	
	/**
	 * Unchecks both salutation buttons, then checks the clicked button found by its id, so exactly
	 * one of the two ends up checked.
	 */
	public void onClickGenterRB(View v) {
		mMale.setChecked(false);
		mFemale.setChecked(false);
	    ((RadioButton) findViewById(v.getId())).setChecked(true);
	}
	
	/* Tastatur beim Fortsetzen ausblenden */
    @Override
    protected void onResume(){
        // Asks again for the soft keyboard to stay hidden each time the screen returns to the
        // foreground.
        super.onResume();
        try{
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception ex) {
        	Log.e("BasketSecondStep", "Failed by InputMethodManager: "+ex);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Sets the context of the instance from Helper.getInstance back to this activity, then lets
	 * getMenuSiteWhitelabel handle the item id. Its return value becomes the result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		mHelper.setContext(this);
		return mHelper.getMenuSiteWhitelabel(this, id);
	}
	
}
