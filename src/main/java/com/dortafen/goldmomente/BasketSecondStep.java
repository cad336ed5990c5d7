/*
 * Shows the second basket step as a form for a main payment address, plus an optional alternate
 * main address and an optional list of other addresses, and stores all of them through DAOLayer.
 * onCreate fills the form from stored data, and checkIfMainAndOtherAddressSaved rebuilds any saved
 * optional blocks. Each block is an inflated copy of one shared layout whose views are given
 * computed numeric ids right after inflation, so the next copy can again be found by resource id.
 * The forward button runs checkMainPaymentAddress, checkMainAddress and checkOtherAddress in that
 * order, each writing to DAOLayer as it passes, before starting BasketThirdStep. Back saves the
 * same data without validation. mIDCounter, mIDCounterMainAddress and the text of the two toggle
 * labels are the shared state these methods read to know which blocks exist.
 */
package com.dortafen.goldmomente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Step 2 of basket view.
 */
@SuppressLint("InflateParams")
public class BasketSecondStep extends Activity {

    /**
     * Other-address blocks get ids equal to the block number times this value plus an offset from
     * 0 to 11, so block 1 uses 10000 to 10011 and block 2 uses 20000 to 20011. Any change must
     * keep these ranges apart from each other and from the alternate main-address ids.
     */
    private static final int ID_COUNTER = 10000;
    /**
     * Multiplier for the single alternate main-address block. With mIDCounterMainAddress at 1 its
     * views get ids 1000 to 1011, which stay below the 10000 where other-address ids start.
     */
    private static final int ID_COUNTER_MAIN_ADDRESS = 1000;

    /**
     * Shared Helper singleton that supplies bitmaps, typefaces, theme colors and menu navigation.
     * Its context is pointed at this activity before it is used.
     */
    private Helper mHelper;

    /**
     * Owns the sliding menu and a popup window. The forward and back handlers close these before
     * doing their own work.
     */
    private SlidingMenuHelper mMenuHelper;

    /**
     * Main payment address inputs. They are read with validation on forward and without validation
     * on back.
     */
    private EditText mMail;
    private EditText mFirstname;
    private EditText mLastname;
    private EditText mCompany;
    private EditText mStreet;
    private EditText mStreetNumber;
    private EditText mZip;
    private EditText mCity;
    private EditText mTelNumber;

    /**
     * The real salutation radio buttons. Their checked state decides which localized salutation
     * string is stored.
     */
    private RadioButton mMale;
    private RadioButton mFemale;

    /**
     * Icon-font text views drawn as the radio circles. Their glyph and color are kept in step with
     * mMale and mFemale by hand in onCreate and onClickGenterRB.
     */
    private TextView mMaleTW;
    private TextView mFemaleTW;

    /**
     * Title dropdown. Selected position 0 is treated as no title and stored as an empty string.
     */
    private Spinner mTitle;

    /**
     * Trimmed copies of the form text, refilled on every check or save just before they are passed
     * to DAOLayer.createMainPaymentAddress.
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
     * Stays empty while the spinner is at position 0.
     */
    private String mTitletxt = "";
    /**
     * Keeps its previous value when neither radio button is checked, so on a fresh form it is
     * stored empty.
     */
    private String mSalutationtxt = "";

    /**
     * Only tested for null before the salutation is read; the checked state comes from mMale and
     * mFemale.
     */
    private RadioGroup mSalutation;

    /**
     * Container of the other-address section. It is visible only when DAOLayer's total amount is
     * above 1.
     */
    private View mOtherAddressView;

    /**
     * These two labels also act as state flags. When a label's text equals its delete string, the
     * matching block is open, so forward validates it and back saves it.
     */
    private TextView mOtherMainAddressText;
    private TextView mOtherAddressText;

    /**
     * Number of other-address blocks currently on screen, starting at 1. It drives every id lookup
     * and the loops that read each block, and it is reset to 1 when the section is closed or when
     * the total amount allows no other addresses.
     */
    private int mIDCounter = 1;
    /**
     * Only ever set to 1, so the alternate main-address views always take ids 1000 to 1011.
     */
    private int mIDCounterMainAddress = 1;

    // Map with address data for logged in user.
    private Map<String, String> mAddressMap = new LinkedHashMap<String, String>();

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket_step2);

        // Create helper object.
        mHelper = Helper.getInstance();
        // The singleton keeps one context, so it is pointed at this activity before any bitmap or
        // typeface call.
        mHelper.setContext(this);

        // Create Sliding Menu
        mMenuHelper = new SlidingMenuHelper(this, this);

        // Set background.
        LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
        // Background and logo are read as bitmaps from the android subfolder of the Helper's zip
        // folder path and wrapped in drawables using this activity's resources.
        Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
        backgroundImage.setBackground(new BitmapDrawable(this.getResources(), backgroundBM));

        // Set logo.
        ImageView logoImage = (ImageView) findViewById(R.id.logo);
        Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "logo.png");
        logoImage.setImageDrawable(new BitmapDrawable(this.getResources(), logoBM));

        // Define elements of main payment adress
        mMail = (EditText) findViewById(R.id.basket_mail);
        mFirstname = (EditText) findViewById(R.id.basket_firstname);
        mLastname = (EditText) findViewById(R.id.basket_lastname);
        mCompany = (EditText) findViewById(R.id.basket_company);
        mStreet = (EditText) findViewById(R.id.basket_street);
        mStreetNumber = (EditText) findViewById(R.id.basket_street_nr);
        mZip = (EditText) findViewById(R.id.basket_zip);
        mCity = (EditText) findViewById(R.id.basket_city);
        mTelNumber = (EditText) findViewById(R.id.basket_tel_number);

        // Define headlines.
        mOtherMainAddressText = (TextView) findViewById(R.id.basket_other_main_transport_text);
        mOtherAddressText = (TextView) findViewById(R.id.basket_other_adress_text);

        // Define elements for Salutation.
        mSalutation = (RadioGroup) findViewById(R.id.basket_salutation);
        mMale = (RadioButton) findViewById(R.id.basket_radioMale);
        mFemale = (RadioButton) findViewById(R.id.basket_radioFemale);

        // Define elements to simulate a radio button
        mMaleTW = (TextView) findViewById(R.id.unchecked_radioMale_btn);
        mFemaleTW = (TextView) findViewById(R.id.unchecked_radioFemale_btn);

        // Define the element for the title.
        mTitle = (Spinner) findViewById(R.id.basket_spinner_title);

        // Define other address view.
        mOtherAddressView = findViewById(R.id.basket_other_adress_view);

        // Set title icon "circle".
        mMaleTW.setTypeface(mHelper.getTypefaceIcon(this));
        mFemaleTW.setTypeface(mHelper.getTypefaceIcon(this));

        // Check wheter it is possible to enter other address.
        if (DAOLayer.getTotalAmount() > 1) {
            // The other-address section appears only when the total amount is above 1. For
            // example, a total of 1 hides it and a total of 2 shows it.
            mOtherAddressView.setVisibility(View.VISIBLE);
            mOtherAddressText.setVisibility(View.VISIBLE);
        } else {
            mOtherAddressView.setVisibility(View.GONE);
            mOtherAddressText.setVisibility(View.GONE);
        }

        // If the user was logged in set all data he entered.
        mAddressMap = DAOLayer.getMainPaymentAddressMap();

        // A null or empty map leaves the form blank, so no salutation is checked and the title
        // stays at its default.
        if (mAddressMap != null && !mAddressMap.isEmpty()) {

            mMail.setText(mAddressMap.get("email"));
            mFirstname.setText(mAddressMap.get("firstname"));
            mLastname.setText(mAddressMap.get("lastname"));
            mCompany.setText(mAddressMap.get("company"));
            mStreet.setText(mAddressMap.get("street"));
            mStreetNumber.setText(mAddressMap.get("streetNumber"));
            mZip.setText(mAddressMap.get("zip"));
            mCity.setText(mAddressMap.get("city"));
            mTelNumber.setText(mAddressMap.get("phone"));

            // The stored salutation is compared with the localized Mr string, and any other value
            // checks the female button. Both the real buttons and the icon views are set, because
            // the icons do not follow the buttons by themselves.
            if (mAddressMap.get("salutation").equals(getString(R.string.basket_mr))) {
                mMale.setChecked(true);
                mFemale.setChecked(false);
                mMaleTW.setText(R.string.icon_checked);
                mFemaleTW.setText(R.string.icon_unchecked);

                // The checked icon takes the headline color and the unchecked one the font color.
                // The same rule is applied again further down and in onClickGenterRB.
                Map<String, String> colorMap = mHelper.getColor();
                if (colorMap != null && !colorMap.isEmpty()) {
                    mMaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
                    mFemaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
                }
            } else {
                mFemale.setChecked(true);
                mMale.setChecked(false);
                mFemaleTW.setText(R.string.icon_checked);
                mMaleTW.setText(R.string.icon_unchecked);

                Map<String, String> colorMap = mHelper.getColor();
                if (colorMap != null && !colorMap.isEmpty()) {
                    mFemaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
                    mMaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
                }
            }

            // The stored title text is looked up in an adapter built from the same array resource
            // as the spinner entries, which gives the matching spinner index. An empty stored
            // title leaves the spinner at its default selection.
            String titleSetValue = mAddressMap.get("title");
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.basket_title_list, android.R.layout.simple_spinner_item);

            if (!titleSetValue.equals("")) {
                // ArrayAdapter.getPosition returns the index of the first item equal to the stored
                // text.
                int spinnerPostion = adapter.getPosition(titleSetValue);
                mTitle.setSelection(spinnerPostion);
            }
        }

        // Shows the entered data of the other addresses and main address if there are any saved.
        checkIfMainAndOtherAddressSaved();

        // Forward button to BasketThirdStep.
        Button button_forward = (Button) findViewById(R.id.basket_step_2_forward);
        button_forward.setTypeface(mHelper.getTypefaceBold(this));
        // Forward validates in this order: the payment address, then the alternate main address if
        // its block is open, then the other addresses if that section is open. The first failure
        // shows a dialog and keeps the user here. Each check stores its data as soon as it passes.
        button_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An open sliding menu is closed first, so an error dialog or the next screen does
                // not appear behind it.
                if (mMenuHelper.getmMenu().isMenuShowing()) {
                    mMenuHelper.getmMenu().showContent();
                }

                // It checks the entered data of the main address. If it is correct it requests the other addresses and
                // if also correct the new activity will be opened.
                if (checkMainPaymentAddress()) {

                    // The label reads as the delete string only while the alternate block is
                    // inflated, so checkMainAddress is never run against missing views.
                    if (mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text))) {
                        if (checkMainAddress() == false) {
                            return;
                        }
                    }

                    if (mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text))) {
                        if (checkOtherAddress() == false) {
                            return;
                        }
                    }

                    Intent intent = new Intent(BasketSecondStep.this, BasketThirdStep.class);

                    startActivity(intent);
                }
            }
        });

        // Back button.
        Button button_back = (Button) findViewById(R.id.basket_step_2_back);
        button_back.setTypeface(mHelper.getTypefaceBold(this));
        button_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the button saves the form the same way as the
                // system back key.
                BasketSecondStep.this.onBackPressed();
            }
        });

        // Open sliding menu.
        TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
        mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuHelper.getmMenu().showMenu();
            }
        });

        // Other transport address.
        mOtherAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the section inflates one other_address block into the empty field, then
                // renames its views to ids built from mIDCounter. This stops later lookups and the
                // next inflated copy from clashing with it.
                if (mOtherAddressText.getText().equals(getString(R.string.basket_other_address_text))) {
                    LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
                    // Clears the field before the single first block is added.
                    otherAddressLayout.removeAllViews();

                    LayoutInflater inflater = getLayoutInflater();
                    otherAddressLayout.addView(inflater.inflate(R.layout.other_address, null));

                    // These resource-id lookups find the newly inflated copy only because every
                    // earlier copy has already been given a numeric id.
                    EditText fnOtherAddress = (EditText) findViewById(R.id.firstname);
                    EditText lnOtherAddress = (EditText) findViewById(R.id.lastname);
                    EditText comOtherAddress = (EditText) findViewById(R.id.company);
                    EditText streetOtherAddress = (EditText) findViewById(R.id.street);
                    EditText streetNrOtherAddress = (EditText) findViewById(R.id.street_nr);
                    EditText zipOtherAddress = (EditText) findViewById(R.id.zip);
                    EditText cityOtherAddress = (EditText) findViewById(R.id.city);

                    // With mIDCounter at 1 this gives ids 10001 to 10007. checkOtherAddress and
                    // saveOtherAddressByBackClick read the fields back with the same formula.
                    fnOtherAddress.setId(mIDCounter * ID_COUNTER + 1);
                    lnOtherAddress.setId(mIDCounter * ID_COUNTER + 2);
                    comOtherAddress.setId(mIDCounter * ID_COUNTER + 3);
                    streetOtherAddress.setId(mIDCounter * ID_COUNTER + 4);
                    streetNrOtherAddress.setId(mIDCounter * ID_COUNTER + 5);
                    zipOtherAddress.setId(mIDCounter * ID_COUNTER + 6);
                    cityOtherAddress.setId(mIDCounter * ID_COUNTER + 7);

                    // The first block gets no delete link. Blocks are removed one at a time from
                    // the end by onDeleteAddressClick, and the whole section is closed through the
                    // label.
                    TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
                    oaDeleteAddress.setId(mIDCounter * ID_COUNTER);
                    oaDeleteAddress.setVisibility(View.GONE);

                    TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
                    oaAddAddress.setId(mIDCounter * ID_COUNTER + 8);

                    // Another block may be added only while the total amount exceeds the block
                    // count plus one, so at most total minus one blocks exist. For example, a
                    // total of 3 allows a second block because 3 > 2, but the second block gets no
                    // add link because 3 > 3 is false.
                    if (DAOLayer.getTotalAmount() > mIDCounter + 1) {
                        oaAddAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onAddAddressClick();
                            }
                        });
                    } else {
                        oaAddAddress.setVisibility(View.GONE);
                    }

                    // This nested container inside the block is where the next block gets
                    // inflated. Its id ending in 9 is what onAddAddressClick looks up.
                    LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
                    addOtherAddressLayout.setId(mIDCounter * ID_COUNTER + 9);

                    addOtherAddressLayout.removeAllViews();

                    // The separator and title are renamed too, so their resource ids stay free for
                    // the next copy.
                    View separator = findViewById(R.id.separator);
                    separator.setId(mIDCounter * ID_COUNTER + 10);
                    separator.setVisibility(View.GONE);

                    TextView addNewAddressTitle = (TextView) findViewById(R.id.add_new_address_title);
                    addNewAddressTitle.setId(mIDCounter * ID_COUNTER + 11);

                    // Switching the label marks the section as open for the forward and back
                    // handlers.
                    mOtherAddressText.setText(getString(R.string.basket_other_address_delete_text));
                } else if (mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text))) {
                    // Closing empties the field, which drops all nested blocks at once, deletes
                    // the stored other addresses and resets the counter to 1.
                    LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
                    otherAddressLayout.removeAllViews();

                    DAOLayer.deleteMainOrOtherAddress("isOtherAddress");

                    mOtherAddressText.setText(getString(R.string.basket_other_address_text));

                    mIDCounter = 1;
                }
            }
        });

        // Other main transport address.
        mOtherMainAddressText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Uses the same inflate-and-rename pattern as the other-address block, but based
                // on ID_COUNTER_MAIN_ADDRESS. The add, delete, separator and title views are
                // hidden because only one alternate main address exists.
                if (mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_text))) {
                    LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
                    otherMainAddressLayout.removeAllViews();

                    LayoutInflater inflater = getLayoutInflater();
                    otherMainAddressLayout.addView(inflater.inflate(R.layout.other_address, null));

                    EditText fnMainAddress = (EditText) findViewById(R.id.firstname);
                    EditText lnMainAddress = (EditText) findViewById(R.id.lastname);
                    EditText comMainAddress = (EditText) findViewById(R.id.company);
                    EditText streetMainAddress = (EditText) findViewById(R.id.street);
                    EditText streetNrMainAddress = (EditText) findViewById(R.id.street_nr);
                    EditText zipMainAddress = (EditText) findViewById(R.id.zip);
                    EditText cityMainAddress = (EditText) findViewById(R.id.city);

                    // With mIDCounterMainAddress at 1 this yields ids 1001 to 1007, which
                    // checkMainAddress and saveMainAddressByBackClick read back.
                    fnMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 1);
                    lnMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 2);
                    comMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 3);
                    streetMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 4);
                    streetNrMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 5);
                    zipMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 6);
                    cityMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 7);

                    TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
                    oaDeleteAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS);
                    oaDeleteAddress.setVisibility(View.GONE);

                    TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
                    oaAddAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 8);
                    oaAddAddress.setVisibility(View.GONE);

                    // The nested container is renamed and emptied but never filled for this block.
                    LinearLayout addAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
                    addAddressLayout.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 9);

                    addAddressLayout.removeAllViews();

                    View separator = findViewById(R.id.separator);
                    separator.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 10);
                    separator.setVisibility(View.GONE);

                    TextView addNewAddressTitle = (TextView) findViewById(R.id.add_new_address_title);
                    addNewAddressTitle.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 11);
                    addNewAddressTitle.setVisibility(View.GONE);

                    mOtherMainAddressText.setText(getString(R.string.basket_other_transport_delete_text));
                } else if (mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text))) {
                    // Closing removes the block and deletes the stored alternate main address.
                    LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
                    otherMainAddressLayout.removeAllViews();

                    DAOLayer.deleteMainOrOtherAddress("isMainAddress");

                    mOtherMainAddressText.setText(getString(R.string.basket_other_transport_text));
                    mIDCounterMainAddress = 1;
                }
            }
        });

        // Apply colors to elements.
        Map<String, String> colorMap = mHelper.getColor();
        // Theme colors apply only when the Helper returns a non-empty map. Each value goes through
        // Color.parseColor, so the headline, font, submit and cancel entries must be strings it
        // accepts, such as #RRGGBB.
        if (colorMap != null && !colorMap.isEmpty()) {

            // Applied again here because when no stored address existed, neither branch above
            // colored the icons.
            if (mMale.isChecked()) {
                mMaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
            } else {
                mMaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
            }

            if (mFemale.isChecked()) {
                mFemaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
            } else {
                mFemaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
            }

            mMale.setTextColor(Color.parseColor(colorMap.get("font")));
            mFemale.setTextColor(Color.parseColor(colorMap.get("font")));

            mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));

            mOtherAddressView.setBackgroundColor(Color.parseColor(colorMap.get("font")));

            mOtherMainAddressText.setTextColor(Color.parseColor(colorMap.get("headline")));
            mOtherAddressText.setTextColor(Color.parseColor(colorMap.get("headline")));

            TextView title1 = (TextView) findViewById(R.id.basket_title_1);
            TextView title3 = (TextView) findViewById(R.id.basket_title_3);
            TextView salutationTV = (TextView) findViewById(R.id.basket_salutation_tv);
            TextView basketRequired = (TextView) findViewById(R.id.basket_required);

            View seperator1 = findViewById(R.id.seperator1);
            View seperator2 = findViewById(R.id.seperator2);
            seperator1.setBackgroundColor(Color.parseColor(colorMap.get("font")));
            seperator2.setBackgroundColor(Color.parseColor(colorMap.get("font")));

            title1.setTextColor(Color.parseColor(colorMap.get("font")));
            title3.setTextColor(Color.parseColor(colorMap.get("font")));
            salutationTV.setTextColor(Color.parseColor(colorMap.get("font")));
            basketRequired.setTextColor(Color.parseColor(colorMap.get("font")));

            TextView mailTitleTV = (TextView) findViewById(R.id.basket_mail_title_tv);
            TextView paymentAddressTV = (TextView) findViewById(R.id.basket_payment_address_tv);
            TextView title2 = (TextView) findViewById(R.id.basket_title_2);

            mailTitleTV.setTextColor(Color.parseColor(colorMap.get("headline")));
            paymentAddressTV.setTextColor(Color.parseColor(colorMap.get("headline")));
            title2.setTextColor(Color.parseColor(colorMap.get("headline")));

            // The forward and back buttons swap the submit and cancel colors between background
            // and text.
            button_forward.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
            button_forward.setTextColor(Color.parseColor(colorMap.get("cancel")));

            button_back.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
            button_back.setTextColor(Color.parseColor(colorMap.get("submit")));
        }

        // A failure setting the soft input mode is only logged, so the screen still opens.
        try {
            // Hide the Softkeyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Log.e("BasketSecondStep", "Failed by InputMethodManager: " + e);
        }
    }

    /**
     * Capture all data of a new address and create more lines.
     */
    public void onAddAddressClick() {

        // The current last block's nested container was renamed to mIDCounter * 10000 + 9, so the
        // new block is inflated there. For example, with one block this is 10009, and the new copy
        // becomes block 2 with ids 20000 to 20011.
        LinearLayout addOtherAddressLayoutOld = (LinearLayout) findViewById(mIDCounter * ID_COUNTER + 9);

        addOtherAddressLayoutOld.removeAllViews();

        LayoutInflater inflaterOld = getLayoutInflater();
        addOtherAddressLayoutOld.addView(inflaterOld.inflate(R.layout.other_address, null));

        // The previous block's delete and add links are hidden so that only the last block offers
        // them.
        TextView oaDeleteAddressOld = (TextView) findViewById(mIDCounter * ID_COUNTER);
        oaDeleteAddressOld.setVisibility(View.GONE);

        TextView oaAddAddressOld = (TextView) findViewById(mIDCounter * ID_COUNTER + 8);
        oaAddAddressOld.setVisibility(View.GONE);

        // The counter must rise before the new copy's views are renamed, or they would get the
        // previous block's ids.
        mIDCounter++;

        // This resource-id lookup finds the new block's container only because the older container
        // was renamed earlier.
        LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
        addOtherAddressLayout.setId(mIDCounter * ID_COUNTER + 9);

        addOtherAddressLayout.removeAllViews();

        EditText fnOtherAddress = (EditText) findViewById(R.id.firstname);
        EditText lnOtherAddress = (EditText) findViewById(R.id.lastname);
        EditText comOtherAddress = (EditText) findViewById(R.id.company);
        EditText streetOtherAddress = (EditText) findViewById(R.id.street);
        EditText streetNrOtherAddress = (EditText) findViewById(R.id.street_nr);
        EditText zipOtherAddress = (EditText) findViewById(R.id.zip);
        EditText cityOtherAddress = (EditText) findViewById(R.id.city);

        fnOtherAddress.setId(mIDCounter * ID_COUNTER + 1);
        lnOtherAddress.setId(mIDCounter * ID_COUNTER + 2);
        comOtherAddress.setId(mIDCounter * ID_COUNTER + 3);
        streetOtherAddress.setId(mIDCounter * ID_COUNTER + 4);
        streetNrOtherAddress.setId(mIDCounter * ID_COUNTER + 5);
        zipOtherAddress.setId(mIDCounter * ID_COUNTER + 6);
        cityOtherAddress.setId(mIDCounter * ID_COUNTER + 7);

        // Unlike block 1, each added block gets a delete link wired to onDeleteAddressClick.
        TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
        oaDeleteAddress.setId(mIDCounter * ID_COUNTER);

        oaDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteAddressClick();
            }
        });

        TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
        oaAddAddress.setId(mIDCounter * ID_COUNTER + 8);

        // Uses the same limit as the first block, checked against the new count.
        if (DAOLayer.getTotalAmount() > mIDCounter + 1) {
            oaAddAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddAddressClick();
                }
            });
        } else {
            oaAddAddress.setVisibility(View.GONE);
        }

        // The separator is renamed but keeps its inflated visibility, unlike in the first block
        // where it is hidden.
        View separator = findViewById(R.id.separator);
        separator.setId(mIDCounter * ID_COUNTER + 10);
    }

    /**
     * Deletes an entry of an address.
     */
    public void onDeleteAddressClick() {

        // Decrementing first makes mIDCounter point at the previous block, whose nested container
        // holds the last block, so emptying it removes that block. For example, with 3 blocks the
        // counter becomes 2 and container 20009 is cleared.
        mIDCounter--;

        LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(mIDCounter * ID_COUNTER + 9);
        addOtherAddressLayout.removeAllViews();

        // Block 1 never shows a delete link, so the link is shown again only for blocks 2 and
        // above.
        if (mIDCounter > 1) {
            TextView oaDeleteAddressOld = (TextView) findViewById(mIDCounter * ID_COUNTER);
            oaDeleteAddressOld.setVisibility(View.VISIBLE);
        }

        // The add link becomes usable again and keeps the click listener set when that block was
        // built.
        TextView oaAddAddressOld = (TextView) findViewById(mIDCounter * ID_COUNTER + 8);
        oaAddAddressOld.setVisibility(View.VISIBLE);
    }

    /**
     * Check whether the main payment address is correct.
     */
    public Boolean checkMainPaymentAddress() {

        // Each field is read and trimmed into the shared text fields, so input made only of spaces
        // counts as empty.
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

        // Company and telephone are optional, and the other seven fields must be non-empty. The
        // checks run in the order empty, email, zip, and only the first failure is reported.
        if (mFirstnametxt.equalsIgnoreCase("") || mLastnametxt.equalsIgnoreCase("") ||
                mStreettxt.equalsIgnoreCase("") || mStreetNumbertxt.equalsIgnoreCase("") ||
                mZiptxt.equalsIgnoreCase("") || mCitytxt.equalsIgnoreCase("") ||
                mMailtxt.equalsIgnoreCase("")) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_empty_fields)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
            return false;

        } else if (validEmail(mMailtxt) == false) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_valid_email)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
            return false;

        } else if (mZiptxt.length() != 5) {
            // Only the length of the zip is checked: "1234A" passes and "1234" fails.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_valid_zip)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
            return false;

        } else {

            // Selected position 0 stands for no title and is stored as empty.
            if (mTitle != null) {
                mTitletxt = mTitle.getSelectedItem().toString();
                if (mTitle.getSelectedItemPosition() < 1) {
                    mTitletxt = "";
                }
            }
            // If neither button is checked, the previous mSalutationtxt is kept.
            if (mSalutation != null && mMale != null && mFemale != null) {
                if (mMale.isChecked()) {
                    mSalutationtxt = getString(R.string.basket_mr);
                }
                if (mFemale.isChecked()) {
                    mSalutationtxt = getString(R.string.basket_mrs);
                }
            }

            // Stored only when every check has passed. The forward handler moves on right after
            // this write.
            DAOLayer.createMainPaymentAddress(mFirstnametxt, mLastnametxt, mSalutationtxt, mTitletxt,
                    mCompanytxt, mStreettxt, mStreetNumbertxt, mZiptxt, mCitytxt,
                    mTelNumbertxt, mMailtxt);
        }

        return true;
    }

    /**
     * Check whether main address is correct.
     */
    public Boolean checkMainAddress() {

        // The alternate block's fields are found by the numeric ids given when it was inflated,
        // which is why the caller runs this only while that block is open.
        EditText fnMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 1);
        EditText lnMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 2);
        EditText comMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 3);
        EditText streetMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 4);
        EditText streetNrMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 5);
        EditText zipMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 6);
        EditText cityMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 7);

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

        // Company is the only optional field here; this block has no email or phone.
        if (fnMainAddresstxt.equalsIgnoreCase("") || lnMainAddresstxt.equalsIgnoreCase("") ||
                streetMainAddresstxt.equalsIgnoreCase("") || streetNrMainAddresstxt.equalsIgnoreCase("") ||
                zipMainAddresstxt.equalsIgnoreCase("") || cityMainAddresstxt.equalsIgnoreCase("")) {

            // fields are empty
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_empty_fields)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
            return false;

        } else if (zipMainAddresstxt.length() != 5) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_valid_zip)
                    .setNeutralButton(R.string.error_ok, null)
                    .show();
            return false;

        } else {
            // The stored alternate main address is replaced rather than added to: it is deleted
            // and then created. Its trailing arguments are 1, 0, 0, while other addresses use 0,
            // 1, 0.
            DAOLayer.deleteMainOrOtherAddress("isMainAddress");
            DAOLayer.createAddress(fnMainAddresstxt, lnMainAddresstxt, "", "", comMainAddresstxt,
                    streetMainAddresstxt, streetNrMainAddresstxt, zipMainAddresstxt, cityMainAddresstxt,
                    "", "", 1, 0, 0);
        }
        return true;
    }

    /**
     * Check whether the other address is correct.
     */
    public Boolean checkOtherAddress() {

        // All stored other addresses are cleared before the loop, and each valid block is written
        // as soon as it is reached. If block i fails, the method returns with only blocks 1 to i-1
        // stored, and the forward handler stays on this screen.
        DAOLayer.deleteMainOrOtherAddress("isOtherAddress");

        // Blocks 1 to mIDCounter are read with the id formula; for example, block 2's zip field is
        // 20006.
        for (int i = 1; i <= mIDCounter; i++) {

            EditText fnOtherAddress = (EditText) findViewById(i * ID_COUNTER + 1);
            EditText lnOtherAddress = (EditText) findViewById(i * ID_COUNTER + 2);
            EditText comOtherAddress = (EditText) findViewById(i * ID_COUNTER + 3);
            EditText streetOtherAddress = (EditText) findViewById(i * ID_COUNTER + 4);
            EditText streetNrOtherAddress = (EditText) findViewById(i * ID_COUNTER + 5);
            EditText zipOtherAddress = (EditText) findViewById(i * ID_COUNTER + 6);
            EditText cityOtherAddress = (EditText) findViewById(i * ID_COUNTER + 7);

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

            if (fnOtherAddresstxt.equalsIgnoreCase("") || lnOtherAddresstxt.equalsIgnoreCase("") ||
                    streetOtherAddresstxt.equalsIgnoreCase("") || streetNrOtherAddresstxt.equalsIgnoreCase("") ||
                    zipOtherAddresstxt.equalsIgnoreCase("") || cityOtherAddresstxt.equalsIgnoreCase("")) {

                // fields are empty
                new AlertDialog.Builder(this)
                        .setMessage(R.string.error_empty_fields)
                        .setNeutralButton(R.string.error_ok, null)
                        .show();
                return false;

            } else if (zipOtherAddresstxt.length() != 5) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.error_valid_zip)
                        .setNeutralButton(R.string.error_ok, null)
                        .show();
                return false;

            } else {

                DAOLayer.createAddress(fnOtherAddresstxt, lnOtherAddresstxt, "", "", comOtherAddresstxt,
                        streetOtherAddresstxt, streetNrOtherAddresstxt, zipOtherAddresstxt, cityOtherAddresstxt,
                        "", "", 0, 1, 0);
            }
        }

        return true;
    }

    /**
     * Checks whether the given string is a valid e-mail address.
     */
    public boolean validEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Method which checks whether in on of the edit text fields numbers or special chars ar inside.
     */
    public void checkForNumbersAndSpecelChars(String[] texts) {

        // Stops at the first string that has a problem, so at most one dialog appears. A digit is
        // reported before a non-word character in the same string.
        for (int i = 0; i < texts.length; i++) {

            if (texts[i].matches(".*\\d.*")) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.error_no_numbers)
                        .setNeutralButton(R.string.error_ok, null)
                        .show();
                break;
            }

            // \W matches any character outside A-Z, a-z, 0-9 and underscore, so spaces, hyphens
            // and umlauts all trigger it. For example, "Müller" or "Anna Maria" would show the
            // special-character dialog.
            if (texts[i].matches(".*\\W.*")) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.error_no_special_chars)
                        .setNeutralButton(R.string.error_ok, null)
                        .show();
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        // When the menu is shown the first back click forces to hide the menu.
        if (mMenuHelper.getmMenu().isMenuShowing()) {
            mMenuHelper.getmMenu().showContent();
        } else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
            // A showing popup is dismissed, and this back press does nothing else.
            mMenuHelper.getmPopupWindow().dismiss();
        } else {

            // Save all entries without checking them.
            saveMainPaymentAddressByClick();

            // Each optional block is saved only when its label says it is open, because its
            // numerically named views exist only then.
            if (mOtherMainAddressText.getText().equals(getString(R.string.basket_other_transport_delete_text))) {
                saveMainAddressByBackClick();
            }

            if (mOtherAddressText.getText().equals(getString(R.string.basket_other_address_delete_text))) {
                saveOtherAddressByBackClick();
            }

            // The activity is left only after every save, so the stored data reflects the latest
            // input.
            super.onBackPressed();
        }
    }

    /**
     * Saves all entries of the main payment address without checking them.
     */
    public void saveMainPaymentAddressByClick() {

        // Uses the same reading and title and salutation rules as checkMainPaymentAddress but
        // without validation, so empty or malformed values are stored as typed.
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

        if (mTitle != null) {
            mTitletxt = mTitle.getSelectedItem().toString();
            if (mTitle.getSelectedItemPosition() < 1) {
                mTitletxt = "";
            }
        }
        if (mSalutation != null && mMale != null && mFemale != null) {
            if (mMale.isChecked()) {
                mSalutationtxt = getString(R.string.basket_mr);
            }
            if (mFemale.isChecked()) {
                mSalutationtxt = getString(R.string.basket_mrs);
            }
        }

        DAOLayer.createMainPaymentAddress(mFirstnametxt, mLastnametxt, mSalutationtxt, mTitletxt,
                mCompanytxt, mStreettxt, mStreetNumbertxt, mZiptxt, mCitytxt,
                mTelNumbertxt, mMailtxt);
    }

    /**
     * While clicking back it saves all entries of the main address without checking them.
     */
    public void saveMainAddressByBackClick() {
        // Replaces the stored alternate main address with whatever the block holds, including
        // empty fields.
        DAOLayer.deleteMainOrOtherAddress("isMainAddress");

        // Needs the block to be open; onBackPressed checks the label before calling this.
        EditText fnMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 1);
        EditText lnMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 2);
        EditText comMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 3);
        EditText streetMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 4);
        EditText streetNrMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 5);
        EditText zipMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 6);
        EditText cityMainAddress = (EditText) findViewById(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 7);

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
                streetMainAddresstxt, streetNrMainAddresstxt, zipMainAddresstxt, cityMainAddresstxt, "", "", 1, 0, 0);
    }

    /**
     * While clicking back it saves all entries of the other addresses without checking them.
     */
    public void saveOtherAddressByBackClick() {

        // Clears and then writes one record per block, in block order 1 to mIDCounter, with no
        // checks.
        DAOLayer.deleteMainOrOtherAddress("isOtherAddress");

        for (int i = 1; i <= mIDCounter; i++) {

            EditText fnOtherAddress = (EditText) findViewById(i * ID_COUNTER + 1);
            EditText lnOtherAddress = (EditText) findViewById(i * ID_COUNTER + 2);
            EditText comOtherAddress = (EditText) findViewById(i * ID_COUNTER + 3);
            EditText streetOtherAddress = (EditText) findViewById(i * ID_COUNTER + 4);
            EditText streetNrOtherAddress = (EditText) findViewById(i * ID_COUNTER + 5);
            EditText zipOtherAddress = (EditText) findViewById(i * ID_COUNTER + 6);
            EditText cityOtherAddress = (EditText) findViewById(i * ID_COUNTER + 7);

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
                    streetOtherAddresstxt, streetNrOtherAddresstxt, zipOtherAddresstxt, cityOtherAddresstxt,
                    "", "", 0, 1, 0);
        }
    }

    /**
     * If there is already a main or other address saved there will be filled it with the saved data.
     */
    @SuppressLint("InflateParams")
    public void checkIfMainAndOtherAddressSaved() {

        // Check whether there is a main or other address saved. If yes set data on website.

        Map<String, String> mainAddressMap = DAOLayer.getMainAddressMap();

        // When a stored alternate main address exists, its block is built and filled the same way
        // the open click builds it, and the label is switched so forward and back treat the block
        // as open.
        if (mainAddressMap != null && !mainAddressMap.isEmpty()) {

            LinearLayout otherMainAddressLayout = (LinearLayout) findViewById(R.id.other_main_address_field);
            otherMainAddressLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            otherMainAddressLayout.addView(inflater.inflate(R.layout.other_address, null));

            EditText fnMainAddress = (EditText) findViewById(R.id.firstname);
            EditText lnMainAddress = (EditText) findViewById(R.id.lastname);
            EditText comMainAddress = (EditText) findViewById(R.id.company);
            EditText streetMainAddress = (EditText) findViewById(R.id.street);
            EditText streetNrMainAddress = (EditText) findViewById(R.id.street_nr);
            EditText zipMainAddress = (EditText) findViewById(R.id.zip);
            EditText cityMainAddress = (EditText) findViewById(R.id.city);

            // Each id is set right after the lookup and before any further inflation, so the next
            // resource-id lookup finds the next copy.
            fnMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 1);
            fnMainAddress.setText(mainAddressMap.get("firstname"));
            lnMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 2);
            lnMainAddress.setText(mainAddressMap.get("lastname"));
            comMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 3);
            comMainAddress.setText(mainAddressMap.get("company"));
            streetMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 4);
            streetMainAddress.setText(mainAddressMap.get("street"));
            streetNrMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 5);
            streetNrMainAddress.setText(mainAddressMap.get("streetNumber"));
            zipMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 6);
            zipMainAddress.setText(mainAddressMap.get("zip"));
            cityMainAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 7);
            cityMainAddress.setText(mainAddressMap.get("city"));

            TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
            oaDeleteAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS);
            oaDeleteAddress.setVisibility(View.GONE);

            TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
            oaAddAddress.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 8);
            oaAddAddress.setVisibility(View.GONE);

            LinearLayout addAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
            addAddressLayout.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 9);

            addAddressLayout.removeAllViews();

            View separator = findViewById(R.id.separator);
            separator.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 10);
            separator.setVisibility(View.GONE);

            TextView addNewAddressTitle = (TextView) findViewById(R.id.add_new_address_title);
            addNewAddressTitle.setId(mIDCounterMainAddress * ID_COUNTER_MAIN_ADDRESS + 11);
            addNewAddressTitle.setVisibility(View.GONE);

            mOtherMainAddressText.setText(getString(R.string.basket_other_transport_delete_text));
        }

        // Check wheter there are other addresses. If yes set data on website.
        if (DAOLayer.getTotalAmount() > 1) {

            Map<Integer, Map<String, String>> otherAddressMap = DAOLayer.getOtherAddressMap();

            // With no stored other addresses the section stays closed and mIDCounter keeps its
            // value.
            if (otherAddressMap != null && !otherAddressMap.isEmpty()) {

                int checkSum;

                // checkSum is the smaller of the stored count and the total amount minus one. For
                // example, a total of 3 with 5 stored addresses rebuilds 2 blocks, and a total of
                // 6 with 2 stored addresses also rebuilds 2.
                if ((DAOLayer.getTotalAmount() - 1) >= otherAddressMap.size()) {
                    checkSum = otherAddressMap.size();
                } else {
                    checkSum = DAOLayer.getTotalAmount() - 1;
                }

                // otherAddressMap is read with keys 1 to checkSum, matching the block numbers.
                for (int i = 1; i <= checkSum; i++) {

                    // Block 1 goes into the fixed other-address field and mirrors the open click.
                    // Later blocks mirror onAddAddressClick and are inflated into the previous
                    // block's container, found by (i - 1) * 10000 + 9.
                    if (i == 1) {
                        LinearLayout otherAddressLayout = (LinearLayout) findViewById(R.id.other_address_field);
                        otherAddressLayout.removeAllViews();

                        LayoutInflater inflater = getLayoutInflater();
                        otherAddressLayout.addView(inflater.inflate(R.layout.other_address, null));

                        EditText fnOA = (EditText) findViewById(R.id.firstname);
                        EditText lnOA = (EditText) findViewById(R.id.lastname);
                        EditText comOA = (EditText) findViewById(R.id.company);
                        EditText streetOA = (EditText) findViewById(R.id.street);
                        EditText streetNrOA = (EditText) findViewById(R.id.street_nr);
                        EditText zipOA = (EditText) findViewById(R.id.zip);
                        EditText cityOA = (EditText) findViewById(R.id.city);

                        fnOA.setId(i * ID_COUNTER + 1);
                        fnOA.setText(otherAddressMap.get(i).get("firstname"));
                        lnOA.setId(i * ID_COUNTER + 2);
                        lnOA.setText(otherAddressMap.get(i).get("lastname"));
                        comOA.setId(i * ID_COUNTER + 3);
                        comOA.setText(otherAddressMap.get(i).get("company"));
                        streetOA.setId(i * ID_COUNTER + 4);
                        streetOA.setText(otherAddressMap.get(i).get("street"));
                        streetNrOA.setId(i * ID_COUNTER + 5);
                        streetNrOA.setText(otherAddressMap.get(i).get("streetNumber"));
                        zipOA.setId(i * ID_COUNTER + 6);
                        zipOA.setText(otherAddressMap.get(i).get("zip"));
                        cityOA.setId(i * ID_COUNTER + 7);
                        cityOA.setText(otherAddressMap.get(i).get("city"));

                        TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
                        oaDeleteAddress.setId(i * ID_COUNTER);
                        oaDeleteAddress.setVisibility(View.GONE);

                        TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
                        oaAddAddress.setId(i * ID_COUNTER + 8);

                        // The add link is shown only while another block is still allowed after
                        // block i.
                        if (DAOLayer.getTotalAmount() > i + 1) {
                            oaAddAddress.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onAddAddressClick();
                                }
                            });
                        } else {
                            oaAddAddress.setVisibility(View.GONE);
                        }

                        LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
                        addOtherAddressLayout.setId(i * ID_COUNTER + 9);

                        addOtherAddressLayout.removeAllViews();

                        View separator = findViewById(R.id.separator);
                        separator.setId(i * ID_COUNTER + 10);
                        separator.setVisibility(View.GONE);

                        TextView addNewAddressTitle = (TextView) findViewById(R.id.add_new_address_title);
                        addNewAddressTitle.setId(i * ID_COUNTER + 11);

                        // Marks the section as open for forward and back.
                        mOtherAddressText.setText(getString(R.string.basket_other_address_delete_text));
                    } else {
                        // For example, for i = 2 this is container 10009 inside block 1.
                        LinearLayout addOtherAddressLayoutOld = (LinearLayout) findViewById((i - 1) * ID_COUNTER + 9);

                        addOtherAddressLayoutOld.removeAllViews();

                        LayoutInflater inflaterOld = getLayoutInflater();
                        addOtherAddressLayoutOld.addView(inflaterOld.inflate(R.layout.other_address, null));

                        // The previous block's links are hidden so that only the last rebuilt
                        // block shows them.
                        TextView oaDeleteAddressOld = (TextView) findViewById((i - 1) * ID_COUNTER);
                        oaDeleteAddressOld.setVisibility(View.GONE);

                        TextView oaAddAddressOld = (TextView) findViewById((i - 1) * ID_COUNTER + 8);
                        oaAddAddressOld.setVisibility(View.GONE);

                        LinearLayout addOtherAddressLayout = (LinearLayout) findViewById(R.id.more_other_address_field);
                        addOtherAddressLayout.setId(i * ID_COUNTER + 9);

                        addOtherAddressLayout.removeAllViews();

                        EditText fnOA = (EditText) findViewById(R.id.firstname);
                        EditText lnOA = (EditText) findViewById(R.id.lastname);
                        EditText comOA = (EditText) findViewById(R.id.company);
                        EditText streetOA = (EditText) findViewById(R.id.street);
                        EditText streetNrOA = (EditText) findViewById(R.id.street_nr);
                        EditText zipOA = (EditText) findViewById(R.id.zip);
                        EditText cityOA = (EditText) findViewById(R.id.city);

                        fnOA.setId(i * ID_COUNTER + 1);
                        fnOA.setText(otherAddressMap.get(i).get("firstname"));
                        lnOA.setId(i * ID_COUNTER + 2);
                        lnOA.setText(otherAddressMap.get(i).get("lastname"));
                        comOA.setId(i * ID_COUNTER + 3);
                        comOA.setText(otherAddressMap.get(i).get("company"));
                        streetOA.setId(i * ID_COUNTER + 4);
                        streetOA.setText(otherAddressMap.get(i).get("street"));
                        streetNrOA.setId(i * ID_COUNTER + 5);
                        streetNrOA.setText(otherAddressMap.get(i).get("streetNumber"));
                        zipOA.setId(i * ID_COUNTER + 6);
                        zipOA.setText(otherAddressMap.get(i).get("zip"));
                        cityOA.setId(i * ID_COUNTER + 7);
                        cityOA.setText(otherAddressMap.get(i).get("city"));

                        TextView oaDeleteAddress = (TextView) findViewById(R.id.other_address_delete_more_address_text);
                        oaDeleteAddress.setId(i * ID_COUNTER);
                        // Rebuilt blocks after the first get a delete link, as blocks added by
                        // onAddAddressClick do.
                        oaDeleteAddress.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onDeleteAddressClick();
                            }
                        });

                        TextView oaAddAddress = (TextView) findViewById(R.id.other_address_add_more_address_text);
                        oaAddAddress.setId(i * ID_COUNTER + 8);

                        if (DAOLayer.getTotalAmount() > i + 1) {
                            oaAddAddress.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onAddAddressClick();
                                }
                            });
                        } else {
                            oaAddAddress.setVisibility(View.GONE);
                        }

                        View separator = findViewById(R.id.separator);
                        separator.setId(i * ID_COUNTER + 10);
                    }
                }

                // Sets the block count after rebuilding, so later add, delete and save calls
                // continue from the last rebuilt block.
                mIDCounter = checkSum;
            }

        } else {
            // At this point every entry of other addresses will be deleted.
            DAOLayer.deleteMainOrOtherAddress("isOtherAddress");

            // When the total amount allows no other addresses, any stored ones are deleted and the
            // count goes back to 1.
            mIDCounter = 1;
        }
    }

    /**
     * Handles clicks on the salutation radio buttons and updates their icons and colors.
     */
    public void onClickGenterRB(View v) {

        // Both buttons are cleared and the one matching the clicked view is checked, so the
        // clicked button ends up as the only checked one.
        mMale.setChecked(false);
        mFemale.setChecked(false);

        // The id of v is looked up again and cast to RadioButton, so v must carry the id of one of
        // the two salutation buttons.
        RadioButton rb = ((RadioButton) findViewById(v.getId()));
        rb.setChecked(true);

        // Icons and colors follow the checked state: the checked glyph uses the headline color and
        // the unchecked glyph uses the font color.
        if (mMale.isChecked()) {
            mMaleTW.setText(R.string.icon_checked);
            Map<String, String> colorMap = mHelper.getColor();
            if (colorMap != null && !colorMap.isEmpty()) {
                mMaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
            }
        } else {
            mMaleTW.setText(R.string.icon_unchecked);
            Map<String, String> colorMap = mHelper.getColor();
            if (colorMap != null && !colorMap.isEmpty()) {
                mMaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
            }
        }

        if (mFemale.isChecked()) {
            mFemaleTW.setText(R.string.icon_checked);

            Map<String, String> colorMap = mHelper.getColor();
            if (colorMap != null && !colorMap.isEmpty()) {
                mFemaleTW.setTextColor(Color.parseColor(colorMap.get("headline")));
            }
        } else {
            mFemaleTW.setText(R.string.icon_unchecked);

            Map<String, String> colorMap = mHelper.getColor();
            if (colorMap != null && !colorMap.isEmpty()) {
                mFemaleTW.setTextColor(Color.parseColor(colorMap.get("font")));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied again each time the screen resumes, for example when coming back from the third
        // step.
        try {
            // Hide the Softkeyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Log.e("BasketSecondStep", "Failed by InputMethodManager: " + e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The shared Helper may point at another activity by now, so its context is reset before
        // navigating.
        mHelper.setContext(this);

        // Helper chooses the navigation target for the item id and supplies the handled result.
        return mHelper.getMenuSite(this, id);
    }
}
