/*
 * Shows a page-curl preview of the album being built, with a sliding menu, an info popup, and
 * buttons to go back or open the basket. CurlView asks the inner PageProvider for each page, and
 * the provider builds both sides from stored image bytes or from template PNGs in the zip folder.
 * Cover text, overlays and colours come from Helper's page map and colour map. The current page
 * index survives a configuration change through onRetainNonConfigurationInstance and is read back
 * in onCreate and onResume.
 */
package com.dortafen.goldmomente.curlhelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortafen.goldmomente.BasketFirstStep;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.util.Map;

public class CurlActivity extends Activity {

	/**
	 * Owns the sliding menu and its own popup; onBackPressed checks both before leaving the
	 * activity.
	 */
	private SlidingMenuHelper mMenuHelper;
	private Helper mHelper;
	private CurlView mCurlView;
	/**
	 * Info popup; the field always points at the most recently built window so it can be dismissed
	 * later.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Keyed by 1-based page number, holding the "overlay", "image" and "color" strings; loadBitmap
	 * reloads it from Helper on every call.
	 */
	Map<Integer, Map<String, String>> mPageMap;
	private static final String TAG = "CurlActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		// Import Helper with getInstance()
		mHelper = Helper.getInstance();
		// Later Helper calls such as getTypefaceIcon and getBitmap use this activity as their
		// context.
		mHelper.setContext(this);

		mMenuHelper = new SlidingMenuHelper(this, this);
		TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
		mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
		// Sliding is disabled so the menu opens only through the button; the behind offset of 700
		// is in pixels.
		mMenuHelper.getmMenu().setSlidingEnabled(false);
		mMenuHelper.getmMenu().setBehindOffset(700);
		mMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuHelper.getmMenu().isMenuShowing()) {
					mMenuHelper.getmMenu().showContent();
				} else {
					mMenuHelper.getmMenu().showMenu();
				}
			}
		});


		LinearLayout backgroundImage = (LinearLayout) this.findViewById(R.id.background);
		ImageView logoImage = (ImageView) this.findViewById(R.id.logo);
		Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator
				+ "logo" + ".png");
		logoImage.setImageDrawable(new BitmapDrawable(getResources(), logoBM));

		TextView infoButton = (TextView) this.findViewById(R.id.infoButton);
		infoButton.setTypeface(mHelper.getTypefaceIcon(this));
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any popup already on screen is closed before a new one replaces the field, so
				// only one info popup is visible at a time.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.menu_items_popup, null);
				mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popupView.getBackground().setAlpha(255);

				LinearLayout infoBackgroundImage = (LinearLayout) popupView.findViewById(R.id.background);
				Bitmap infoBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android"
						+ File.separator + "background" + ".png");
				infoBackgroundImage.setBackground(new BitmapDrawable(getResources(), infoBackgroundBM));

				Button closeButton = (Button) popupView.findViewById(R.id.close_btn);
				closeButton.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
				TextView menuTitle = (TextView) popupView.findViewById(R.id.menuTitle);
				TextView menuText = (TextView) popupView.findViewById(R.id.menu_item_text);
				Map<String, String> colorMap = mHelper.getColor();
				// Colours are applied only for a non-empty map; Color.parseColor throws
				// IllegalArgumentException for a value it cannot parse.
				if (colorMap != null && !colorMap.isEmpty()) {
					menuTitle.setTextColor(Color.parseColor(colorMap.get("headline")));
					menuText.setTextColor(Color.parseColor(colorMap.get("font")));
					closeButton.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
					closeButton.setTextColor(Color.parseColor(colorMap.get("cancel")));
				}

				menuTitle.setVisibility(View.GONE);
				menuText.setText(getString(R.string.preview_info_button));
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

		Button back = (Button) this.findViewById(R.id.preview_back);
		back.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls Activity's own onBackPressed and skips this class's override, so open
				// popups or the menu are not closed first.
				CurlActivity.super.onBackPressed();
			}
		});

		Button toBasket = (Button) this.findViewById(R.id.btnToBasket);
		toBasket.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));
		toBasket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), BasketFirstStep.class);
				startActivity(intent);
			}
		});

		// After a configuration change the retained Integer restores the page; a fresh start
		// begins at page 0.
		int index = 0;
		if (getLastNonConfigurationInstance() != null) {
			index = (Integer) getLastNonConfigurationInstance();
		}
		mCurlView = (CurlView) findViewById(R.id.curl);
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setCurrentIndex(index);
		// Dark default background, replaced below by "review_background" when the colour map
		// supplies one.
		mCurlView.setBackgroundColor(Color.rgb(33, 41, 47));

		Map<String, String> colorMap = mHelper.getColor();
		if (colorMap != null && !colorMap.isEmpty()) {
			infoButton.setTextColor(Color.parseColor(colorMap.get("font")));
			mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));
			backgroundImage.setBackgroundColor(Color.parseColor(colorMap.get("review_background")));
			mCurlView.setBackgroundColor(Color.parseColor(colorMap.get("review_background")));
			toBasket.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
			toBasket.setTextColor(Color.parseColor(colorMap.get("cancel")));
			back.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
			back.setTextColor(Color.parseColor(colorMap.get("submit")));
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		mCurlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The provider and observer are rebuilt on every resume. The index starts from CurlView's
		// current page, but a retained value, when present, takes precedence. Any exception is
		// logged and the resume carries on.
		try {
			mCurlView.onResume();
			int index = mCurlView.getCurrentIndex();
			if (getLastNonConfigurationInstance() != null) {
				index = (Integer) getLastNonConfigurationInstance();
			}
			mCurlView = (CurlView) findViewById(R.id.curl);
			mCurlView.setPageProvider(new PageProvider());
			mCurlView.setSizeChangedObserver(new SizeChangedObserver());
			mCurlView.setCurrentIndex(index);
			mCurlView.setBackgroundColor(Color.rgb(33, 41, 47));

			Map<String, String> colorMap = mHelper.getColor();
			if (colorMap != null && !colorMap.isEmpty()) {
				mCurlView.setBackgroundColor(Color.parseColor(colorMap.get("review_background")));
			}
		} catch (Exception e) {
			Log.e(TAG, "onResume - Exception: " + e.toString());
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The boxed page index is what onCreate and onResume read back through
		// getLastNonConfigurationInstance.
		return mCurlView.getCurrentIndex();
	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the info popup, then the menu's popup, then the
		// open menu, and only then the activity.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
			mMenuHelper.getmPopupWindow().dismiss();

		} else if (mMenuHelper.getmMenu().isMenuShowing()) {
			mMenuHelper.getmMenu().showContent();
		} else
			super.onBackPressed();
	}

	/**
	 * The result takes bmp1's size and config, with bmp2 drawn at the top-left on top of it, so
	 * any part of bmp2 beyond bmp1's bounds is clipped. It returns null if allocation fails with
	 * OutOfMemoryError or if any other exception occurs.
	 */
	public Bitmap combineImages(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = null;
		try {
			System.gc();
			bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), null);
			canvas.drawBitmap(bmp2, 0, 0, null);
		} catch (OutOfMemoryError er) {
			Log.e("CurlAct", "combineImages OutOfMemoryError: " + er.toString());
		} catch (Exception e) {
			Log.e("CurlAct", "combineImages Exeption: " + e.toString());
		}

		return bmOverlay;
	}

	private class PageProvider implements CurlView.PageProvider {

		public PageProvider() {
			super();
		}

		@Override
		public int getPageCount() {
			// Each curl page has two sides, sides index*2 and index*2+1; for example, if
			// getDoblePages returns 5, there are 6 pages covering sides 0 to 11.
			return mHelper.getDoblePages() + 1;
		}

		/**
		 * index is the 0-based side number. A stored image keyed by the same index wins; otherwise
		 * the page-map entry at index+1 picks a template. For example, side 3 reads image-map key
		 * 3 and page-map entry 4.
		 */
		private Bitmap loadBitmap(int width, int height, int index) {
			Bitmap myBitmap = null;
			mPageMap = mHelper.getPageObject();
			Map<Integer, byte[]> map = DAOLayer.getImagesByteMap();

			if (map.get(index) != null) {
				try {

					myBitmap = Helper.getImage(map.get(index));

					// Scaled to a fixed 500x356 whatever width and height CurlView asked for; the
					// result is mutable, so text can be drawn on it.
					myBitmap = scaleBitmap(myBitmap, 500, 356);

					// An "overlay" value of "false" means no overlay; any other value names
					// preview_<overlay>.png in the zip folder's android directory.
					if (mPageMap != null && !mPageMap.isEmpty() && !mPageMap.get(index + 1).get("overlay").equals("false")) {
						Bitmap bmOverlay = null;
						bmOverlay = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator
								+ "preview_" + mPageMap.get(index + 1).get("overlay") + ".png");
						if (bmOverlay != null) {
							myBitmap = combineImages(myBitmap, bmOverlay);
						}
					}
					Matrix matrix = new Matrix();
					// Odd side indices, the back sides requested by updatePage, are flipped
					// horizontally.
					if (index % 2 != 0) {
						matrix.reset();
						matrix.preScale(-1, 1);
						myBitmap = Bitmap
								.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
					}

					// Side 0 is the cover, which gets the user's text drawn in lines split on
					// newline characters.
					if (index == 0) {
						String text;
						if (DAOLayer.getMyTextValue() != null) {
							text = DAOLayer.getMyTextValue();
						} else {
							text = "";
						}
						Canvas c1 = new Canvas(myBitmap);
						c1.drawBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), null);
						TextPaint textPaint = new TextPaint();
						// Line height is height*0.039; for a 356 px bitmap that is 13.884,
						// truncated to 13.
						textPaint.setTextSize((int) (myBitmap.getHeight() * 0.0325 * 1.2));

						// Colour comes from page 1's "color" when it is not empty; otherwise
						// TextPaint keeps its default colour.
						if (mPageMap != null && !mPageMap.isEmpty() && !mPageMap.get(1).get("color").equals("")) {
							textPaint.setColor(Color.parseColor(mPageMap.get(1).get("color")));
						}
						textPaint.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));
						String[] textArray = text.split("\n");
						for (int i = 0; i < textArray.length; i++) {
							// For a 500x356 bitmap, x = (int)25.35 = 25 and the first baseline is
							// 356 - (int)41.6 = 315. Each further line moves down 13 px, giving
							// 328 and then 341.
							c1.drawText(textArray[i], (int) (myBitmap.getWidth() * 0.0507), myBitmap.getHeight()
									- (int) (myBitmap.getHeight() * 0.1169) + (int) ((myBitmap.getHeight() * 0.0325 * 1.2))
									* i, textPaint);
						}
					}
				} catch (Exception e) {
					// Any exception is only logged, and myBitmap keeps whatever value it held when
					// the exception was thrown.
					Log.e("CurlActivity", "Exception: " + e.toString());
				}

			} else {
				// With no stored image, the template comes from the page's "image" entry unless
				// that entry is "false".
				if (mPageMap != null && !mPageMap.isEmpty() && !mPageMap.get(index + 1).get("image").equals("false")) {
					myBitmap = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator
							+ "preview_" + mPageMap.get(index + 1).get("image") + ".png");
					Bitmap bmOverlay = null;
					bmOverlay = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator
							+ "preview_" + mPageMap.get(index + 1).get("overlay") + ".png");
					// The overlay is applied when it loaded, the cover text whenever the template
					// loaded; without an overlay the template is copied, as the text needs a mutable
					// bitmap.
					if (myBitmap != null) {
						myBitmap = bmOverlay != null ? combineImages(myBitmap, bmOverlay) : myBitmap.copy(Config.ARGB_8888, true);
						if (index == 0) {
							String text;
							if (DAOLayer.getMyTextValue() != null) {
								text = DAOLayer.getMyTextValue();
							} else {
								text = "";
							}
							Canvas c1 = new Canvas(myBitmap);
							c1.drawBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), null);
							TextPaint textPaint = new TextPaint();
							textPaint.setTextSize((int) (myBitmap.getHeight() * 0.0325 * 1.2));

							if (mPageMap != null && !mPageMap.isEmpty() && !mPageMap.get(1).get("color").equals("")) {
								textPaint.setColor(Color.parseColor(mPageMap.get(1).get("color")));
							}
							textPaint.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));

							String[] textArray = text.split("\n");
							for (int i = 0; i < textArray.length; i++) {
								c1.drawText(textArray[i], (int) (myBitmap.getWidth() * 0.0507), myBitmap.getHeight()
										- (int) (myBitmap.getHeight() * 0.1169)
										+ (int) ((myBitmap.getHeight() * 0.0325 * 1.2)) * i, textPaint);
							}
						}
					}
				}

				// First fallback is the shared preview_2.png template.
				if (myBitmap == null) {
					myBitmap = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator
							+ "preview_2.png");
				}

				// Last fallback is a fresh bitmap of the size CurlView asked for.
				if (myBitmap == null) {
					myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					myBitmap.eraseColor(0xFFFFFF);
				}

				if (index % 2 != 0) {
					Matrix matrix = new Matrix();
					matrix.preScale(-1, 1);
					myBitmap = Bitmap
							.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
				}
			}

			return myBitmap;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// Page n takes sides 2n and 2n+1; for example, page 2 shows sides 4 and 5. A null side
			// leaves that texture unset.
			System.gc();
			Bitmap front = loadBitmap(width, height, index * 2);
			Bitmap back = loadBitmap(width, height, (index * 2) + 1);

			// 1 = front side, 2 = back side
			if (front != null) {
				page.setTexture(front, 1);
			}
			if (back != null) {
				page.setTexture(back, 2);
			}
		}
	}

	/**
	 * CurlView reports each new size here; a square view (w equal to h) counts as portrait.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			// Landscape shows two pages, portrait one
			if (w > h) {
				mCurlView.setViewMode(2);
			} else {
				mCurlView.setViewMode(1);
			}
		}
	}

	/**
	 * The x and y scale factors are computed separately, so the aspect ratio is not kept. For
	 * example, 1000x1000 scaled to 500x356 uses 0.5 and 0.356. The output is always a new mutable
	 * ARGB_8888 bitmap.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
		Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix m = new Matrix();
		m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
		canvas.drawBitmap(bitmap, m, new Paint());

		return output;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The context is set again before the selected item is handed to Helper.getMenuSite, whose
		// result is returned as the handled flag.
		mHelper.setContext(this);
		return mHelper.getMenuSite(this, id);

	}
}
