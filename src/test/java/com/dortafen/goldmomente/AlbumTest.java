package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.curlhelper.CurlActivity;
import com.dortafen.goldmomente.curlhelper.CurlView;
import com.dortafen.goldmomente.utils.EditImageStepObject;
import com.dortafen.goldmomente.utils.Helper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Shop;

/** Jobs J5 to J8: the album of the voucher's project, its photos, the editor and the preview. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	static final int RED = 0xFFCC2200, BLUE = 0xFF2255CC;

	@Before
	public void shop() {
		Shop.start();
		freshInstall();
	}

	/** DAOLayer keeps its connection from one test to the next, as a process would not: each test starts on an empty store. */
	public static void freshInstall() {
		LocalDB.createInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = LocalDB.getInstance().getConnection();
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (tables.moveToNext()) {
			db.delete(tables.getString(0), null, null);
		}
		tables.close();
	}

	@Test
	public void placePhotoByCameraAndGallerySmallPhotoAsks() throws Exception {
		Photoalbum album = openAlbum().get();
		// the camera writes its photo into the file it was given
		click(album.findViewById(R.id.imageButtonTop));
		popupButton(R.id.button_takepicture);
		IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(shot.getPath()), 1400, RED);
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(album, shot, 1400);
		await(() -> DAOLayer.existingImage(0));
		assertEquals(shot.toString(), DAOLayer.getOriginPathBySite(0));
		assertEquals("0.png", new File((String) DAOLayer.existingImages().get(0)).getName());
		assertShown(album, R.id.imageButtonTop, R.id.plus_top);

		// a gallery photo narrower than 1000 px is stored only once the user agrees
		place(album, album.findViewById(101), 800, BLUE);
		AlertDialog question = dialog(album.getString(R.string.size_to_small));
		assertFalse(DAOLayer.existingImage(1));
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(DAOLayer.existingImage(1));
		assertShown(album, 101, 1 + 1110);
	}

	@Test
	public void changePhotoSplashInfoTitleRecropDelete() throws Exception {
		Photoalbum album = openAlbum().get();
		// the first start shows the info splash until it is closed
		PopupWindow splash = popup();
		assertTrue(splash.isShowing());
		click(splash.getContentView().findViewById(R.id.info_splash_close_btn));
		assertFalse(splash.isShowing());
		assertTrue(DAOLayer.getSplashHelperValue());
		click(album.findViewById(R.id.infoButton));
		assertTrue(popup().getContentView().findViewById(R.id.info_text).isShown());
		popupButton(R.id.button_abort);
		assertFalse(popup().isShowing());

		// the cover title comes from the first page's data and is edited from the top page
		TextView title = (TextView) album.findViewById(R.id.yourText);
		assertEquals("Unser Jahr in Gold", title.getText().toString());
		click(album.findViewById(R.id.imageButtonTop));
		popupButton(R.id.button_edit_title);
		AlertDialog edit = dialog(album.getString(R.string.please_type_your_text));
		((EditText) shadowOf(edit).getView()).setText("Sommer am See");
		click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Sommer am See", DAOLayer.getMyTextValue());
		assertEquals("Sommer am See", title.getText().toString());

		// crop again from the photo's origin, then delete it
		place(album, album.findViewById(102), 1200, RED);
		await(() -> DAOLayer.existingImage(2));
		String origin = DAOLayer.getOriginPathBySite(2);
		byte[] first = DAOLayer.getImagebySite(2);
		click(album.findViewById(102));
		popupButton(R.id.button_scale);
		crop(album, Uri.parse(origin), 1100);
		await(() -> !Arrays.equals(first, DAOLayer.getImagebySite(2)));
		assertEquals(origin, DAOLayer.getOriginPathBySite(2));
		click(album.findViewById(102));
		popupButton(R.id.button_deletephoto);
		assertFalse(DAOLayer.existingImage(2));
		assertTrue(album.findViewById(2 + 1110).isShown());
		assertNull(((ImageButton) album.findViewById(102)).getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editContrastBrightnessGreyscaleResetSave() throws Exception {
		ActivityController<Photoalbum> albumScreen = openAlbum();
		Photoalbum album = albumScreen.get();
		place(album, album.findViewById(103), 1200, RED);
		await(() -> DAOLayer.existingImage(3));
		click(album.findViewById(103));
		popupButton(R.id.button_edit_pic);
		Intent intent = shadowOf(album).getNextStartedActivity();
		albumScreen.pause().stop();
		Photoedit editor = Robolectric.buildActivity(Photoedit.class, intent).setup().get();
		ImageView image = (ImageView) editor.findViewById(R.id.edit_image);

		// each slider's value is kept as a step when the next tool is chosen
		click(editor.findViewById(R.id.kontrast));
		((SeekBar) editor.findViewById(R.id.kontrastseekbar)).setProgress(80);
		click(editor.findViewById(R.id.helligkeit));
		((SeekBar) editor.findViewById(R.id.helligkeitSeekBar)).setProgress(100);
		click(editor.findViewById(R.id.schwarzweis));
		assertEquals("[Contrast 80, Brightness 100]", steps());
		assertTrue(grey(centre(image)));
		click(editor.findViewById(R.id.abbrechen));
		assertEquals("[]", steps());
		assertEquals(RED, centre(image));

		// save writes the greyscale photo to its file and the album's store, and the album shows it
		click(editor.findViewById(R.id.schwarzweis));
		click(editor.findViewById(R.id.speichern));
		await(editor::isFinishing);
		assertTrue(grey(centre(BitmapFactory.decodeFile((String) DAOLayer.existingImages().get(3)))));
		assertTrue(grey(centre(Helper.getImage(DAOLayer.getImagebySite(3)))));
		albumScreen.restart().resume();
		await(() -> grey(centre((ImageView) album.findViewById(103))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewShowsPhotosAndCoverTextThenBasketEmptyIsError() throws Exception {
		Photoalbum album = openAlbum().get();
		click(album.findViewById(R.id.btnPreview));
		assertNotNull(dialog(album.getString(R.string.error_upload)));
		assertNull(shadowOf(album).getNextStartedActivity());

		place(album, album.findViewById(R.id.imageButtonTop), 1200, RED);
		await(() -> DAOLayer.existingImage(0));
		place(album, album.findViewById(R.id.imageButtonBottom), 1200, BLUE);
		await(() -> DAOLayer.existingImage(11));
		click(album.findViewById(R.id.btnPreview));
		CurlActivity preview = Robolectric.buildActivity(CurlActivity.class, shadowOf(album).getNextStartedActivity())
				.setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		CurlView pages = (CurlView) preview.findViewById(R.id.curl);
		// the cover: the photo with the title in the first page's colour (white) at its foot
		Bitmap cover = draw(pages);
		assertTrue(count(cover, RED) > 1000);
		assertTrue(count(cover, Color.WHITE) > 0);
		// the last page's back: the bottom photo, without text
		for (int i = 0; i < 11; i++) {
			tap(pages);
		}
		Bitmap back = draw(pages);
		assertTrue(count(back, BLUE) > 1000);
		assertEquals(0, count(back, Color.WHITE));
		click(preview.findViewById(R.id.btnToBasket));
		assertEquals(BasketFirstStep.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts with the voucher code GOLD10 on CodeScreen and goes on through StartScreen. */
	private static ActivityController<Photoalbum> openAlbum() throws Exception {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		((EditText) code.findViewById(R.id.type_code_et)).setText("GOLD10");
		click(code.findViewById(R.id.log_in_btn));
		Intent start = await(() -> shadowOf(code).getNextStartedActivity());
		StartScreen screen = Robolectric.buildActivity(StartScreen.class, start).setup().get();
		click(screen.findViewById(R.id.button_start));
		return Robolectric.buildActivity(Photoalbum.class, shadowOf(screen).getNextStartedActivity()).setup();
	}

	/** Places a gallery photo of the given width on the page of the button. */
	static void place(Activity album, View button, int width, int color) throws Exception {
		click(button);
		popupButton(R.id.button_opengallery);
		IntentForResult gallery = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = photo(File.createTempFile("gallery", ".png"), width, color);
		shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(album, picked, width);
	}

	/** The crop screen: writes a crop of the given width of the (one-coloured) photo into its output file. */
	static void crop(Activity album, Uri origin, int width) throws Exception {
		IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(origin, crop.intent.getData());
		Uri output = Crop.getOutput(crop.intent);
		photo(new File(output.getPath()), width, centre(BitmapFactory.decodeFile(origin.getPath())));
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

	static String steps() {
		StringBuilder steps = new StringBuilder();
		for (Object step : DAOLayer.getEditImageSteps().values()) {
			EditImageStepObject edit = (EditImageStepObject) step;
			steps.append(steps.length() == 0 ? "" : ", ").append(edit.getKind()).append(' ').append(edit.getValue());
		}
		return "[" + steps + "]";
	}

	static int centre(ImageView view) {
		return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static boolean grey(int color) {
		return Color.red(color) > 0 && Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.green(color) - Color.blue(color)) < 8;
	}

	/** The number of pixels of that colour (white: the cover text, nothing else on the pages is white). */
	static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A tap on the right half turns the page. */
	static void tap(View view) {
		float x = view.getWidth() * 0.9f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void assertShown(Activity album, int button, int plus) {
		assertNotNull(await(() -> ((BitmapDrawable) ((ImageButton) album.findViewById(button)).getDrawable()).getBitmap()));
		assertEquals(View.GONE, album.findViewById(plus).getVisibility());
	}

	/** The dialog with that title or message, once it is shown. */
	static AlertDialog dialog(String text) {
		return await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && (text.equals(String.valueOf(shadowOf(dialog).getTitle()))
					|| text.equals(String.valueOf(shadowOf(dialog).getMessage()))) ? dialog : null;
		});
	}

	static void popupButton(int id) {
		click(popup().getContentView().findViewById(id));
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
