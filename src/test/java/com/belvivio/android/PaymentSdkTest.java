package com.belvivio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.PMManager;
import com.belvivio.android.service.PMService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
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

/** The payment SDK's jobs through PMManager and the payment provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

	static final String KEY = "pk_test_fotobuch";
	private final List<Object[]> calls = new ArrayList<>();
	private Application app;
	private PMBackgroundListener listener;

	@Before
	public void connect() {
		PaymentProvider.start();
		app = RuntimeEnvironment.getApplication();
		// what the device does: it grants INTERNET on install and binds the SDK's service for PMManager
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		PMService service = Robolectric.setupService(PMService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PMService.class), service.onBind(null));
		listener = recorder();
		PMManager.addListener((PMGenerateTokenListener) listener);
	}

	@After
	public void disconnect() {
		PMManager.removeListener((PMGenerateTokenListener) listener);
		PaymentProvider.paid = false;
	}

	@Test
	public void tokenIsDeclinedUntilPaid() {
		PMPaymentParams params = PMFactory.genPaymentParams("EUR", 1250, "Fotobuch");
		PMManager.generateToken(app, PMFactory.genCardPayment("Max Muster", "4111111111111111", "12", "30", "123"), params, PMService.ServiceMode.TEST, KEY);
		PMError error = (PMError) await("onGenerateTokenFailed");
		assertEquals(PMError.Type.BRIDGE, error.getType());
		assertEquals(PMError.BridgeError.UNKNOWN, error.getBridgeError());

		PaymentProvider.paid = true;
		PMManager.generateToken(app, PMFactory.genCardPayment("Max Muster", "4111111111111111", "12", "30", "123"), params, PMService.ServiceMode.TEST, KEY);
		String token = (String) await("onGenerateToken");
		assertTrue(token, token.startsWith("tok_"));
		assertNotNull(PaymentProvider.charge(token, 1250));
	}

	private PMBackgroundListener recorder() {
		return (PMBackgroundListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PMBackgroundListener.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			case "toString": return "listener";
			}
			synchronized (calls) {
				calls.add(new Object[] { method.getName(), args[0], Looper.myLooper() == Looper.getMainLooper() });
			}
			return null;
		});
	}

	/** Runs the main looper until the callback named (or its twin, success or failure) arrives; returns its argument. */
	private Object await(String callback) {
		String base = callback.replace("Failed", "");
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (Iterator<Object[]> it = calls.iterator(); it.hasNext();) {
					Object[] call = it.next();
					if (((String) call[0]).startsWith(base)) {
						it.remove();
						assertEquals(String.valueOf(call[1]), callback, call[0]);
						return call[1];
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("no " + callback + " in " + calls.size() + " calls");
		return null;
	}
}
