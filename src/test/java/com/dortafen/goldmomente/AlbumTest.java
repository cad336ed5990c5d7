package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Shop;

/** Jobs J5 to J8: the album of the voucher's project, its photos, the editor and the preview. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@BeforeClass
	public static void shop() {
		Shop.start();
	}

	@Test
	public void placePhotoByCameraAndGallerySmallPhotoAsks() throws Exception {
		Photoalbum album = openAlbum();
		// the camera writes its photo into the file it was given
		click(album.findViewById(R.id.imageButtonTop));
		popupButton(R.id.button_takepicture);
		IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(shot.getPath()), 1400, 0xFFCC2200);
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(album, shot);
		await(() -> DAOLayer.existingImage(0));
		assertEquals(shot.toString(), DAOLayer.getOriginPathBySite(0));
		assertEquals("0.png", new File((String) DAOLayer.existingImages().get(0)).getName());
		assertShown(album, R.id.imageButtonTop, R.id.plus_top);

		// a gallery photo narrower than 1000 px is stored only once the user agrees
		place(album, album.findViewById(101), 800, 0xFF2255CC);
		AlertDialog question = dialog(album.getString(R.string.size_to_small));
		assertFalse(DAOLayer.existingImage(1));
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(DAOLayer.existingImage(1));
		assertShown(album, 101, 1 + 1110);
	}

	/** Starts with the voucher code GOLD10 on CodeScreen and goes on through StartScreen. */
	private static Photoalbum openAlbum() throws Exception {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		((EditText) code.findViewById(R.id.type_code_et)).setText("GOLD10");
		click(code.findViewById(R.id.log_in_btn));
		Intent start = await(() -> shadowOf(code).getNextStartedActivity());
		StartScreen screen = Robolectric.buildActivity(StartScreen.class, start).setup().get();
		click(screen.findViewById(R.id.button_start));
		return Robolectric.buildActivity(Photoalbum.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Places a gallery photo of the given width on the page of the button. */
	static void place(Activity album, View button, int width, int color) throws Exception {
		click(button);
		popupButton(R.id.button_opengallery);
		IntentForResult gallery = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = photo(File.createTempFile("gallery", ".png"), width, color);
		shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(album, picked);
	}

	/** The crop screen: crops the whole photo into its output file. */
	static void crop(Activity album, Uri origin) throws Exception {
		IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(origin, crop.intent.getData());
		Uri output = Crop.getOutput(crop.intent);
		Files.copy(new File(origin.getPath()).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
	}

	static Uri photo(File file, int width, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, width * 1819 / 2551, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	static void assertShown(Activity album, int button, int plus) {
		assertNotNull(await(() -> ((BitmapDrawable) ((ImageButton) album.findViewById(button)).getDrawable()).getBitmap()));
		assertEquals(View.GONE, album.findViewById(plus).getVisibility());
	}

	/** The dialog with that title, once it is shown. */
	static AlertDialog dialog(String title) {
		return await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
		});
	}

	static void popupButton(int id) {
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the value is there (not null, not false): AsyncTasks run on their own threads. */
	static <T> T await(Supplier<T> value) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T v;
			try {
				v = value.get();
			} catch (NullPointerException e) {
				v = null;
			}
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		return null;
	}
}
