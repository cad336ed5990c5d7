/*
 * Drives the basket screens as a user would: code entry, copies, voucher and addresses, then the
 * order step with its payment. Each step is checked both on the screens and in the requests Shop
 * received. The public static steps take the activity classes and view ids as arguments, so the
 * other flavour's test can reuse them. reset and done bracket every test, because the database,
 * Shop.received and PaymentProvider.paid are static and outlive a test. Asynchronous work is
 * driven by await, which idles the main looper and sleeps until a condition holds or 30 seconds
 * pass.
 */
package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivio.android.service.PMService;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.payment.BelvivioPaymentActivity;
import com.dortafen.goldmomente.utils.Helper;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PaymentProvider;
import standin.Shop;

/** The basket: copies, voucher, addresses, order and payment (with the payment screen), end screen. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	/**
	 * Billing field ids in the same order as ERIKA's values, so type fills id i with value i;
	 * checkAddresses relies on index 0 being the mail, 1 the first name and 6 the zip.
	 */
	public static final int[] BILLING = { R.id.basket_mail, R.id.basket_firstname, R.id.basket_lastname, R.id.basket_company,
			R.id.basket_street, R.id.basket_street_nr, R.id.basket_zip, R.id.basket_city };
	static final String[] ERIKA = { "erika@example.de", "Erika", "Muster", "", "Hauptstr.", "1", "10115", "Berlin" };

	@Before
	public void freshInstall() {
		reset();
	}

	/**
	 * JUnit runs this even when a test fails, so a paid flag and the rows a test wrote do not
	 * reach the next test.
	 */
	@After
	public void unpaid() {
		done();
	}

	@Test
	public void copiesSetPricesAndVoucherLowersTotal() throws Exception {
		login("GOLDALT");
		Activity basket = Robolectric.buildActivity(BasketFirstStep.class).setup().get();
		assertPrices(basket, "19,90 €", "4,95 €", "24,85 €");
		// Position 2 is three copies: 3 × 19,90 = 59,70 and 3 × 4,95 = 14,85, total 74,55.
		select(basket, R.id.basket_amount_spinner, 2);
		assertPrices(basket, "59,70 €", "14,85 €", "74,55 €");
		assertEquals(basket.getString(R.string.code_not_active), voucher(basket, "GOLDALT", true));
		assertEquals(basket.getString(R.string.code_not_right_project), voucher(basket, "SILBER30", true));
		// The reply arrives asynchronously, so the total is awaited: 74,55 less the 10,00 voucher
		// gives 64,55.
		voucher(basket, "GOLD10", false);
		await(() -> text(basket, R.id.basket_price_total_amount).equals("64,55 €"));
		assertEquals("10,00 €", text(basket, R.id.basket_price_voucher_price));
	}

	@Test
	public void addressesAreCheckedStoredAndRestored() throws Exception {
		login("GOLD10");
		checkAddresses(toAddresses(BasketFirstStep.class, 3));
	}

	@Test
	public void cardOrderSplitsCopiesAndPays() throws Exception {
		login("GOLD10");
		// Fourteen copies split 8, 5 and 14 − 8 − 5 = 1; at 19,90 and 4,95 per copy that is 278,60
		// + 69,30 = 347,90, less the 10,00 GOLD10 voucher 337,90, charged as 33790 cents.
		payByCard(submitAddresses(toAddresses(BasketFirstStep.class, 14), true), 8, 5, "337,90", "33790", true);
	}

	@Test
	public void payPalCancelledInvalidOrPaid() throws Exception {
		login("GOLD10");
		payPal(submitAddresses(toAddresses(BasketFirstStep.class, 1), false));
	}

	@Test
	public void voucherCoveringTheTotalIsAFreeOrder() throws Exception {
		login("SILBER30");
		freeOrder(submitAddresses(toAddresses(BasketFirstStep.class, 1), false), "SILBER30", EndScreen.class);
	}

	@Test
	public void voucherWorthMoreThanTheTotalIsAFreeOrder() throws Exception {
		login("GOLD30");
		// One copy with transport costs 24,85; GOLD30 exceeds that, and the total shows 0,00
		// rather than a negative amount.
		assertPrices(Robolectric.buildActivity(BasketFirstStep.class).setup().get(), "19,90 €", "4,95 €", "0,00 €");
		freeOrder(submitAddresses(toAddresses(BasketFirstStep.class, 1), false), "GOLD30", EndScreen.class);
	}

	@Test
	public void endScreenOpensSitesAndBookAndBlocksBack() throws Exception {
		login("GOLD10");
		Activity end = Robolectric.buildActivity(EndScreen.class).setup().get();
		endScreen(end, R.id.to_website, "http://www.goldmomente.example/", "http://www.facebook.example/goldmomente", Photoalbum.class);
	}

	/*
	 * Steps shared with WLBasketTest: both flavours' screens use the same view ids.
	 */

	/** The stand-ins, the SDK's bound service (as on a device) and the app's data as on a new install. */
	public static void reset() {
		Application app = RuntimeEnvironment.getApplication();
		Helper.getInstance().setContext(app);
		Shop.start();
		PaymentProvider.start();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// PMService is created here and its onBind binder is registered under its component name,
		// so a bindService call for that component connects to this instance.
		PMService service = Robolectric.setupService(PMService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PMService.class), service.onBind(null));
		clear();
		// Shop.last reads from what Shop received, so old requests are dropped here; otherwise a
		// check could match an earlier test's upload or charge.
		Shop.received.clear();
	}

	/** The provider unpaid again, and no data left for the next test class. */
	public static void done() {
		// PaymentProvider.paid is static and payByCard sets it to true; left as is, it would carry
		// into the next test.
		PaymentProvider.paid = false;
		clear();
	}

	/** Empties every table: the database outlives a test in this JVM. */
	static void clear() {
		SQLiteDatabase db = LocalDB.getInstance().getConnection();
		// Rows are deleted but the tables are kept, so the schema stays as created; SQLite's own
		// tables and android_metadata are skipped.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
		while (tables.moveToNext())
			db.delete(tables.getString(0), null, null);
		tables.close();
	}

	/** The code entered on CodeScreen (null: the no-code link), then one placed photo, as the album stores it. */
	public static void login(String code) throws Exception {
		Activity screen = Robolectric.buildActivity(CodeScreen.class).setup().get();
		// A null code takes the no-code link instead of typing a code.
		if (code == null) {
			click(screen, R.id.no_code_tv);
		} else {
			((EditText) screen.findViewById(R.id.type_code_et)).setText(code);
			click(screen, R.id.log_in_btn);
		}
		// Waits until CodeScreen starts its next screen before the photo is stored; that screen
		// itself is not built.
		started(screen);
		File photo = new File(screen.getFilesDir(), "photo.png");
		// The photo is copied into the app's files directory, so it has a real path and file URI,
		// and is then stored through DAOLayer.createImages with its path, URI and bytes.
		Files.copy(new File("stubs/shop/projects/42/android/page.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DAOLayer.createImages(photo.getPath(), Uri.fromFile(photo).toString(), Files.readAllBytes(photo.toPath()), 1);
	}

	/** The basket's first step with this many copies, then on to the addresses. */
	public static Activity toAddresses(Class<? extends Activity> firstStep, int copies) {
		Activity basket = Robolectric.buildActivity(firstStep).setup().get();
		// Spinner positions count from zero, so three copies is position 2.
		select(basket, R.id.basket_amount_spinner, copies - 1);
		click(basket, R.id.basket_step_1_forward);
		return open(basket);
	}

	/** Each invalid entry shows its error; valid addresses go on and come back when the screen opens again. */
	public static void checkAddresses(Activity addresses) {
		// Three parallel cases: field index, bad value and expected error; for example, index 6
		// (zip) set to the four-digit 1011 gives error_valid_zip.
		int[] field = { 1, 0, 6 };
		String[] value = { " ", "erika.example.de", "1011" };
		int[] error = { R.string.error_empty_fields, R.string.error_valid_email, R.string.error_valid_zip };
		for (int i = 0; i < field.length; i++) {
			// A fresh copy of ERIKA for each case, so each case breaks exactly one field and the
			// previous case's bad value is gone.
			String[] entry = ERIKA.clone();
			entry[field[i]] = value[i];
			type(addresses, BILLING, entry);
			assertEquals(addresses.getString(error[i]), message(() -> click(addresses, R.id.basket_step_2_forward)));
		}
		// Compared by simple name, so the check holds for either flavour's package.
		assertEquals("BasketThirdStep", submitAddresses(addresses, true).getClass().getSimpleName());
		// A second instance of the address screen shows what the submit stored: the mail, the
		// delivery company (id 1003) and the first names of both further addresses (ids 10001 and
		// 20001).
		Activity again = Robolectric.buildActivity(addresses.getClass()).setup().get();
		assertEquals("erika@example.de", text(again, R.id.basket_mail));
		assertEquals("Foto GmbH", text(again, 1003));
		assertEquals("Anna", text(again, 10001));
		assertEquals("Bernd", text(again, 20001));
	}

	/** Valid addresses: billing (a tapped salutation), a delivery address with a company and, with further, two further ones; then on. */
	public static Activity submitAddresses(Activity addresses, boolean further) {
		type(addresses, BILLING, ERIKA);
		click(addresses, R.id.basket_radioFemale);
		// Opens the delivery address block, whose fields are ids 1001 to 1007.
		click(addresses, R.id.basket_other_main_transport_text);
		type(addresses, block(1000), "Max", "Gold", "Foto GmbH", "Weg", "2", "20095", "Hamburg");
		if (further) {
			// The first further block (ids 10001–10007) is added by this link; id 10008, one past
			// its fields, is clicked before the second block (20001–20007) is typed.
			assertTrue(addresses.findViewById(R.id.basket_other_adress_text).isShown());
			click(addresses, R.id.basket_other_adress_text);
			type(addresses, block(10000), "Anna", "Eins", "", "Allee", "3", "80331", "München");
			click(addresses, 10008);
			type(addresses, block(20000), "Bernd", "Zwei", "", "Ring", "4", "50667", "Köln");
		}
		click(addresses, R.id.basket_step_2_forward);
		return open(addresses);
	}

	/** The activity that the given one starts next, as it starts it. */
	public static Activity open(Activity from) {
		// The class named by the intent's component is built with that same intent, so the screen
		// sees its extras.
		Intent intent = started(from);
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Splits 14 copies (delivery, then further to the first further address, the rest to the second: each row keeps
	 * its count once the next is added); submit asks for
	 * a method, then the terms; by card: upload, addresses, the card.io scan, the payment screen (a
	 * disabled card type, a declined card when asked, then a paid one), charge, report, EndScreen.
	 */
	public static void payByCard(Activity order, int delivery, int further, String total, String cents, boolean decline) throws Exception {
		// Spinners 100000 and 100001 hold the copy counts of the delivery and first further
		// address, at position count − 1 (8 copies is position 7); the second further address gets
		// the rest.
		select(order, 100000, delivery - 1);
		select(order, 100001, further - 1);
		// The forward click is refused first for a missing payment method, then for the unchecked
		// terms; it goes on only with both.
		assertEquals(order.getString(R.string.error_unchecked_payment), message(() -> click(order, R.id.basket_step_3_forward)));
		click(order, R.id.credit_card_rb);
		assertEquals(order.getString(R.string.error_unchecked_agb), message(() -> click(order, R.id.basket_step_3_forward)));
		click(order, R.id.check_agb);
		click(order, R.id.basket_step_3_forward);
		// Once the card scan starts, the photo upload and the address request have reached Shop,
		// as read below.
		Intent scan = started(order);
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		assertNotNull(Shop.last("upload").get("image_1"));
		Map<String, String> address = Shop.last("address");
		assertEquals(total, address.get("total_amount"));
		assertEquals("Frau", address.get("billing_address[salutation]"));
		assertEquals("Foto GmbH", address.get("shipping_address[0][company]"));
		assertEquals("" + delivery, address.get("shipping_address[0][quantity]"));
		assertEquals("Anna", address.get("shipping_address[1][first_name]"));
		assertEquals("" + further, address.get("shipping_address[1][quantity]"));
		assertEquals("Bernd", address.get("shipping_address[2][first_name]"));
		assertEquals("" + (14 - delivery - further), address.get("shipping_address[2][quantity]"));

		// An expiry three years ahead keeps the card valid whenever the test runs; the screen
		// shows it as 03/ followed by year % 100.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
		// Robolectric never returns a result from a started activity, so the scan result is
		// delivered by hand.
		shadowOf(order).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, new Intent()
				.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 3, year, "123", null, null)));
		Intent payment = started(order);
		BelvivioPaymentActivity screen = Robolectric.buildActivity(BelvivioPaymentActivity.class, payment).setup().get();
		assertEquals("Erika Muster", text(screen, R.id.nameText));
		assertEquals("03/" + year % 100, text(screen, R.id.dateText));
		// The screen refuses this number as a not-allowed card type and shows pm_error_text before
		// the accepted number is typed.
		type(screen, new int[] { R.id.cardNumberText }, "378282246310005");
		click(screen, R.id.cc_trigger_btn);
		assertEquals(screen.getString(R.string.pm_notAllowedCardMSG), text(screen, R.id.pm_error_text));
		type(screen, new int[] { R.id.cardNumberText }, "4111111111111111");
		// While PaymentProvider.paid is false the charge is declined: the button is enabled again,
		// the error shows and the screen stays open.
		if (decline) {
			click(screen, R.id.cc_trigger_btn);
			await(() -> screen.findViewById(R.id.cc_trigger_btn).isEnabled());
			assertTrue(screen.findViewById(R.id.pm_error_text).isShown());
			assertFalse(screen.isFinishing());
		}
		PaymentProvider.paid = true;
		click(screen, R.id.cc_trigger_btn);
		await(screen::isFinishing);
		// The payment screen's result code and intent are handed back to the order screen by hand;
		// the order screen then starts EndScreen.
		shadowOf(order).receiveResult(payment, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(started(order).getComponent().getClassName().endsWith(".EndScreen"));
		// The charge amount is in cents (337,90 as 33790), and the reported token must be the one
		// sent with the charge.
		assertEquals(cents, Shop.last("charge").get("amount"));
		JSONObject info = new JSONObject(reported().get("payment_info"));
		assertEquals("Belvivio-Transaction", info.getString("name"));
		assertEquals(Shop.last("charge").get("belvivio_token"), info.getString("token_id"));
	}

	/** A voucher covering the total: no payment method, only the terms, then the free order's report and EndScreen. */
	public static void freeOrder(Activity order, String code, Class<?> end) throws Exception {
		assertEquals("0,00 €", text(order, R.id.basket3_price_total_amount));
		assertFalse(order.findViewById(R.id.payment_ll).isShown());
		click(order, R.id.check_agb);
		click(order, R.id.basket_step_3_forward);
		assertEquals(end.getName(), started(order).getComponent().getClassName());
		assertEquals("Free-Transaction", new JSONObject(reported().get("payment_info")).getString("name"));
		assertEquals(code, reported().get("voucherCode"));
	}

	/** PayPal: cancelled stays in the basket, invalid shows its error, a paid result goes on to the report and EndScreen. */
	public static void payPal(Activity order) throws Exception {
		click(order, R.id.paypal_rb);
		click(order, R.id.check_agb);
		click(order, R.id.basket_step_3_forward);
		Intent payPal = started(order);
		assertEquals(PaymentActivity.class.getName(), payPal.getComponent().getClassName());
		// A cancelled result starts nothing and leaves the order screen open.
		shadowOf(order).receiveResult(payPal, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(order).getNextStartedActivity());
		assertFalse(order.isFinishing());

		click(order, R.id.basket_step_3_forward);
		Intent again = started(order);
		assertEquals(order.getString(R.string.paypal_data_not_send_message),
				message(() -> shadowOf(order).receiveResult(again, PaymentActivity.RESULT_EXTRAS_INVALID, null)));

		click(order, R.id.basket_step_3_forward);
		Intent paid = started(order);
		// These constructors are not accessible, so they are called by reflection; the
		// confirmation wraps the payment the order screen put into its intent, and the report must
		// carry its JSON unchanged.
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class,
				String.class, String.class);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
				PayPalPayment.class, ProofOfPayment.class);
		proof.setAccessible(true);
		confirmation.setAccessible(true);
		PaymentConfirmation confirm = confirmation.newInstance("sandbox", paid.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT),
				proof.newInstance("approved", "PAY-1", "2030-01-01T00:00:00Z", "sale", "TX-1"));
		shadowOf(order).receiveResult(paid, Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirm));
		assertTrue(started(order).getComponent().getClassName().endsWith(".EndScreen"));
		assertEquals(confirm.toJSONObject().toString(), reported().get("payment_info"));
	}

	/** The end screen's buttons open the website, Facebook and the album again; back stays. */
	public static void endScreen(Activity end, int website, String homepage, String facebook, Class<?> album) {
		click(end, website);
		assertEquals(homepage, started(end).getDataString());
		click(end, R.id.end_btn_fb);
		assertEquals(facebook, started(end).getDataString());
		click(end, R.id.end_btn_back_to_book);
		assertEquals(album.getName(), started(end).getComponent().getClassName());
		// Back after an order only shows error_already_submitted and keeps the screen open.
		assertEquals(end.getString(R.string.error_already_submitted), message(end::onBackPressed));
		assertFalse(end.isFinishing());
	}

	public static void assertPrices(Activity basket, String netto, String transport, String total) {
		assertEquals(netto, text(basket, R.id.basket_price_netto_amount));
		assertEquals(transport, text(basket, R.id.basket_price_transport_amount));
		assertEquals(total, text(basket, R.id.basket_price_total_amount));
	}

	/** Enters a code in the voucher dialog; with error, waits for the dialog the reply shows and returns its message. */
	public static String voucher(Activity basket, String code, boolean error) {
		// The positive button is clicked directly and the looper idled so the code check starts;
		// its reply comes later, which is why callers wait.
		Runnable enter = () -> {
			click(basket, R.id.basket_voucher_change_btn);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(code);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		};
		// With error set, the dialog holding the reply is awaited; otherwise null is returned at
		// once and the caller waits for the price.
		if (error)
			return message(enter);
		enter.run();
		return null;
	}

	/** The message of the next dialog that the action leads to, once it shows. */
	public static String message(Runnable action) {
		// Taken before the action, so a dialog left over from an earlier step is not taken for the
		// new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs shown while a request runs are skipped; only a new, showing dialog
			// that is not a ProgressDialog counts.
			return dialog != before && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The next activity the given one starts, once it does (async tasks run meanwhile). */
	public static Intent started(Activity activity) {
		// A one-element array carries the intent out of the lambda; getNextStartedActivity removes
		// each intent it returns, so it must be kept from the call that found it.
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** The payment report, once it arrives: it is posted after EndScreen starts. */
	static Map<String, String> reported() {
		// Shop.last gives null until a payment request arrives, and EndScreen can start before
		// that.
		await(() -> Shop.last("payment") != null);
		return Shop.last("payment");
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// Fails with "timed out" after 30 seconds; each pass idles the main looper, then sleeps 10
		// ms so work on other threads can finish.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void select(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		idle();
	}

	public static void type(Activity activity, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++)
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The ids of a delivery (1000) or further (10000, 20000) address block's fields. */
	static int[] block(int base) {
		// Seven consecutive ids, base + 1 to base + 7, filled in the order submitAddresses types
		// them; block(1000) gives 1001 to 1007.
		return new int[] { base + 1, base + 2, base + 3, base + 4, base + 5, base + 6, base + 7 };
	}
}
