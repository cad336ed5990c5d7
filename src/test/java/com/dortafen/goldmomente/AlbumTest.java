package com.dortafen.goldmomente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.curlhelper.CurlActivity;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.Shop;

/**
 * Placing, editing and previewing photos in the voucher's project. The steps below are shared with WLAlbumTest; camera, gallery and crop
 * screen hand back their results as on a device. Editor and preview are checked by pixels: native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	public static final int RED = 0xFFCC2200, BLUE = 0xFF2255CC;

	@Before
	public void shopAndFreshInstall() {
		Shop.start();
		freshInstall();
	}

	@Test
	public void placePhotoByCameraAndGallerySmallPhotoAsks() throws Exception {
		Photoalbum album = openAlbum().get();
		placeBothWays(album, R.id.imageButtonTop, 0, 101, 1);
		assertEquals(View.GONE, album.findViewById(R.id.plus_top).getVisibility());
		assertEquals(View.GONE, album.findViewById(1 + 1110).getVisibility());
	}

	@Test
	public void cameraWhileAlbumRecreatedThenSystemCropWithoutBitmap() throws Exception {
		shootRecreatedSystemCrop(openAlbum(), 101, 1);
	}

	@Test
	public void changePhotoSplashInfoTitleRecropDelete() throws Exception {
		Photoalbum album = openAlbum().get();
		splashAndInfo(album, R.id.info_splash_close_btn);
		assertFalse("000".equals(DAOLayer.getGalleryCounter()));
		// the title comes from the first page's data; the project lets the top page edit it
		TextView title = (TextView) album.findViewById(R.id.yourText);
		assertEquals("Unser Jahr in Gold", title.getText().toString());
		title(album, "Sommer am See");
		assertEquals("Sommer am See", title.getText().toString());
		recropAndDelete(album, 102, 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editContrastBrightnessGreyscaleResetSave() throws Exception {
		edit(openAlbum(), 103, 3, Photoedit.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewShowsPhotosAndCoverTextThenBasketEmptyIsError() throws Exception {
		Bitmap[] pages = preview(openAlbum().get(), 11, CurlActivity.class, BasketFirstStep.class);
		// the title in the first page's colour, white, on the cover only
		assertTrue(count(pages[0], Color.WHITE) > 0);
		assertEquals(0, count(pages[1], Color.WHITE));
	}

	/** Enters the voucher code GOLD10 on CodeScreen and goes on through StartScreen. */
	private static ActivityController<Photoalbum> openAlbum() {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		((EditText) code.findViewById(R.id.type_code_et)).setText("GOLD10");
		click(code.findViewById(R.id.log_in_btn));
		StartScreen start = Robolectric.buildActivity(StartScreen.class, await(() -> shadowOf(code).getNextStartedActivity())).setup().get();
		click(start.findViewById(R.id.button_start));
		return Robolectric.buildActivity(Photoalbum.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	/** DAOLayer keeps its connection from test to test: each test starts on an empty store. */
	public static void freshInstall() {
		LocalDB.createInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = LocalDB.getInstance().getConnection();
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (tables.moveToNext()) {
			db.delete(tables.getString(0), null, null);
		}
		tables.close();
	}

	/** A camera photo, then a gallery photo narrower than 1000 px: stored once the user agrees. */
	public static void placeBothWays(Activity album, int camera, int cameraSite, int gallery, int gallerySite) throws Exception {
		Uri shot = shoot(album, camera, 1400, RED);
		await(() -> DAOLayer.existingImage(cameraSite));
		assertEquals(shot.toString(), DAOLayer.getOriginPathBySite(cameraSite));
		assertEquals(cameraSite + ".png", new File((String) DAOLayer.existingImages().get(cameraSite)).getName());
		assertEquals(RED, (int) await(() -> centre((ImageView) album.findViewById(camera))));

		place(album, gallery, 800, BLUE);
		AlertDialog question = dialog(album.getString(R.string.size_to_small));
		assertFalse(DAOLayer.existingImage(gallerySite));
		click(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(DAOLayer.existingImage(gallerySite));
		assertEquals(BLUE, centre((ImageView) album.findViewById(gallery)));
	}

	/** The album is recreated while the camera is open; the system crop (Samsung) hands back no bitmap: the photo is cropped again. */
	public static void shootRecreatedSystemCrop(ActivityController<? extends Activity> albumScreen, int button, int site) throws Exception {
		click(albumScreen.get().findViewById(button));
		popupButton(R.id.button_takepicture);
		IntentForResult camera = shadowOf(albumScreen.get()).getNextStartedActivityForResult();
		Uri shot = (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(shot.getPath()), 1400, RED);
		Activity album = albumScreen.recreate().get();
		ShadowBuild.setManufacturer("samsung");
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult systemCrop = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(shot, systemCrop.intent.getData());
		shadowOf(album).receiveResult(systemCrop.intent, Activity.RESULT_OK, new Intent());
		crop(album, shot, 1400);
		await(() -> DAOLayer.existingImage(site));
		assertEquals(shot.toString(), DAOLayer.getOriginPathBySite(site));
	}

	/** The first start's info splash until closed, then the info popup. */
	public static void splashAndInfo(Activity album, int close) {
		PopupWindow splash = popup();
		assertTrue(splash.isShowing());
		click(splash.getContentView().findViewById(close));
		assertFalse(splash.isShowing());
		assertTrue(DAOLayer.getSplashHelperValue());
		click(album.findViewById(R.id.infoButton));
		assertTrue(popup().isShowing());
		popupButton(R.id.button_abort);
		assertFalse(popup().isShowing());
	}

	/** The cover's text, typed in the dialog of the top page's popup. */
	public static void title(Activity album, String text) {
		click(album.findViewById(R.id.imageButtonTop));
		popupButton(R.id.button_edit_title);
		AlertDialog edit = dialog(album.getString(R.string.please_type_your_text));
		((EditText) shadowOf(edit).getView()).setText(text);
		click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(text, DAOLayer.getMyTextValue());
	}

	/** A placed photo cropped again from its origin, then deleted. */
	public static void recropAndDelete(Activity album, int button, int site) throws Exception {
		place(album, button, 1200, RED);
		await(() -> DAOLayer.existingImage(site));
		String origin = DAOLayer.getOriginPathBySite(site);
		byte[] first = DAOLayer.getImagebySite(site);
		click(album.findViewById(button));
		popupButton(R.id.button_scale);
		crop(album, Uri.parse(origin), 1100);
		await(() -> !Arrays.equals(first, DAOLayer.getImagebySite(site)));
		assertEquals(origin, DAOLayer.getOriginPathBySite(site));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());

		click(album.findViewById(button));
		popupButton(R.id.button_deletephoto);
		assertFalse(DAOLayer.existingImage(site));
		assertTrue(album.findViewById(site + 1110).isShown());
		assertNull(((BitmapDrawable) ((ImageButton) album.findViewById(button)).getDrawable()).getBitmap());
	}

	/** A step left by back is gone; contrast and brightness kept as steps, greyscale, reset; saved greyscale alike in file and store, shown on return. */
	public static Activity edit(ActivityController<? extends Activity> albumScreen, int button, int site, Class<? extends Activity> editorClass) throws Exception {
		Activity album = albumScreen.get();
		place(album, button, 1200, RED);
		await(() -> DAOLayer.existingImage(site));
		click(album.findViewById(button));
		popupButton(R.id.button_edit_pic);
		Intent intent = shadowOf(album).getNextStartedActivity();
		albumScreen.pause().stop();
		// a contrast step left by the on-screen back button is not kept for a later save
		Activity left = Robolectric.buildActivity(editorClass, intent).setup().get();
		click(left.findViewById(R.id.kontrast));
		((SeekBar) left.findViewById(R.id.kontrastseekbar)).setProgress(30);
		click(left.findViewById(R.id.kontrast));
		click(left.findViewById(R.id.back));
		assertTrue(left.isFinishing());
		Activity editor = Robolectric.buildActivity(editorClass, intent).setup().get();
		ImageView image = (ImageView) editor.findViewById(R.id.edit_image);

		click(editor.findViewById(R.id.kontrast));
		((SeekBar) editor.findViewById(R.id.kontrastseekbar)).setProgress(80);
		click(editor.findViewById(R.id.helligkeit));
		((SeekBar) editor.findViewById(R.id.helligkeitSeekBar)).setProgress(100);
		click(editor.findViewById(R.id.schwarzweis));
		StringBuilder steps = new StringBuilder();
		for (Object step : DAOLayer.getEditImageSteps().values()) {
			steps.append(((EditImageStepObject) step).getKind()).append(' ').append(((EditImageStepObject) step).getValue()).append(';');
		}
		assertEquals("Contrast 80;Brightness 100;", steps.toString());
		assertTrue(grey(centre(image)));
		click(editor.findViewById(R.id.abbrechen));
		assertTrue(DAOLayer.getEditImageSteps().isEmpty());
		assertEquals(RED, centre(image));

		click(editor.findViewById(R.id.schwarzweis));
		click(editor.findViewById(R.id.speichern));
		await(editor::isFinishing);
		// the file that is uploaded holds what was shown: the reset left no step behind
		int saved = centre(Helper.getImage(DAOLayer.getImagebySite(site)));
		assertTrue(grey(saved));
		assertEquals(saved, centre(BitmapFactory.decodeFile((String) DAOLayer.existingImages().get(site))));
		albumScreen.restart().resume();
		await(() -> grey(centre((ImageView) album.findViewById(button))));
		return editor;
	}

	/** No photo: an error. Photos on top and back page: the cover, then the basket and back, the last page's back (returned). */
	public static Bitmap[] preview(Activity album, int lastSite, Class<? extends Activity> screen, Class<?> basket) throws Exception {
		click(album.findViewById(R.id.btnPreview));
		dialog(album.getString(R.string.error_upload));
		assertNull(shadowOf(album).getNextStartedActivity());

		place(album, R.id.imageButtonTop, 1200, RED);
		await(() -> DAOLayer.existingImage(0));
		place(album, R.id.imageButtonBottom, 1200, BLUE);
		await(() -> DAOLayer.existingImage(lastSite));
		click(album.findViewById(R.id.btnPreview));
		ActivityController<? extends Activity> run = Robolectric.buildActivity(screen, shadowOf(album).getNextStartedActivity()).setup().visible();
		Activity preview = run.get();
		shadowOf(Looper.getMainLooper()).idle();
		View pages = preview.findViewById(R.id.curl);
		Bitmap cover = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap back = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
		pages.draw(new Canvas(cover));
		for (int i = 0; i < lastSite; i++) { // a tap on the right half turns a page
			float x = pages.getWidth() * 0.9f, y = pages.getHeight() / 2f;
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		}
		click(preview.findViewById(R.id.btnToBasket));
		assertEquals(basket.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		run.pause().stop().restart().resume(); // back from the basket: still on the last page
		pages.draw(new Canvas(back));
		assertTrue(count(cover, RED) > 1000 && count(back, BLUE) > 1000);
		return new Bitmap[] { cover, back };
	}

	/** The camera writes its photo into the file it was given; then the crop screen. */
	public static Uri shoot(Activity album, int button, int width, int color) throws Exception {
		click(album.findViewById(button));
		popupButton(R.id.button_takepicture);
		IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(shot.getPath()), width, color);
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(album, shot, width);
		return shot;
	}

	/** The gallery hands back a photo's URI; then the crop screen. */
	public static void place(Activity album, int button, int width, int color) throws Exception {
		click(album.findViewById(button));
		popupButton(R.id.button_opengallery);
		IntentForResult gallery = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = photo(File.createTempFile("gallery", ".png"), width, color);
		shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(album, picked, width);
	}

	/** The crop screen writes a crop (here: width) of the one-coloured photo into its output file. */
	public static void crop(Activity album, Uri origin, int width) throws Exception {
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

	static int centre(ImageView view) {
		return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static boolean grey(int color) {
		return Color.red(color) > 0 && Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.green(color) - Color.blue(color)) < 8;
	}

	public static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	/** The latest popup; a shown one is in its screen's window, as a device adds it to no other. */
	static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup.isShowing()) {
			assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
		}
		return popup;
	}

	static void popupButton(int id) {
		click(popup().getContentView().findViewById(id));
	}

	/** The dialog with that title or message, once it is shown. */
	static AlertDialog dialog(String text) {
		return await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog.isShowing() && (text.equals(String.valueOf(shadowOf(dialog).getTitle()))
					|| text.equals(String.valueOf(shadowOf(dialog).getMessage()))) ? dialog : null;
		});
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the value is there (not null, not false): AsyncTasks run on their own threads. */
	static <T> T await(Supplier<T> value) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = null;
			try {
				v = value.get();
			} catch (NullPointerException e) {
				// not there yet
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
		throw new AssertionError("timed out");
	}
}
