package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Shop;

/** From the code screen to a project album or the no-code album, through the shop's stand-in, and the next start's forward. */
@RunWith(RobolectricTestRunner.class)
public class VoucherFlowTest {

	@Before
	public void shopAndNoActiveAlbum() {
		Shop.start();
		// DAOLayer keeps its database from one test to the next (unlike a new process): start with no album active
		LocalDB.createInstance(RuntimeEnvironment.getApplication());
		DAOLayer.setAlbumNotActive();
	}

	@Test
	public void voucherCodeLoadsProjectStartScreenOpensAlbumOrLeaves() {
		CodeScreen code = enter("GOLD10");
		Intent next = await(() -> shadowOf(code).getNextStartedActivity());
		assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
		// the voucher names project 42: its JSON is stored for Helper, its art unpacked
		assertEquals("42", Shop.last("project").get("id"));
		assertEquals("42", Shop.last("picturezip").get("id"));
		assertEquals("MyPictures_Gold_42", DAOLayer.getActiveAlbum().get("name"));
		assertEquals(12, Helper.getInstance().getPageNumber());

		StartScreen start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
		assertArt("startscreen.png", ((BitmapDrawable) start.findViewById(R.id.startscreen_background).getBackground()).getBitmap());
		assertArt("logo.png", ((BitmapDrawable) ((ImageView) start.findViewById(R.id.logo)).getDrawable()).getBitmap());
		Button startButton = (Button) start.findViewById(R.id.button_start);
		assertEquals(Color.parseColor("#B8860B"), ((ColorDrawable) startButton.getBackground()).getColor());

		startButton.performClick();
		assertOpens(Photoalbum.class, start);
		// back leaves the app: the code screen is asked to exit, and does
		start.onBackPressed();
		Intent exit = shadowOf(start).getNextStartedActivity();
		assertTrue(start.isFinishing() && exit.getBooleanExtra("Exit me", false));
		assertTrue(Robolectric.buildActivity(CodeScreen.class, exit).setup().get().isFinishing());

		// the next start forwards to the active album, but only while its art is unpacked
		assertStarts(StartScreen.class);
		SlidingMenuHelper.deleteDir(new File(Helper.getInstance().getZipFolderPath()));
		assertStarts(null);
	}

	@Test
	public void wrongOrEmptyCodeShowsInvalidCode() {
		for (String typed : new String[] { "FALSCH", "" }) {
			CodeScreen code = enter(typed);
			AlertDialog dialog = await(() -> {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest instanceof ProgressDialog || latest == null || !latest.isShowing() ? null : latest;
			});
			assertEquals(code.getString(R.string.code_invalid), shadowOf(dialog).getMessage().toString());
			assertEquals(typed, Shop.last("voucher").get("id"));
			assertNull(shadowOf(code).getNextStartedActivity());
			assertTrue(DAOLayer.getActiveAlbum().isEmpty());
			dialog.dismiss();
		}
	}

	@Test
	public void noCodeLinkOpensWhitelabelAlbum() {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		DAOLayer.createCode("GOLD10", "42", "value", "10", "EUR", 1);
		code.findViewById(R.id.no_code_tv).performClick();
		Intent next = shadowOf(code).getNextStartedActivity();
		assertEquals(com.dortafen.goldmomente.whitelabel.StartScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("MyPictures", DAOLayer.getActiveAlbum().get("name"));
		assertTrue(DAOLayer.getCode().isEmpty());
		assertEquals(16, Helper.getInstance().getPageNumber());

		Activity start = Robolectric.buildActivity(com.dortafen.goldmomente.whitelabel.StartScreen.class, next).setup().get();
		DAOLayer.insertSplashHelper(); // a visited album: before the first visit the info splash screen comes first (MenuTest)
		start.findViewById(R.id.button_start).performClick();
		assertOpens(com.dortafen.goldmomente.whitelabel.Photoalbum.class, start);
		// the next start opens the whitelabel album again
		assertStarts(com.dortafen.goldmomente.whitelabel.StartScreen.class);
	}

	private static CodeScreen enter(String typed) {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		((EditText) code.findViewById(R.id.type_code_et)).setText(typed);
		code.findViewById(R.id.log_in_btn).performClick();
		return code;
	}

	/** The screen that from started is the given one, and it opens. */
	private static void assertOpens(Class<? extends Activity> screen, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(screen, next).setup().get().isFinishing());
	}

	/** A new start of the app: CodeScreen opens the given screen, or none. */
	private static void assertStarts(Class<?> screen) {
		Intent next = shadowOf(Robolectric.buildActivity(CodeScreen.class).setup().get()).getNextStartedActivity();
		assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
	}

	private static void assertArt(String name, Bitmap shown) {
		assertTrue(new File(Helper.getInstance().getZipFolderPath(), "android/" + name).isFile());
		assertTrue(name, shown.sameAs(BitmapFactory.decodeFile("stubs/shop/projects/42/android/" + name)));
	}

	/** Runs the main looper until the background tasks' result arrives. */
	private static <T> T await(Supplier<T> result) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.get();
			if (value != null)
				return value;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no result within 30 s");
	}
}
