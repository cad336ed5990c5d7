/*
 * A caller builds the launch intent with Factory.getTokenIntent, starts this activity with
 * REQUEST_CODE and reads the token back through Factory.getResultFrom. onCreate fills the form
 * from Settings and registers the activity with PMManager; requestToken checks the input locally
 * before asking the SDK for a token. The listener callbacks either return the token and finish, or
 * re-enable the button and show the error. Registration is removed in onDestroy.
 */
package com.dortafen.goldmomente.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.PMManager;
import com.belvivio.android.service.PMService;
import com.dortafen.goldmomente.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

/**
 * Card form that turns the entered (or prefilled) card into a payment token through the payment
 * SDK and hands the token back to the caller.
 */
public class BelvivioPaymentActivity extends Activity implements PMGenerateTokenListener {

    /**
     * Callers must start this activity with this request code; getResultFrom ignores any other.
     */
    public static final int REQUEST_CODE = 7281;
    /**
     * Extra keys shared by getTokenIntent, onCreate, requestToken and getResultFrom; each is
     * written and read through the same constant.
     */
    private static final String EXTRA_PARAMS = "pm_params";
    private static final String EXTRA_SETTINGS = "pm_settings";
    private static final String EXTRA_MODE = "pm_mode";
    private static final String EXTRA_KEY = "pm_public_key";
    private static final String EXTRA_TOKEN = "pm_token";

    private Settings mSettings;
    private EditText mName, mNumber, mDate, mCvc;
    private TextView mError;
    private Button mSubmit;

    /**
     * Which card types are accepted and which card data is filled in when the form opens.
     */
    public static class Settings implements Serializable {
        /**
         * Brands here are rejected in requestToken; a new Settings allows every brand, YetUnknown
         * included.
         */
        private final EnumSet<CardTypeParser.CardType> disabledTypes = EnumSet.noneOf(CardTypeParser.CardType.class);
        /**
         * Prefill values read directly by onCreate; the date is shown only when both month and
         * year are set.
         */
        private String holder, number, month, year, cvc;

        public void disableCreditCardType(CardTypeParser.CardType type) {
            disabledTypes.add(type);
        }

        public void enableCreditCardType(CardTypeParser.CardType type) {
            disabledTypes.remove(type);
        }

        public void disableDirectDebit() {
            // The screen offers the card form only, so direct debit is never shown.
        }

        /**
         * @param month two digits, or null
         * @param year last two digits, or null
         */
        public void setCreditCardPredefinedData(String holder, String number, String month, String year, String cvc) {
            this.holder = holder;
            this.number = number;
            this.month = month;
            this.year = year;
            this.cvc = cvc;
        }
    }

    public static class Factory {

        /**
         * requestToken reads params back with getParcelableExtra, mode with getSerializableExtra
         * and the key as a string, all when the token is requested.
         */
        public static Intent getTokenIntent(Context context, PMPaymentParams params, Settings settings, PMService.ServiceMode mode, String publicKey) {
            Intent intent = new Intent(context, BelvivioPaymentActivity.class);
            intent.putExtra(EXTRA_PARAMS, params);
            intent.putExtra(EXTRA_SETTINGS, settings);
            intent.putExtra(EXTRA_MODE, mode);
            intent.putExtra(EXTRA_KEY, publicKey);
            return intent;
        }

        /**
         * @return the token handed back by the payment screen, or null if there is none
         */
        public static Result getResultFrom(int requestCode, int resultCode, Intent data) {
            // Pressing back without a token leaves the default RESULT_CANCELED, so this returns
            // null, as it does for another request code or a missing token.
            if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null)
                return null;
            return new Result(data.getStringExtra(EXTRA_TOKEN));
        }
    }

    public static class Result {
        private final String token;

        Result(String token) {
            this.token = token;
        }

        public String getResultToken() {
            return token;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_payment);

        // Without settings, every brand is allowed and no field is prefilled.
        mSettings = (Settings) getIntent().getSerializableExtra(EXTRA_SETTINGS);
        if (mSettings == null)
            mSettings = new Settings();

        mName = (EditText) findViewById(R.id.nameText);
        mNumber = (EditText) findViewById(R.id.cardNumberText);
        mDate = (EditText) findViewById(R.id.dateText);
        mCvc = (EditText) findViewById(R.id.verificationText);
        mError = (TextView) findViewById(R.id.pm_error_text);
        mSubmit = (Button) findViewById(R.id.cc_trigger_btn);

        mName.setText(mSettings.holder);
        mNumber.setText(mSettings.number);
        // Month 07 and year 26 give 07/26, the same MM/YY form that requestToken checks.
        if (mSettings.month != null && mSettings.year != null)
            mDate.setText(mSettings.month + "/" + mSettings.year);
        mCvc.setText(mSettings.cvc);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToken();
            }
        });
        // Token callbacks reach this activity only between this call and onDestroy.
        PMManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        PMManager.removeListener(this);
        super.onDestroy();
    }

    private void requestToken() {
        String holder = mName.getText().toString().trim();
        // Spaces and dashes are stripped, so 4111 1111-1111 1111 becomes 16 digits; the other
        // fields are only trimmed.
        String number = mNumber.getText().toString().replaceAll("[ -]", "");
        String date = mDate.getText().toString().trim();
        String cvc = mCvc.getText().toString().trim();

        if (holder.isEmpty() || number.isEmpty() || date.isEmpty() || cvc.isEmpty()) {
            showError(getString(R.string.pm_emptyMSG));
            return;
        }
        // Runs before the format check, so a disabled brand is reported even for a malformed
        // number.
        if (mSettings.disabledTypes.contains(CardTypeParser.getCardType(number))) {
            showError(getString(R.string.pm_notAllowedCardMSG));
            return;
        }
        // Number 12 to 19 digits, CVC 3 or 4 digits, date MM/YY with month 01 to 12.
        if (!number.matches("\\d{12,19}") || !cvc.matches("\\d{3,4}") || !date.matches("(0[1-9]|1[0-2])/\\d\\d")) {
            showError(getString(R.string.pm_badCardFormatMSG));
            return;
        }
        // The pattern matched, so characters 0-1 are the month and 3-4 the year.
        String month = date.substring(0, 2), year = date.substring(3);
        Calendar now = Calendar.getInstance();
        // Compares month counts, with years read as 20YY and Calendar.MONTH shifted from
        // zero-based by +1; a card is valid through its expiry month. In March 2025 the right side
        // is 2025*12+3 = 24303; 02/25 gives 24302 and is expired, 03/25 gives 24303 and passes.
        if ((2000 + Integer.parseInt(year)) * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            showError(getString(R.string.pm_dateExpiredMSG));
            return;
        }

        mError.setVisibility(View.GONE);
        // Blocks a second request while one is running; onGenerateTokenFailed enables it again.
        mSubmit.setEnabled(false);
        Intent intent = getIntent();
        // The SDK sends the third to fifth arguments as expiry month, expiry year and CVC.
        PMManager.generateToken(this, PMFactory.genCardPayment(holder, number, month, year, cvc),
                (PMPaymentParams) intent.getParcelableExtra(EXTRA_PARAMS),
                (PMService.ServiceMode) intent.getSerializableExtra(EXTRA_MODE), intent.getStringExtra(EXTRA_KEY));
    }

    private void showError(String text) {
        mError.setText(text);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGenerateToken(String token) {
        // getResultFrom reads the token from this extra.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        finish();
    }

    @Override
    public void onGenerateTokenFailed(PMError error) {
        mSubmit.setEnabled(true);
        // A BRIDGE error shows its bridge error, any other error its type, inserted into the
        // failure message.
        showError(getString(R.string.pm_tokenFailedMSG, error.getType() == PMError.Type.BRIDGE ? error.getBridgeError() : error.getType()));
    }
}
