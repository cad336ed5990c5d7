/*
 * Exercises the payment SDK end to end under Robolectric: PMManager calls run through the bound
 * PMService, and their results come back as listener callbacks. connect starts PaymentProvider,
 * binds the service and registers one recording proxy as every listener kind. await then runs the
 * main looper until a named callback appears among the recorded calls and returns its argument.
 * PaymentProvider.paid decides whether payments are accepted, and disconnect resets it, so every
 * test begins unpaid.
 */
package com.belvivio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Client;
import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMInitListener;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.PMManager;
import com.belvivio.android.service.PMService;

import java.lang.reflect.Proxy;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentProvider;

/** The payment SDK's calls through PMManager and the payment provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

	static final String KEY = "pk_test_fotobuch";
	static final PMService.ServiceMode TEST = PMService.ServiceMode.TEST;
	/**
	 * calls collects the main listener's callbacks, and background collects those of the listener
	 * passed to init. await consumes entries from either list.
	 */
	private final List<Object[]> calls = new ArrayList<>(), background = new ArrayList<>();
	/**
	 * Currency, amount and description for every charge here. Transactions report the amount back
	 * as "1250".
	 */
	private final PMPaymentParams params = PMFactory.genPaymentParams("EUR", 1250, "Fotobuch");
	/**
	 * The expiry year is four years ahead as two digits, so the card is not expired whenever the
	 * test runs.
	 */
	private final String year = String.format("%02d", (Year.now().getValue() + 4) % 100);
	private final PMPaymentMethod card = PMFactory.genCardPayment("Max Muster", "4111111111111111", "12", year, "123");
	private Application app;
	private PMBackgroundListener listener;

	@Before
	public void connect() {
		PaymentProvider.start();
		app = RuntimeEnvironment.getApplication();
		// what the device does: it grants INTERNET on install and binds the SDK's service for PMManager
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		PMService service = Robolectric.setupService(PMService.class);
		// The SDK's bindService then connects straight to this service instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PMService.class), service.onBind(null));
		listener = recorder(calls);
		// The cast picks the addListener overload, and disconnect must remove the same object with
		// the same cast.
		PMManager.addListener((PMInitListener) listener); // one registration: it is every kind of listener
	}

	@After
	public void disconnect() {
		PMManager.removeListener((PMInitListener) listener);
		// Clearing the background listener and the paid flag means the next test starts with no
		// leftover listener and an unpaid provider.
		PMManager.setBackgroundListener(null);
		PaymentProvider.paid = false;
	}

	@Test
	public void tokenIsDeclinedWhileUnpaid() {
		// Given the key and mode explicitly, so this works without init.
		PMManager.generateToken(app, card, params, TEST, KEY);
		PMError error = (PMError) await(calls, "onGenerateTokenFailed");
		assertEquals(PMError.Type.BRIDGE, error.getType());
		assertEquals(PMError.BridgeError.UNKNOWN, error.getBridgeError());
	}

	@Test
	public void tokenIsIssuedWhenPaid() {
		PaymentProvider.paid = true;
		// the provider's return code for a bad card field maps to its error
		PMManager.generateToken(app, PMFactory.genCardPayment("Max Muster", "4111111111111111", "12", year, "12"), params, TEST, KEY);
		assertEquals(PMError.BridgeError.CC_INVALID_CVC, ((PMError) await(calls, "onGenerateTokenFailed")).getBridgeError());
		PMManager.generateToken(app, card, params, TEST, KEY);
		String token = (String) await(calls, "onGenerateToken");
		// PaymentProvider.charge must accept the token for 1250 and return a transaction id
		// beginning "tran_".
		assertTrue(token, PaymentProvider.charge(token, 1250).startsWith("tran_"));
	}

	@Test
	public void initRegistersAndVerifiesTheDevice() {
		// Without a device id, init registers one and reports it in onInit.
		String device = init();
		assertEquals(device, PMManager.getDeviceId());
		// getNewDeviceId must issue a different id and also make it the current one.
		PMManager.getNewDeviceId(app);
		String next = (String) await(calls, "onNewDeviceId");
		assertNotEquals(device, next);
		assertEquals(next, PMManager.getDeviceId());
		// Re-initialising with the issued id succeeds, and onInit echoes it back.
		PMManager.init(app, TEST, KEY, null, next);
		assertEquals(next, await(calls, "onInit"));

		// an unknown device is refused, and then the SDK is not initialised
		PMManager.init(app, TEST, KEY, null, "unknown");
		assertEquals(PMError.Type.API, ((PMError) await(calls, "onInitFailed")).getType());
		assertFalse(PMManager.isInit());
		// After the failed init, calls that need init fail with NOT_INIT.
		PMManager.listTransactions(app);
		assertEquals(PMError.Type.NOT_INIT, ((PMError) await(calls, "onListTransactionsFailed")).getType());
	}

	@Test
	public void transactionsAreMadeListedAndConsumed() {
		init();
		PaymentProvider.paid = true;
		PMManager.generateToken(app, card, params); // after init: with the key and mode of init
		String token = (String) await(calls, "onGenerateToken");
		// The last argument decides whether the transaction waits to be consumed. The true one
		// later appears among the not-consumed transactions, and the false ones do not.
		PMManager.transaction(app, token, params, true);
		Transaction consumable = (Transaction) await(calls, "onTransaction");
		assertEquals("1250", consumable.getAmount());
		PMManager.transaction(app, card, params, false);
		Transaction other = (Transaction) await(calls, "onTransaction");
		// Charging the stored payment again keeps its payment id, as the assertion below checks.
		PMManager.transactionWithPayment(app, consumable.getPayment(), params, false);
		Transaction stored = (Transaction) await(calls, "onTransaction");
		assertEquals(consumable.getPayment().getId(), stored.getPayment().getId());

		PMManager.listTransactions(app);
		// containsAll rather than equality, since the list may hold more than these three.
		assertTrue(ids(await(calls, "onListTransactions")).containsAll(List.of(consumable.getId(), other.getId(), stored.getId())));
		PMManager.getTransaction(app, other.getId());
		assertEquals(other.getId(), ((Transaction) await(calls, "onGetTransaction")).getId());
		PMManager.getNotConsumedTransactions(app);
		List<String> notConsumed = ids(await(calls, "onListNotConsTransactions"));
		assertTrue(notConsumed.contains(consumable.getId()) && !notConsumed.contains(other.getId()));
		PMManager.consumeTransaction(app, consumable);
		assertEquals(consumable.getId(), ((Transaction) await(calls, "onConsumeTransaction")).getId());
		PMManager.getNotConsumedTransactions(app);
		assertFalse(ids(await(calls, "onListNotConsTransactions")).contains(consumable.getId()));

		// unpaid, the provider declines; an unknown transaction is an API error too
		PaymentProvider.paid = false;
		// The token from the paid phase is declined once paid is false.
		PMManager.transaction(app, token, params, false);
		assertEquals(PMError.Type.API, ((PMError) await(calls, "onTransactionFailed")).getType());
		PMManager.getTransaction(app, "tran_unknown");
		assertEquals(PMError.Type.API, ((PMError) await(calls, "onGetTransactionFailed")).getType());
	}

	@Test
	public void preauthorizationsAreMadeListedAndConsumed() {
		init();
		PaymentProvider.paid = true;
		PMManager.preauthorization(app, card, params, true);
		Transaction first = (Transaction) await(calls, "onPreauth");
		// Preauthorization ids come through getPreauthorization().getId(). ids() reads getId
		// reflectively from the single callback arguments below, whatever their type.
		String consumable = first.getPreauthorization().getId();
		PMManager.generateToken(app, card, params, TEST, KEY);
		PMManager.preauthorization(app, (String) await(calls, "onGenerateToken"), params, false);
		String other = ((Transaction) await(calls, "onPreauth")).getPreauthorization().getId();
		PMManager.preauthorizationWithPayment(app, first.getPayment(), params, false);
		String stored = ((Transaction) await(calls, "onPreauth")).getPreauthorization().getId();

		PMManager.listPreauthorizations(app);
		assertTrue(ids(await(calls, "onListPreauths")).containsAll(List.of(consumable, other, stored)));
		PMManager.getPreauthorization(app, other);
		assertEquals(other, ids(List.of(await(calls, "onGetPreauth"))).get(0));
		PMManager.getNotConsumedPreauthorizations(app);
		List<String> notConsumed = ids(await(calls, "onListNotConsPreauths"));
		assertTrue(notConsumed.contains(consumable) && !notConsumed.contains(other));
		PMManager.consumePreauthorization(app, consumable);
		assertEquals(consumable, ids(List.of(await(calls, "onConsumePreauth"))).get(0));
		PMManager.getNotConsumedPreauthorizations(app);
		assertFalse(ids(await(calls, "onListNotConsPreauths")).contains(consumable));
	}

	@Test
	public void safeStoreKeepsPaymentsBehindItsPassword() {
		init();
		PaymentProvider.paid = true;
		PMManager.transaction(app, card, params, false);
		Payment payment = ((Transaction) await(calls, "onTransaction")).getPayment();
		PMManager.arePaymentsAvailable(app);
		assertEquals(false, await(calls, "onPaymentsAvaialable"));
		// The password guards the store: listing and deleting need the same one.
		PMManager.savePayment(app, payment, "geheim");
		assertEquals(payment.getId(), ((Payment) await(calls, "onPaymentSaved")).getId());
		PMManager.arePaymentsAvailable(app);
		assertEquals(true, await(calls, "onPaymentsAvaialable"));
		PMManager.listPayments(app, "geheim");
		assertEquals(List.of(payment.getId()), ids(await(calls, "onListPayments")));
		PMManager.deletePayment(app, payment, "geheim");
		assertEquals(payment.getId(), ((Payment) await(calls, "onPaymentDeleted")).getId());
		PMManager.listPayments(app, "geheim");
		assertEquals(List.of(), ids(await(calls, "onListPayments")));

		// a wrong password is refused, the third one blocks the store until it is reset
		for (PMError.SafeStoreError expected : new PMError.SafeStoreError[] { PMError.SafeStoreError.SAFE_STORE_INCORRECT_PASSWORD,
				PMError.SafeStoreError.SAFE_STORE_INCORRECT_PASSWORD, PMError.SafeStoreError.SAFE_STORE_BLOCKED }) {
			// Three wrong tries in a row: the first two report an incorrect password, and the
			// third reports the store as blocked.
			PMManager.listPayments(app, "falsch");
			assertEquals(expected, ((PMError) await(calls, "onListPaymentsFailed")).getSafeStoreError());
		}
		PMManager.resetPayments(app);
		// Reset empties the store and lifts the block, so the right password now lists nothing.
		assertEquals(true, await(calls, "onResetPayments"));
		PMManager.listPayments(app, "geheim");
		assertEquals(List.of(), ids(await(calls, "onListPayments")));
	}

	@Test
	public void backgroundListenerHearsInitAndItsFollowUps() {
		// With a background listener and no device id. Both listeners must receive onInit with the
		// same device id.
		PMManager.init(app, TEST, KEY, recorder(background), null);
		String device = (String) await(background, "onInit");
		assertEquals(device, await(calls, "onInit"));
		// Init follows up on its own with both not-consumed listings, delivered to the background
		// listener off the main thread, as await checks.
		await(background, "onListNotConsPreauths");
		await(background, "onListNotConsTransactions");
		// await has removed every expected entry, so any call left over fails the test.
		for (Object[] call : background) {
			fail("unexpected " + call[0]);
		}
	}

	@Test
	public void objectsParsedWithoutDatesSurviveAParcel() throws Exception {
		// the API may leave out dates and a client's payments; an Intent extra parcels what was parsed
		Transaction transaction = Transaction.fromJson("{\"id\":\"tran_1\",\"client\":{\"id\":\"client_1\",\"payment\":[\"pay_1\"],"
				+ "\"subscription\":{\"id\":\"sub_1\",\"offer\":{\"id\":\"offer_1\"}}}}");
		Transaction copy = parcelled(transaction);
		// A missing date stays null through the parcel, and a client's payment ids and a missing
		// payment list come back as they were parsed.
		assertNull(copy.getCreatedAt());
		assertEquals(List.of("pay_1"), List.copyOf(copy.getClient().getPayments()));
		assertNull(parcelled(Client.fromJson("{\"id\":\"client_2\"}")).getPayments());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T parcelled(T value) {
		Parcel parcel = Parcel.obtain();
		try {
			// writeParcelable writes the class name before the fields, so readParcelable can
			// rebuild the same type with that class's loader.
			parcel.writeParcelable(value, 0);
			// Rewinds to the start, otherwise reading would begin after the written data.
			parcel.setDataPosition(0);
			return (T) parcel.readParcelable(value.getClass().getClassLoader());
		} finally {
			// Returns the parcel to the pool even when reading throws.
			parcel.recycle();
		}
	}

	private String init() {
		// A null device id lets the SDK register a new device.
		PMManager.init(app, TEST, KEY, null, null);
		return (String) await(calls, "onInit");
	}

	private static List<String> ids(Object items) {
		List<String> ids = new ArrayList<>();
		try {
			// items must be a Collection, and each element needs a public no-argument getId
			// returning a String.
			for (Object item : (Collection<?>) items) {
				ids.add((String) item.getClass().getMethod("getId").invoke(item));
			}
		} catch (ReflectiveOperationException e) {
			// A missing or failing getId fails the test as an assertion.
			throw new AssertionError(e);
		}
		return ids;
	}

	/** A listener of every kind that records each call: its name, argument and whether it ran on the main thread. */
	private static PMBackgroundListener recorder(List<Object[]> into) {
		return (PMBackgroundListener) Proxy.newProxyInstance(PMBackgroundListener.class.getClassLoader(), new Class<?>[] { PMBackgroundListener.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			// Object's own methods are answered here and not recorded. This lets the proxy be
			// compared by identity, for example when removeListener looks for it.
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			case "toString": return "listener";
			}
			// Locked because background callbacks arrive on another thread while await iterates
			// the same list.
			synchronized (into) {
				// Only the first argument is kept, so every recorded callback is taken to have at
				// least one.
				into.add(new Object[] { method.getName(), args[0], Looper.myLooper() == Looper.getMainLooper() });
			}
			return null;
		});
	}

	/**
	 * Runs the main looper until the named callback, or its success or failure twin, is recorded; returns its argument.
	 * The main listener's calls run on the main thread, the background listener's on the task's.
	 */
	private Object await(List<Object[]> recorded, String callback) {
		// Stripping "Failed" gives "onInitFailed" and "onInit" the same base "onInit", so
		// startsWith matches either. The assertion below then tells which arrived, with the
		// argument (for example the PMError) as its message.
		String base = callback.replace("Failed", "");
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			// Runs the tasks posted to the main looper, where the main listener's callbacks are
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (recorded) {
				for (Iterator<Object[]> it = recorded.iterator(); it.hasNext();) {
					Object[] call = it.next();
					if (((String) call[0]).startsWith(base)) {
						// Removing the match lets a later await for the same name find the next
						// such call.
						it.remove();
						assertEquals(String.valueOf(call[1]), callback, call[0]);
						// Main-listener calls must have run on the main thread, and
						// background-listener calls off it.
						assertEquals(callback + " on the main thread", recorded == calls, call[2]);
						return call[1];
					}
				}
			}
			try {
				// Gives the background thread time before the next pass. The loop gives up after
				// 30 s.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no " + callback);
	}
}
