/*
 * Drives the sliding menu and the options menu of the project StartScreen and the whitelabel
 * StartScreen through shared helpers, and follows the whitelabel start through InfoSplashScreen.
 * Before each test a record for project 77 is stored from the JSON under stubs/shop, so Helper
 * answers with that project's data. Each menu test runs twice, once clicking sliding-menu rows by
 * position and once clicking options items by id; both go through choose, and assertPopup then
 * checks the popup's title and text and that back closes it without finishing the screen. Log out
 * must clear the active album and start CodeScreen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.whitelabel.InfoSplashScreen;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sliding menu and the options menu in both flavours; the info splash screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void storedProject() throws Exception {
		// Database and Helper context are set first so the insert below has a database, and Helper
		// a context for its folder paths.
		LocalDB.createInstance(RuntimeEnvironment.getApplication());
		Helper.getInstance().setContext(RuntimeEnvironment.getApplication());
		// project 77 as CodeScreen stores it: its imprint is its own, its other texts are "false"
		String project = new String(Files.readAllBytes(Paths.get("stubs/shop/projects/77/project.json")), "UTF-8");
		// requested_project is the string "77", the same string id the project test passes to
		// setActiveAlbumByName.
		DAOLayer.insertJSONForProject(new JSONObject().put("requested_project", "77").put("details", new JSONObject(project)).toString());
	}

	@Test
	public void topMenusShowProjectOrBundledTextsAndLogOut() throws Exception {
		// false takes the sliding-menu path of choose, true the options-menu path; the album and
		// art folder are set up anew each round because log out at the end clears them.
		for (boolean options : new boolean[] { false, true }) {
			DAOLayer.setActiveAlbumByName("MyPictures_Silber_77", "77");
			// The android folder in the zip folder is created here so the log-out check can tell
			// whether it was removed.
			File art = new File(Helper.getInstance().getZipFolderPath(), "android");
			art.mkdirs();
			StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
			SlidingMenu menu = openAndBackCloses(screen);

			// Positions are sliding-menu rows (1 functions, 2 imprint, 0 log out); the options
			// path ignores them and uses the item id.
			assertPopup(screen, menu, options, 1, R.id.menu_function, "Funktionen", screen.getString(R.string.wl_menu_function_text));
			assertPopup(screen, menu, options, 2, R.id.menu_impressum, "Impressum", "Silberbuch, Beispielweg 7, 54321 Beispielstadt");

			choose(screen, menu, options, 0, R.id.menu_log_out);
			assertLoggedOut(screen);
			// The project flavour's log out deletes the art folder made above.
			assertFalse(art.exists());
		}
	}

	@Test
	public void whitelabelMenusShowBundledTextsAndLogOut() throws Exception {
		for (boolean options : new boolean[] { false, true }) {
			DAOLayer.setActiveAlbumByName("MyPictures", Helper.getInstance().getCustomerIDLiveWhitelabel());
			File art = new File(Helper.getInstance().getZipFolderPath(), "android");
			art.mkdirs();
			Activity screen = Robolectric.buildActivity(com.dortafen.goldmomente.whitelabel.StartScreen.class).setup().get();
			SlidingMenu menu = openAndBackCloses(screen);

			assertPopup(screen, menu, options, 2, R.id.menu_impressum, "Impressum", screen.getString(R.string.wl_menu_impressum_text));
			// The whitelabel list has privacy at row 4; both texts here come from bundled string
			// resources.
			assertPopup(screen, menu, options, 4, R.id.menu_privacy, "Datenschutz", screen.getString(R.string.wl_menu_privacy_text));

			choose(screen, menu, options, 0, R.id.menu_log_out);
			assertLoggedOut(screen);
			// Unlike the project flavour, the whitelabel log out leaves the art folder in place.
			assertTrue(art.exists());
		}
	}

	@Test
	public void infoSplashScreenComesBeforeTheAlbumsFirstVisit() {
		DAOLayer.setActiveAlbumByName("MyPictures", Helper.getInstance().getCustomerIDLiveWhitelabel());
		// Emptying SplashHelper makes the album count as not yet visited, so the start button
		// leads to InfoSplashScreen.
		LocalDB.getInstance().getConnection().delete("SplashHelper", null, null);
		Activity start = Robolectric.buildActivity(com.dortafen.goldmomente.whitelabel.StartScreen.class).setup().get();
		start.findViewById(R.id.button_start).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(InfoSplashScreen.class.getName(), next.getComponent().getClassName());

		// Each close control, image and button, is tried on a fresh InfoSplashScreen built from
		// the same intent; each must open the whitelabel Photoalbum while the splash itself stays
		// unfinished.
		for (int control : new int[] { R.id.info_splash_close_Image, R.id.info_splash_close_btn }) {
			InfoSplashScreen splash = Robolectric.buildActivity(InfoSplashScreen.class, next).setup().get();
			splash.findViewById(control).performClick();
			assertEquals(com.dortafen.goldmomente.whitelabel.Photoalbum.class.getName(),
					shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertFalse(splash.isFinishing());
		}

		// once the album's first-visit popup is closed, start opens the album directly
		DAOLayer.insertSplashHelper();
		start.findViewById(R.id.button_start).performClick();
		assertEquals(com.dortafen.goldmomente.whitelabel.Photoalbum.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** A right-to-left swipe over the screen's empty middle, then the menu button opens the sliding menu; back closes it and the screen stays. */
	private static SlidingMenu openAndBackCloses(Activity screen) {
		// The menu is reached by walking up from the list's view to the enclosing SlidingMenu.
		View menu = screen.findViewById(R.id.sliding_menu_list);
		while (!(menu instanceof SlidingMenu)) {
			menu = (View) menu.getParent();
		}
		View root = screen.getWindow().getDecorView();
		// The swipe runs along the vertical middle, from 80% to 20% of the width, so it moves
		// right to left.
		float y = root.getHeight() / 2f;
		// First round swipes, second taps the menu button; after either the menu must show, and
		// back must close it while the activity stays open.
		for (boolean swipe : new boolean[] { true, false }) {
			if (swipe) {
				root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() * 0.8f, y, 0));
				root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, root.getWidth() * 0.2f, y, 0));
				root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, root.getWidth() * 0.2f, y, 0));
			} else {
				screen.findViewById(R.id.menu_btn).performClick();
			}
			assertTrue(((SlidingMenu) menu).isMenuShowing());
			screen.onBackPressed();
			assertFalse(((SlidingMenu) menu).isMenuShowing());
			assertFalse(screen.isFinishing());
		}
		return (SlidingMenu) menu;
	}

	private static void choose(Activity screen, SlidingMenu menu, boolean options, int position, int itemId) {
		if (options) {
			assertTrue(shadowOf(screen).clickMenuItem(itemId));
		} else {
			menu.showMenu();
			ListView list = (ListView) screen.findViewById(R.id.sliding_menu_list);
			// getChildAt counts visible rows, which matches the adapter position only while the
			// list is at its top; the id argument is the position too.
			list.performItemClick(list.getChildAt(position), position, position);
			// A row click is expected to close the sliding menu itself.
			assertFalse(menu.isMenuShowing());
		}
		// Idling the main looper lets work the click posted run before the caller's assertions
		// look for the popup or the next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPopup(Activity screen, SlidingMenu menu, boolean options, int position, int itemId, String title, String text) {
		choose(screen, menu, options, position, itemId);
		PopupWindow popup = AlbumTest.popup();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals(title, ((TextView) content.findViewById(R.id.menuTitle)).getText().toString());
		// The expected text goes through Html.fromHtml too, so markup in the resources is compared
		// as displayed text.
		assertEquals(Html.fromHtml(text).toString(), ((TextView) content.findViewById(R.id.menu_item_text)).getText().toString());
		// back closes the popup first: a focusable popup takes the key as a device gives it, else the screen
		if (popup.isFocusable()) {
			content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			screen.onBackPressed();
		}
		assertFalse(popup.isShowing());
		assertFalse(screen.isFinishing());
	}

	private static void assertLoggedOut(Activity screen) {
		// An empty result from getActiveAlbum marks that no album is active any more.
		assertTrue(DAOLayer.getActiveAlbum().isEmpty());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CodeScreen.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP is tested as one bit, so other flags on the intent do not matter.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
