/*
 * Runs BelvivioPaymentActivity against the local PaymentProvider, with the SDK's PMService bound
 * in-process. Each test opens the screen through pay, which allows only MasterCard and Visa,
 * prefills the given card and clicks submit. A number of another type must show the not-allowed
 * message and leave the screen open; with PaymentProvider.paid set, the second card must finish
 * the screen with RESULT_OK, and the token read from its result must be chargeable at the provider
 * for the same 2485. After each test the static paid flag is reset so it cannot leak into the
 * next.
 */
package com.dortafen.goldmomente.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.service.PMService;
import com.dortafen.goldmomente.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PaymentProvider;

/** The payment screen turns the prefilled card into the provider's token. */
@RunWith(RobolectricTestRunner.class)
public class BelvivioPaymentActivityTest {

	@Before
	public void connect() {
		// Started before any screen is built, since pay submits right after setup.
		PaymentProvider.start();
		Application app = RuntimeEnvironment.getApplication();
		// what the device does: it grants INTERNET on install and binds the SDK's service
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		PMService service = Robolectric.setupService(PMService.class);
		// Robolectric binds no service by itself; mapping PMService's component to the binder from
		// onBind(null) lets the activity's bindService reach this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PMService.class), service.onBind(null));
	}

	@After
	public void unpaid() {
		PaymentProvider.paid = false;
	}

	@Test
	public void disabledCardTypeIsRefused() {
		BelvivioPaymentActivity screen = pay("378282246310005");
		TextView error = (TextView) screen.findViewById(R.id.pm_error_text);
		assertEquals(screen.getString(R.string.pm_notAllowedCardMSG), error.getText().toString());
		assertTrue(error.isShown());
		// A refused card does not end the screen.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void paidCardReturnsProviderToken() throws Exception {
		PaymentProvider.paid = true;
		BelvivioPaymentActivity screen = pay("4111 1111 1111 1111");
		// Polls for up to 30 s, idling the main looper so results from background work are
		// delivered, until the activity calls finish.
		for (long end = System.currentTimeMillis() + 30000; !screen.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// getResultFrom turns the request code, result code and intent into a Result holding the
		// token.
		BelvivioPaymentActivity.Result result = BelvivioPaymentActivity.Factory.getResultFrom(BelvivioPaymentActivity.REQUEST_CODE, shadow.getResultCode(), shadow.getResultIntent());
		// A non-null charge for 2485, the amount the token was requested for, shows the provider
		// accepts the returned token.
		assertNotNull(PaymentProvider.charge(result.getResultToken(), 2485));
	}

	/** Opens the screen as the basket does (MasterCard and Visa only), prefilled with the card, and submits it. */
	private BelvivioPaymentActivity pay(String number) {
		BelvivioPaymentActivity.Settings settings = new BelvivioPaymentActivity.Settings();
		// Every type is disabled first and two re-enabled, so the allowed set is exactly those two
		// whatever Settings enables by default.
		for (CardTypeParser.CardType type : CardTypeParser.CardType.values())
			settings.disableCreditCardType(type);
		settings.enableCreditCardType(CardTypeParser.CardType.MasterCard);
		settings.enableCreditCardType(CardTypeParser.CardType.Visa);
		// Prefilled data lets the click below submit without any typing.
		settings.setCreditCardPredefinedData("Erika Mustermann", number, "12", "30", "123");
		// The launch intent carries the payment parameters (EUR, 2485), the settings and the SDK's
		// TEST mode.
		BelvivioPaymentActivity screen = Robolectric.buildActivity(BelvivioPaymentActivity.class,
				BelvivioPaymentActivity.Factory.getTokenIntent(RuntimeEnvironment.getApplication(),
						PMFactory.genPaymentParams("EUR", 2485, "Fotobuch Gold"), settings, PMService.ServiceMode.TEST, "pk_test_fotobuch"))
				.setup().get();
		screen.findViewById(R.id.cc_trigger_btn).performClick();
		return screen;
	}
}
