/*
 * Lets the user adjust the current page's photo with contrast and brightness sliders and a
 * greyscale toggle, then writes the result back. Moving a slider filters the committed static
 * myBitmap, and the greyscale copy if one exists, into a preview bitmap and remembers the slider
 * value. Tapping another tool, or saving, calls setRightImage to promote that preview into
 * myBitmap or mGrayScaledImage, appends the value to DAOLayer as an edit step and resets the value
 * to -1. SaveImageTask then decodes the image file, replays the stored steps, applies greyscale if
 * it is on, overwrites the file as PNG and stores the preview bytes for the page. Reset, the back
 * button, the final case of onBackPressed and a successful save clear the stored steps.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.ScalingUtilities.ScalingLogic;
import com.dortafen.goldmomente.utils.EditImageStepObject;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The UI-thread listeners and SaveImageTask's background thread share these fields. myBitmap,
 * dstwidth and dstheight are static, so they outlive this activity instance and are overwritten on
 * each onCreate.
 */
public class Photoedit extends Activity {
	public final static int REQUEST_CODE_CROP_IMAGE = 3;
	public ImageView imageView;
	public static int dstwidth; // Destination Width fuer Bild
	public static int dstheight; // Destination Heigth fuer Bild
	private static final String TAG = "Photoedit";
	/**
	 * Committed colour image for the current page. Every slider preview is computed from it, and
	 * setRightImage replaces it with the latest colour preview. Caught errors in the filter and
	 * display methods recycle it.
	 */
	public static Bitmap myBitmap;
	public String imagePath;
	public FileOutputStream fOut = null;

	private Boolean mIsGreyscale = false; // Status ob mit GrauFilter belegt
	/**
	 * The save button runs SaveImageTask only while this is true; otherwise it just leaves the
	 * screen.
	 */
	private Boolean mImageIsEdited; // Status ob Bild geändert wurde

	public Helper mHelper;
	private SlidingMenuHelper mMenuHelper;
	private PopupWindow mPopupWindow;

	private Button saveButton, backButton;

	public TextView kontrast;
	private TextView schwarzweiss;
	public SeekBar ContrastseekBar;
	public SeekBar seekbarbrightness;
	private TextView helligkeit;
	private int imgWidth;
	public int imgHeight;

	/**
	 * mContrastImage and mContrastGS hold the uncommitted colour and greyscale previews written by
	 * either slider. setRightImage moves them into myBitmap and mGrayScaledImage and nulls them.
	 * mBrightnessImage and mBrightnessGS are promoted the same way after the contrast fields, so
	 * they win when both are set.
	 */
	private Bitmap mGrayScaledImage, mContrastImage, mContrastGS,
			mBrightnessImage, mBrightnessGS;
	private TextView mReset;

	// Bildvaraben für die Kontrasteinstellungen
	private int mContrastValue = -1;
	/**
	 * -1 means no slider change is waiting to be recorded. A tool tap or save inserts the pending
	 * value as an edit step and sets it back to -1.
	 */
	private int mBrightnessValue = -1;

	/**
	 * Contrast gain for slider values 0 to 100: 101 entries rising from 0 to 10.0, with 1.0 at
	 * index 50. adjustContrast clamps its input, so the index stays in range.
	 */
	private static double[] DELTA_INDEX = { 0, 0.01, 0.02, 0.04, 0.05, 0.06,
			0.07, 0.08, 0.1, 0.11, 0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.20,
			0.21, 0.22, 0.24, 0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38,
			0.40, 0.42, 0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65,
			0.68, 0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98,
			1.0, 1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54, 1.60,
			1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 2.25, 2.37, 2.50,
			2.62, 2.75, 2.87, 3.0, 3.2, 3.4, 3.6, 3.8, 4.0, 4.3, 4.7, 4.9, 5.0,
			5.5, 6.0, 6.5, 6.8, 7.0, 7.3, 7.5, 7.8, 8.0, 8.4, 8.7, 9.0, 9.4,
			9.6, 9.8, 10.0 };

	// Erzeugt einen Paint mit einer Kontrast-Farbmatrix (null bei Wert 0)
	public Paint adjustContrast(int value) {
		// Builds a filter that scales RGB around mid-grey, with gain x/220 and offset (127 - x) /
		// 2 per channel. The input is clamped to -100..100, and 0 yields null so callers skip
		// drawing. For example, value 50 reads DELTA_INDEX[50] = 1.0, so x = 127, the gain is
		// about 0.58 and the offset is 0. Value 100 gives x = 1270, a gain of about 5.77 and an
		// offset of -571.5. Any error recycles myBitmap and returns null.
		try {
			int amount = (int) cleanValue(value, 100);

			if (amount == 0) {
				return null;
			}
			float x;
			if (amount < 0) {

				// Integer division: amount / 100 is 0 for -1..-99, so x is 127. For -100 it is -1,
				// so x is 0, which gives gain 0 and offset 63.5.
				x = (amount / 100 * 127) + 127;
			} else {
				// Positive values read the gain from DELTA_INDEX. For example, amount 63 gives
				// 1.78; after the multiply below, x = 226.06, a gain of about 1.03 with an offset
				// of about -49.5.
				x = amount % 1;
				if (x == 0) {
					x = (float) DELTA_INDEX[amount];
				} else {
					x = (float) DELTA_INDEX[amount << 0] * (1 - x) + (float) DELTA_INDEX[(amount << 0) + 1]
							* x;
				}
				x = x * 127;
			}
			// The red, green and blue rows each multiply their own channel by x/220 and add (127 -
			// x) / 2 on the 0-255 scale; the alpha row keeps alpha unchanged.
			float[] mat = { x / 220, 0, 0, 0, (127 - x) * 0.5f, 0, x / 220, 0,
					0, (127 - x) * 0.5f, 0, 0, x / 220, 0, (127 - x) * 0.5f, 0,
					0, 0, 1, 0, 0, 0, 0, 0, 1 };

			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(mat));
			return paint;

		} catch (OutOfMemoryError e) {
			if (myBitmap != null) {
				myBitmap.recycle();
			}
			Log.e(TAG, "OutOfMemoryError: " + e.toString());
		} catch (Exception e) {
			if (myBitmap != null) {
				myBitmap.recycle();
			}
			Log.e(TAG, "Exception: " + e.toString());
		}
		return null;
	}

	/**
	 * Builds a filter that multiplies red, green and blue by (progress + 64) / 128, with no offset
	 * and alpha unchanged. Progress 0 halves the colours, 64 leaves them as they are, and 63, the
	 * reset position, gives 0.992. It returns null only after a caught error, which also recycles
	 * myBitmap.
	 */
	public Paint adjustBrightness(int progress) {
		float matrixValue = (float) ((progress + 64) / 128.0);
		try {
			float[] matrix = { matrixValue, 0, 0, 0, 0, 0, matrixValue, 0, 0,
					0, 0, 0, matrixValue, 0, 0, 0, 0, 0, 1, 0 };
			ColorMatrix cMatrix = new ColorMatrix();
			cMatrix.set(matrix);

			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
			return paint;

		} catch (OutOfMemoryError e) {
			if (myBitmap != null) {
				myBitmap.recycle();
			}
			Log.e(TAG, "OutOfMemoryError: " + e.toString());
		} catch (Exception e) {
			if (myBitmap != null) {
				myBitmap.recycle();
			}
			Log.e(TAG, "Exception: " + e.toString());
		}

		return null;
	}

	// --- a help function used by adjustContrast function
	protected static float cleanValue(float p_val, float p_limit) {
		// Clamps p_val into [-p_limit, p_limit]; with limit 100, 150 becomes 100 and -150 becomes
		// -100.
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	/*
	 * Save new image
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs in three stages. The loading panel is shown on the UI thread, the image is rebuilt
		 * and written in the background, and the result then either opens an error dialog or
		 * leaves the activity.
		 */
		@Override
		protected void onPreExecute() {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;

			// Without an edit nothing is written, so the result stays false and the error dialog
			// appears. The save button starts the task only after an edit.
			if (mImageIsEdited) {
				try {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mHelper.getmCurrentImagePath(), o);

					Bitmap bmp = null;
					System.gc();
					BitmapFactory.Options options = new BitmapFactory.Options();
					boolean success = false;
					int scale = 1;
					// Retries the decode, doubling inSampleSize after each OutOfMemoryError, so
					// each retry halves the width and height: 1, then 2 (a quarter of the pixels),
					// then 4. The loop ends on the first decode that does not throw, even if that
					// decode returns null.
					while (!success) {
						try {
							options.inSampleSize = scale;
							// The bitmap must be mutable because each edit step below draws it
							// onto a Canvas built over itself, and Canvas rejects immutable
							// bitmaps.
							options.inMutable = true;
							bmp = BitmapFactory.decodeFile(
									mHelper.getmCurrentImagePath(), options);
							success = true;
						} catch (OutOfMemoryError e) {
							bmp = null;
							System.gc();
							scale *= 2;
							Log.e(TAG, "OutOfMemoryError" + e.toString());
						}
					}

					// decodeFile returns null when the file cannot be decoded, and that counts as
					// a failed save.
					if (bmp == null) {
						return false;
					}

					// Alte Änderungen wiederherstellen
					Map<Integer, EditImageStepObject> steps = DAOLayer
							.getEditImageSteps();
					// Replays every recorded step in the map's iteration order. Each pass draws
					// the bitmap onto itself through the step's filter, so the steps compound just
					// as the committed previews did. Kinds other than Brightness and Contrast are
					// ignored.
					if (steps != null && !steps.isEmpty()) {
						for (EditImageStepObject eiso : steps.values()) {
							String kind = eiso.getKind();
							int value = eiso.getValue();

							if (kind.equals("Brightness")) {
								Paint temp = adjustBrightness(value);
								if (temp != null) {
									Canvas canvas = new Canvas(bmp);
									canvas.drawBitmap(bmp, 0, 0, temp);
								}
							}
							if (kind.equals("Contrast")) {
								Paint temp = adjustContrast(value);
								if (temp != null) {
									Canvas canvas = new Canvas(bmp);
									canvas.drawBitmap(bmp, 0, 0, temp);
								}
							}
						}
					}

					// Wenn mIsGreyScale dann wird GreyScale Version gespeichert
					if (mIsGreyscale) {
						// Greyscale is applied last, after all brightness and contrast steps, and
						// yields an RGB_565 copy without alpha.
						bmp = doGreyscale(bmp);
					}
					OutputStream fOut = null;

					try {
						fOut = new FileOutputStream(
								mHelper.getmCurrentImagePath());
					} catch (FileNotFoundException e) {
						Log.e(TAG, "FileNotFoundException: " + e.toString());
					}
					// PNG is lossless, so the quality argument has no effect; the file at the
					// current image path is overwritten in place.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();

					// The database receives the in-memory preview that matches the current mode,
					// not the bitmap just written to the file. The result turns true only when
					// that preview exists.
					if (mIsGreyscale && mGrayScaledImage != null) {
						DAOLayer.deleteEditImageSteps();
						DAOLayer.updateImagePath(mHelper.getmCurrentImagePath(),
								Helper.getBytes(mGrayScaledImage),
								mHelper.getmCurrentSite());
						result = true;
					} else if (myBitmap != null) {
						DAOLayer.deleteEditImageSteps();
						DAOLayer.updateImagePath(mHelper.getmCurrentImagePath(),
								Helper.getBytes(myBitmap),
								mHelper.getmCurrentSite());
						result = true;
					}

				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError: " + e.toString());
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.toString());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			// On failure, the dialog's OK button only closes the dialog, leaving the user in the
			// editor.
			if (!result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Photoedit.this);
				builder.setTitle(R.string.info);
				builder.setMessage(R.string.edit_photo_not_save);
				builder.setNegativeButton(R.string.error_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
							
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Calls the Activity implementation directly, which skips the override below with
				// its slider and menu handling.
				DAOLayer.deleteEditImageSteps();
				Photoedit.super.onBackPressed();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoedit);

		mHelper = Helper.getInstance();
		mHelper.setContext(this);

		mMenuHelper = new SlidingMenuHelper(Photoedit.this, this);
		TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
		mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
		mMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuHelper.getmMenu().showMenu();
			}
		});

		LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
		Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
				+ File.separator + "android" + File.separator
				+ "background.png");
		Drawable backgroundBD = new BitmapDrawable(getResources(),
				backgroundBM);
		backgroundImage.setBackground(backgroundBD);

		ImageView logoImage = (ImageView) findViewById(R.id.logo);
		Bitmap logoImageBM = mHelper.getBitmap(mHelper.getZipFolderPath()
				+ File.separator + "android" + File.separator + "logo.png");
		logoImage.setImageDrawable(new BitmapDrawable(getResources(),
				logoImageBM));

		ImageView adressField = (ImageView) findViewById(R.id.adress_field);
		// The address field shows only on the last page, where the current site index equals the
		// page count minus one.
		if (mHelper.getmCurrentSite() == mHelper.getPageNumber() - 1) {
			adressField.setVisibility(View.VISIBLE);
		} else {
			adressField.setVisibility(View.GONE);
		}

		// Previews are scaled to fit a box as wide as the screen and getHeightProzent times that
		// tall; for example, 1080 px wide with a factor of 0.75 gives 810 px.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		dstwidth = displaymetrics.widthPixels;
		dstheight = (int) (dstwidth * mHelper.getHeightProzent());
		imageView = (ImageView) findViewById(R.id.edit_image);

		// The editor starts from the page's image stored in the database. It must be non-null,
		// because its size is read further down.
		myBitmap = Helper.getImage(DAOLayer.getImagebySite(mHelper
				.getmCurrentSite()));
		imageView.setImageBitmap(myBitmap);

		// Aktioniere den mImageIsEdited muss jedesmal beim betreten der
		// Bildbeartbeitungsseite auf false gesetzt werden
		mImageIsEdited = false;

		// Info-Popup zur Bildbearbeitung
		TextView infoButton = (TextView) findViewById(R.id.infoButton);
		infoButton.setTypeface(mHelper.getTypefaceIcon(this));
		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismisses a popup that is still showing before creating a new one, so repeated
				// taps do not stack popups and lose the reference to the old one.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}

				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(
						R.layout.menu_items_popup, null);

				mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popupView.getBackground().setAlpha(255);

				LinearLayout backgroundImage = (LinearLayout) popupView
						.findViewById(R.id.background);
				Bitmap backgroundBM = mHelper.getBitmap(mHelper
						.getZipFolderPath()
						+ File.separator
						+ "android"
						+ File.separator + "background.png");
				Drawable backgroundBD = new BitmapDrawable(getResources(),
						backgroundBM);
				backgroundImage.setBackground(backgroundBD);

				Button cancel = (Button) popupView.findViewById(R.id.close_btn);
				cancel.setTypeface(mHelper.getTypefaceBold(Photoedit.this));
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

				TextView title = (TextView) popupView
						.findViewById(R.id.menuTitle);
				TextView text = (TextView) popupView
						.findViewById(R.id.menu_item_text);

				// Skin colours apply only when the helper supplies a non-empty map; otherwise the
				// layout's colours stay.
				Map<String, String> skin = mHelper.getColor();
				if (skin != null && !skin.isEmpty()) {
					title.setTextColor(Color.parseColor(skin.get("headline")));
					text.setTextColor(Color.parseColor(skin.get("font")));
					cancel.setBackgroundColor(Color.parseColor(skin
							.get("submit")));
					cancel.setTextColor(Color.parseColor(skin.get("cancel")));
				}

				title.setVisibility(View.GONE);
				text.setText(getString(R.string.edit_info_button));
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

		// Bildhöhe und Breite
		imgHeight = myBitmap.getHeight();
		imgWidth = myBitmap.getWidth();

		kontrast = (TextView) findViewById(R.id.kontrast);
		kontrast.setTypeface(mHelper.getTypefaceIcon(this));
		kontrast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the contrast slider hides the brightness slider, so only one slider is
				// open at a time; a second tap closes it.
				if (ContrastseekBar.getVisibility() != View.VISIBLE) {
					ContrastseekBar.setVisibility(View.VISIBLE);
					seekbarbrightness.setVisibility(View.GONE);
				} else {
					ContrastseekBar.setVisibility(View.GONE);
				}
				// The pending preview is committed before its value is recorded, so the image on
				// screen and the stored steps stay in step. Later slider moves then start from the
				// new myBitmap.
				setRightImage();
				// Falls mContrastValue nicht gleich -1 dann Kontrasteinstellung
				// in db abspeichern
				if (mContrastValue != -1) {
					DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
					mContrastValue = -1;
				}
				if (mBrightnessValue != -1) {
					DAOLayer.insertEditImageSteps("Brightness",
							mBrightnessValue);
					mBrightnessValue = -1;
				}
			}
		});

		ContrastseekBar = (SeekBar) findViewById(R.id.kontrastseekbar);
		ContrastseekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Runs for every progress change, including setProgress from the reset
						// handler, because fromUser is not checked. Each call filters the
						// committed myBitmap afresh into a new ARGB_8888 bitmap, so moving the
						// slider back and forth does not build up the effect. The effect compounds
						// only after setRightImage commits it.
						try {

							Paint temp = adjustContrast(progress);

							if (temp != null) {
								mContrastImage = Bitmap.createBitmap(
										myBitmap.getWidth(),
										myBitmap.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(mContrastImage);
								canvas.drawBitmap(myBitmap, 0, 0, temp);

								// Falls Greyscale dann auch mContrastGS
								// aktualisieren
								if (mGrayScaledImage != null) {
									// A greyscale preview is built only once a greyscale image
									// exists, that is after the toggle has been used or after a
									// reset.
									mContrastGS = Bitmap.createBitmap(
											myBitmap.getWidth(),
											myBitmap.getHeight(),
											Bitmap.Config.ARGB_8888);
									Canvas canvas2 = new Canvas(mContrastGS);
									canvas2.drawBitmap(mGrayScaledImage, 0, 0,
											temp);
								}

								// Anzeige Bild aktualisieren (eventuell
								// schwarzweiß)
								if (mIsGreyscale && mContrastGS != null) {
									// Greyscale mode shows the filtered greyscale copy, otherwise
									// the colour copy, scaled to the preview box; either display
									// marks the image as edited.
									imageView
											.setImageBitmap(ScalingUtilities.createScaledBitmap(
													mContrastGS, dstwidth,
													dstheight, ScalingLogic.FIT));
									mImageIsEdited = true;
								} else {
									if (mContrastImage != null) {
										imageView
												.setImageBitmap(ScalingUtilities.createScaledBitmap(
														mContrastImage,
														dstwidth, dstheight,
														ScalingLogic.FIT));
										mImageIsEdited = true;
									}
								}
								
								// Kontrastwert speichern
								mContrastValue = progress;
							}
						} catch (Exception e) {
							if (myBitmap != null) {
								myBitmap.recycle();
							}
							Log.e(TAG, "Exception: " + e.toString());
						} catch (OutOfMemoryError e) {
							if (myBitmap != null) {
								myBitmap.recycle();
							}
							Log.e(TAG, "OutOfMemoryError: " + e.toString());
						}
					}

				});

		helligkeit = (TextView) findViewById(R.id.helligkeit);
		helligkeit.setTypeface(mHelper.getTypefaceIcon(this));
		helligkeit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seekbarbrightness.getVisibility() != View.VISIBLE) {
					ContrastseekBar.setVisibility(View.GONE);
					seekbarbrightness.setVisibility(View.VISIBLE);
				} else {
					seekbarbrightness.setVisibility(View.GONE);
				}
				setRightImage();
				// Falls mContrastValue nicht gleich -1 dann Kontrasteinstellung
				// in db abspeichern
				if (mContrastValue != -1) {
					DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
					mContrastValue = -1;
				}
				if (mBrightnessValue != -1) {
					DAOLayer.insertEditImageSteps("Brightness",
							mBrightnessValue);
					mBrightnessValue = -1;
				}
			}
		});

		seekbarbrightness = (SeekBar) findViewById(R.id.helligkeitSeekBar);
		seekbarbrightness
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						try {
							
							Paint temp = adjustBrightness(progress);

							if (temp != null) {
								// Same flow as the contrast listener, but with the brightness
								// filter. The result also goes into mContrastImage and
								// mContrastGS, so setRightImage commits it through the contrast
								// fields, while mBrightnessValue records it as a brightness step.
								mContrastImage = Bitmap.createBitmap(
										myBitmap.getWidth(),
										myBitmap.getHeight(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(mContrastImage);
								canvas.drawBitmap(myBitmap, 0, 0, temp);

								// Falls Greyscale dann auch mContrastGS
								// aktualisieren
								if (mGrayScaledImage != null) {
									mContrastGS = Bitmap.createBitmap(
											myBitmap.getWidth(),
											myBitmap.getHeight(),
											Bitmap.Config.ARGB_8888);
									Canvas canvas2 = new Canvas(mContrastGS);
									canvas2.drawBitmap(mGrayScaledImage, 0, 0,
											temp);
								}

								// Anzeige Bild aktualisieren (eventuell
								// schwarzweiß)
								if (mIsGreyscale && mContrastGS != null) {
									imageView
											.setImageBitmap(ScalingUtilities.createScaledBitmap(
													mContrastGS, dstwidth,
													dstheight, ScalingLogic.FIT));
									mImageIsEdited = true;
								} else {
									if (mContrastImage != null) {
										imageView
												.setImageBitmap(ScalingUtilities.createScaledBitmap(
														mContrastImage,
														dstwidth, dstheight,
														ScalingLogic.FIT));
										mImageIsEdited = true;
									}
								}
								
								// Helligkeitswert speichern
								mBrightnessValue = progress;
							}
						} catch (Exception e) {
							if (myBitmap != null) {
								myBitmap.recycle();
							}
							Log.e(TAG, "Exception: " + e.toString());
						} catch (OutOfMemoryError e) {
							if (myBitmap != null) {
								myBitmap.recycle();
							}
							Log.e(TAG, "OutOfMemoryError: " + e.toString());
						}
					}
				});

		// Bild speichern
		saveButton = (Button) findViewById(R.id.speichern);
		saveButton.setTypeface(mHelper.getTypefaceBold(this));
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an edit, the button just leaves. With one, pending slider values are
				// recorded and the preview is committed before the task starts, because the task
				// replays only the stored steps and uploads myBitmap or mGrayScaledImage.
				if (mImageIsEdited) {
					//Speichert die gemachten Änderungen in die DB
					if (mContrastValue != -1) {
						DAOLayer.insertEditImageSteps("Contrast",
								mContrastValue);
						mContrastValue = -1;
					}
					if (mBrightnessValue != -1) {
						DAOLayer.insertEditImageSteps("Brightness",
								mBrightnessValue);
						mBrightnessValue = -1;
					}
					setRightImage();
					(new SaveImageTask()).execute();
				}else{
					Photoedit.super.onBackPressed();
				}
			}
		});

		// Abbrechen
		mReset = (TextView) findViewById(R.id.abbrechen);
		mReset.setTypeface(mHelper.getTypefaceIcon(this));
		mReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes whichever slider is open, checking the contrast slider first.
				if (ContrastseekBar.getVisibility() == View.VISIBLE
						|| seekbarbrightness.getVisibility() == View.VISIBLE) {
					if (ContrastseekBar.getVisibility() == View.VISIBLE) {
						ContrastseekBar.setVisibility(View.GONE);
					} else {
						if (seekbarbrightness.getVisibility() == View.VISIBLE) {
							seekbarbrightness.setVisibility(View.GONE);
						}
					}
				}

				// The sliders' listeners fire here; the flags and images below undo what they set.
				ContrastseekBar.setProgress(63);
				seekbarbrightness.setProgress(63);

				mIsGreyscale = false;
				mImageIsEdited = false;
				mContrastValue = mBrightnessValue = -1;

				// One decode is assigned to all five working fields, so they share a single
				// bitmap. Because mContrastImage is now set, the next setRightImage copies it into
				// myBitmap. Because mGrayScaledImage is non-null, later slider moves build
				// greyscale previews too.
				mBrightnessImage = mBrightnessGS = mContrastGS = mContrastImage = mGrayScaledImage = Helper
						.getImage(DAOLayer.getImagebySite(mHelper
								.getmCurrentSite()));
				

				// myBitmap gets its own decode, so it does not share an instance with the working
				// fields above.
				myBitmap = Helper.getImage(DAOLayer.getImagebySite(mHelper
						.getmCurrentSite()));
				imageView.setImageBitmap(myBitmap);

				// Deleting the steps means a later save replays nothing recorded before the reset.
				DAOLayer.deleteEditImageSteps();
			}
		});

		// Bild schwarzweiß
		schwarzweiss = (TextView) findViewById(R.id.schwarzweis);
		schwarzweiss.setTypeface(mHelper.getTypefaceIcon(this));
		schwarzweiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Wenn einer der Slider auf sichtbar gesetzte wurde,
				// rckgängig machen
				if (ContrastseekBar != null
						&& seekbarbrightness != null
						&& (ContrastseekBar.getVisibility() == View.VISIBLE || seekbarbrightness
								.getVisibility() == View.VISIBLE)) {
					ContrastseekBar.setVisibility(View.GONE);
					seekbarbrightness.setVisibility(View.GONE);
				}
				setRightImage();
				// Falls mContrastValue nicht gleich -1 dann Kontrasteinstellung
				// in db abspeichern
				if (mContrastValue != -1) {
					DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
					mContrastValue = -1;
				}
				if (mBrightnessValue != -1) {
					DAOLayer.insertEditImageSteps("Brightness",
							mBrightnessValue);
					mBrightnessValue = -1;
				}

				// Bild schwarz Weiß und dann merken
				if (!mIsGreyscale) {
					// Greyscale is recomputed from the current myBitmap, which setRightImage has
					// just updated, so committed brightness and contrast show through. Switching
					// greyscale off shows the colour myBitmap again.
					mGrayScaledImage = doGreyscale(myBitmap);
					mIsGreyscale = true;
					imageView.setImageBitmap(ScalingUtilities
							.createScaledBitmap(mGrayScaledImage, dstwidth,
									dstheight, ScalingLogic.FIT));

				} else {
					mIsGreyscale = false;
					imageView.setImageBitmap(ScalingUtilities
							.createScaledBitmap(myBitmap, dstwidth, dstheight,
									ScalingLogic.FIT));
				}
				// Both directions count as an edit, so turning greyscale on and off again still
				// lets save run the task.
				mImageIsEdited = true;
			}
		});

		backButton = (Button) findViewById(R.id.back);
		backButton.setTypeface(mHelper.getTypefaceBold(this));
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by this button drops all recorded steps and bypasses the onBackPressed
				// override.
				DAOLayer.deleteEditImageSteps();
				Photoedit.super.onBackPressed();
			}
		});
		
		// The save and back buttons swap the submit and cancel colours between background and
		// text.
		final Map<String, String> skin = mHelper.getColor();
		if (skin != null && !skin.isEmpty()) {
			infoButton.setTextColor(Color.parseColor(skin.get("font")));
			mMenuButton.setTextColor(Color.parseColor(skin.get("font")));
			saveButton.setBackgroundColor(
					Color.parseColor(skin.get("submit")));
			saveButton.setTextColor(Color.parseColor(skin.get("cancel")));
			backButton.setBackgroundColor(Color.parseColor(skin.get("cancel")));			
			backButton.setTextColor(Color.parseColor(skin.get("submit")));
		}
	}

	/**
	 * Commits pending previews: colour previews become myBitmap and greyscale previews become
	 * mGrayScaledImage, and each pending field is nulled so it is used once. It then shows the
	 * greyscale image if greyscale mode is on and that image exists, otherwise myBitmap, scaled to
	 * the preview box. Errors while scaling recycle myBitmap.
	 */
	private void setRightImage() {
		if (mContrastImage != null) {
			myBitmap = mContrastImage;
			mContrastImage = null;
		}

		if (mBrightnessImage != null) {
			myBitmap = mBrightnessImage;
			mBrightnessImage = null;
		}

		if (mContrastGS != null) {
			mGrayScaledImage = mContrastGS;
			mContrastGS = null;
		}

		if (mBrightnessGS != null) {
			mGrayScaledImage = mBrightnessGS;
			mBrightnessGS = null;
		}

		if (mIsGreyscale && mGrayScaledImage != null) {
			try {
				Log.e("mIsGreyscale", mGrayScaledImage.toString());
				imageView
						.setImageBitmap(ScalingUtilities.createScaledBitmap(
								mGrayScaledImage, dstwidth, dstheight,
								ScalingLogic.FIT));
			} catch (Exception e) {
				if (myBitmap != null) {
					myBitmap.recycle();
				}
				Log.e(TAG, "Exception" + e.toString());
			} catch (OutOfMemoryError e) {
				if (myBitmap != null) {
					myBitmap.recycle();
				}
				Log.e(TAG, "OutOfMemoryError" + e.toString());
			}
		} else {
			if (myBitmap != null) {
				try {
					Log.e("myBitmap", myBitmap.toString());

					imageView.setImageBitmap(ScalingUtilities
							.createScaledBitmap(myBitmap, dstwidth, dstheight,
									ScalingLogic.FIT));
				} catch (Exception e) {
					if (myBitmap != null) {
						myBitmap.recycle();
					}
					Log.e(TAG, "Exception" + e.toString());
				} catch (OutOfMemoryError e) {
					if (myBitmap != null) {
						myBitmap.recycle();
					}
					Log.e(TAG, "OutOfMemoryError" + e.toString());
				}
			}
		}
	}

	// "SchwarzWeiß"-Umwandlung
	public Bitmap doGreyscale(final Bitmap src) {
		// Draws src through a zero-saturation colour matrix into a new bitmap of the same size and
		// leaves src untouched. RGB_565 stores no alpha, so transparent areas come out opaque and
		// colours lose precision.
		int height = src.getHeight();
		int width = src.getWidth();

		Bitmap bmpGrayscale = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(src, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Back first closes an open slider (contrast before brightness), then the sliding menu, then
	 * the menu helper's popup. Only when none of these is open does it drop the recorded steps and
	 * leave. Pending slider values are neither recorded nor saved on this path.
	 */
	@Override
	public void onBackPressed() {
		if ((ContrastseekBar.getVisibility() == View.VISIBLE)
				|| (seekbarbrightness.getVisibility() == View.VISIBLE)) {
			if ((ContrastseekBar.getVisibility() == View.VISIBLE)) {
				ContrastseekBar.setVisibility(View.GONE);
			} else if (seekbarbrightness.getVisibility() == View.VISIBLE) {
				seekbarbrightness.setVisibility(View.GONE);
			}
		} else {
			if (mMenuHelper.getmMenu().isMenuShowing()) {
				mMenuHelper.getmMenu().showContent();
			} else if (mMenuHelper.getmPopupWindow() != null
					&& mMenuHelper.getmPopupWindow().isShowing()) {
				mMenuHelper.getmPopupWindow().dismiss();
			} else {
				DAOLayer.deleteEditImageSteps();
				super.onBackPressed();
			}
		}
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

		// Points the helper at this activity before it handles the item id; its answer is returned
		// as whether the selection was consumed.
		mHelper.setContext(this);
		return mHelper.getMenuSite(this, id);

	}

}
