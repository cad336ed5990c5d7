package com.dortafen.goldmomente.whitelabel;

import static com.dortafen.goldmomente.AlbumTest.click;
import static com.dortafen.goldmomente.AlbumTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dortafen.goldmomente.AlbumTest;
import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.curlhelper.CurlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The album without a code: splash popup, photos, caption, editor and preview, through the steps AlbumTest shares. */
@RunWith(RobolectricTestRunner.class)
public class WLAlbumTest {

	@Before
	public void freshInstall() {
		AlbumTest.freshInstall();
	}

	@Test
	public void placePhotoByCameraAndGallerySmallPhotoAsks() throws Exception {
		Photoalbum album = openAlbum().get();
		// the back page, site 15, is the address page
		AlbumTest.placeBothWays(album, R.id.imageButtonTop, 0, R.id.imageButtonBottom, 15);
		assertEquals(View.GONE, album.findViewById(R.id.wl_plus_top).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.wl_plus_bottom).getVisibility());
		assertTrue(album.findViewById(R.id.adress_field_bottom).isShown());
	}

	@Test
	public void cameraWhileAlbumRecreatedThenSystemCropWithoutBitmap() throws Exception {
		AlbumTest.shootRecreatedSystemCrop(openAlbum(), 104, 4);
	}

	@Test
	public void changePhotoSplashInfoCaptionRecropDelete() throws Exception {
		Photoalbum album = openAlbum().get();
		AlbumTest.splashAndInfo(album, R.id.info_splash_close_Image);
		assertFalse(album.findViewById(R.id.yourTextBackground).isShown());
		AlbumTest.title(album, "Ferien 2024");
		assertEquals("Ferien 2024", ((TextView) album.findViewById(R.id.yourText)).getText().toString());
		assertTrue(album.findViewById(R.id.yourTextBackground).isShown());
		AlbumTest.recropAndDelete(album, 105, 5);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editContrastBrightnessGreyscaleResetSave() throws Exception {
		// the photo on the address page is edited under the address field
		Photoedit editor = (Photoedit) AlbumTest.edit(openAlbum(), R.id.imageButtonBottom, 15, Photoedit.class);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.adress_field).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewShowsPhotosCaptionAddressThenBasketEmptyIsError() throws Exception {
		Photoalbum album = openAlbum().get();
		AlbumTest.title(album, "Ferien 2024");
		Bitmap[] pages = AlbumTest.preview(album, 15, CurlActivity.class, BasketFirstStep.class);
		// the caption in white on the cover; the white address field on the last page
		assertTrue(count(pages[0], Color.WHITE) > 0);
		assertTrue(count(pages[1], Color.WHITE) > 1000);
		// without its photo the last page is the bundled page, under the address field as well
		DAOLayer.deleteImages(15);
		CurlView last = (CurlView) Robolectric.buildActivity(CurlActivity.class).setup().visible().get().findViewById(R.id.curl);
		last.setCurrentIndex(8);
		pages[1].eraseColor(0);
		last.draw(new Canvas(pages[1]));
		assertTrue(count(pages[1], Color.WHITE) > 1000);
	}

	/** Starts without a code: CodeScreen's no-code link, then the whitelabel StartScreen. */
	private static ActivityController<Photoalbum> openAlbum() {
		CodeScreen code = Robolectric.buildActivity(CodeScreen.class).setup().get();
		click(code.findViewById(R.id.no_code_tv));
		StartScreen start = Robolectric.buildActivity(StartScreen.class, shadowOf(code).getNextStartedActivity()).setup().get();
		click(start.findViewById(R.id.button_start));
		return Robolectric.buildActivity(Photoalbum.class, shadowOf(start).getNextStartedActivity()).setup();
	}
}
