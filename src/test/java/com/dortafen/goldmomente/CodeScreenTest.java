/*
 * Launches CodeScreen under Robolectric and checks three things: the code-entry views are visible,
 * a device id starting with "android_" is stored and reported alike by DAOLayer and Helper across
 * a second launch a minute later, and the VideoView's URI names the bundled raw/intro resource
 * whose bytes match what the content resolver serves for it.
 */
package com.dortafen.goldmomente;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.utils.Helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The app starts on CodeScreen. */
@RunWith(RobolectricTestRunner.class)
public class CodeScreenTest {

	@Test
	public void startShowsCodeEntryKeepsDeviceIdAndPlaysIntro() throws Exception {
		CodeScreen screen = Robolectric.buildActivity(CodeScreen.class).setup().get();
		// isShown requires the view and all its ancestors to be visible, so presence in the layout
		// alone would not pass.
		for (int id : new int[] { R.id.type_code_et, R.id.log_in_btn, R.id.no_code_tv, R.id.iv_logo }) {
			assertTrue(screen.findViewById(id).isShown());
		}

		String deviceId = DAOLayer.getDeviceCode();
		// The id itself is the failure message, so a wrong prefix prints the value.
		assertTrue(deviceId, deviceId.startsWith("android_"));
		assertEquals(deviceId, Helper.getInstance().getDeviceID());

		// a later start, at another time, keeps the stored id
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Robolectric.buildActivity(CodeScreen.class).setup();
		assertEquals(deviceId, DAOLayer.getDeviceCode());
		assertEquals(deviceId, Helper.getInstance().getDeviceID());

		// the intro is raw/intro
		String intro = shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString();
		assertEquals("android.resource://com.dortafen.goldmomente/" + R.raw.intro, intro);
		byte[] clip = read(screen.getResources().openRawResource(R.raw.intro));
		assertTrue(clip.length > 0);
		// Opening the URI the VideoView got proves it resolves to that same resource byte for
		// byte, not just that the string has the right form.
		assertArrayEquals(clip, read(screen.getContentResolver().openInputStream(Uri.parse(intro))));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// With a non-empty buffer read returns at least one byte or -1, so the loop ends only at
		// end of stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
