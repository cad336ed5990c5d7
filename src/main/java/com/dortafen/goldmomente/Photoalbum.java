/*
 * Builds the collage screen of the active album. The screen has a top slot, a run of inflated
 * double pages and a bottom slot, each an ImageButton whose tag holds its site number and whose
 * look comes from the page map and from PNG files under the zip folder's android directory.
 * Tapping a slot opens a popup that starts the camera or the gallery and then a crop step;
 * onActivityResult hands the cropped file to LoadImageAsyncTask, whose callback loaderByteReceiver
 * stores the bytes through DAOLayer and shows the bitmap on the button chosen by mSite.
 * imageRefresher reloads stored images asynchronously at creation and on restart. mSite must be
 * set before any picker or crop starts, because the target file name and the database row both
 * derive from it, and loadImage always draws on whichever button mImageButton_active points to.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.curlhelper.CurlActivity;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.LoadBitmapAsyncTask;
import com.dortafen.goldmomente.utils.LoadImageAsyncTask;
import com.dortafen.goldmomente.utils.LoaderByteReceiver;
import com.dortafen.goldmomente.utils.LoaderReceiver;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Photoalbum-Activity, ermöglicht das Erstellen einer Collage
 *
 */
public class Photoalbum extends Activity implements
		LoaderByteReceiver {
	static final String TAG = "Photoalbum";
	/**
	 * Button that loadImage draws on; callers assign it before each call, and async callbacks
	 * reassign it to the button they were given so parallel loads land on the right slot.
	 */
	private ImageButton mImageButton_active;
	/**
	 * Request codes checked in onActivityResult; CROP_PICTURE is used only for the system crop
	 * intent, while the Crop library reports under its own Crop.REQUEST_CROP.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int SELECT_PICTURE = 200;
	/**
	 * Offsets that turn a site number into a view id: a middle slot s has its button at s + 100,
	 * its plus sign at s + 1110 and its overlay at s + 5670, so site 3 uses ids 103, 1113 and
	 * 5673; ID_COUNTER times mIDCounter numbers the nested page containers 100, 200, 300.
	 */
	private static final int ID_COUNTER = 100;
	private static final int ID_COUNTER_PLUS = 1110;
	private static final int ID_COUNTER_OVERLAY = 5670;
	/**
	 * Starts at 1 so the first renamed container gets id 100; onCreate raises it once per double
	 * page.
	 */
	private int mIDCounter = 1;
	/**
	 * Counts the middle slots labelled in onCreate, ending at twice getDoblePages();
	 * imageRefresher uses it as the upper bound when matching stored sites to buttons.
	 */
	private int mPageCounter = 0;
	/**
	 * Target size handed to LoadImageAsyncTask; the height is derived from the width, not read
	 * from the display.
	 */
	private int mDisplayWidth;
	private int mDisplayHight;
	/**
	 * Site currently being filled or edited: 0 is the top slot, 1 to mPageCounter are the middle
	 * slots, getPageNumber() - 1 is the bottom slot; it names the crop file and the database row
	 * and survives recreation through the saved state.
	 */
	public int mSite;
	private Helper mHelper;
	private ImageButton mImageButtonTop;
	private ImageButton mImageButtonBottom;
	/**
	 * Keyed from 1: key 1 describes the top slot, key s + 1 describes middle site s, and the last
	 * key (its size) describes the bottom slot; each inner map holds string flags such as image,
	 * overlay, editable, text_editable, text and color.
	 */
	Map<Integer, Map<String, String>> mPageMap;
	private TextView mYourText;
	private TextView mPlusTop;
	private TextView mPlusBottom;
	private ImageView mOverlayTop;
	private ImageView mOverlayBottom;
	/**
	 * The bytes, bitmap and target button from the last successful load are held here so the
	 * low-resolution dialog's Yes button can still store and show them after the callback has
	 * returned.
	 */
	private byte[] mImageByte;
	private static final int CROP_PICTURE = 300;
	/**
	 * File URI the camera writes to; openCrop also overwrites it with the crop target on the
	 * system crop path. It is saved and restored so a recreated activity can still open the crop.
	 */
	private Uri mOutputFileUri;
	/**
	 * Absolute path of the site's PNG in the album folder; set before loading and later passed to
	 * DAOLayer as the image path.
	 */
	private String mCropPictureFilePath = "";
	private Bitmap mReceiveBitmap = null;
	private ImageButton mIM = null;
	/**
	 * Holds at most one popup at a time; each handler dismisses the showing one before building a
	 * new one, and onBackPressed and onRestart dismiss it first.
	 */
	private PopupWindow mPopupWindow;
	private SlidingMenuHelper mMenuHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum);

		//get Helper
		mHelper = Helper.getInstance();
		// Helper is a singleton shared across activities, so its context is pointed at this
		// activity before any typeface, bitmap or path getter is used; onOptionsItemSelected
		// repeats this.
		mHelper.setContext(this);
		// A camera or crop result may reach an activity the system recreated meanwhile.
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			mOutputFileUri = savedInstanceState.getParcelable("outputFileUri");
			mSite = savedInstanceState.getInt("site");
			mHelper.setOriginImagePath((Uri) savedInstanceState.getParcelable("originImagePath"));
		}
		
		// Set SlidingMenu
		mMenuHelper = new SlidingMenuHelper(this, this);
		
		//SetBackground:
		LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
		// Background and logo are decoded from PNG files in the zip folder's android directory
		// rather than from app resources.
		Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
				+ File.separator + "android"
				+ File.separator + "background.png");
		backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));
		
		//SetLogo:
		ImageView logoImage = (ImageView) findViewById(R.id.logo);
		Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath()
				+ File.separator + "android"
				+ File.separator + "logo.png");
		logoImage.setImageDrawable(new BitmapDrawable(getResources(), logoBM));
		
		//Display size:
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDisplayWidth = displaymetrics.widthPixels;
		// For example, a width of 1080 with a factor of 0.7 gives 756; the int cast truncates any
		// fraction.
		mDisplayHight = (int) (mDisplayWidth * mHelper.getHeightProzent());

		// Create main folder if not exist
		String galleryFirstFolder = mHelper.getMainFolderName();
		String extStorageDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.toString();
		File storageDir1 = new File(extStorageDirectory + galleryFirstFolder);
		// mkdir creates a single level and its result is ignored, so an already existing folder is
		// fine.
		storageDir1.mkdir();
		Map<String, String> folderName = DAOLayer.getActiveAlbum();
		// The album name from the active album row is stored in Helper; every later folder and
		// file path in this class is built from it.
		mHelper.setFoldername(folderName.get("name"));
		// Create album folder if not exist
		String galleryFolder = File.separator + mHelper.getFoldername()
				+ File.separator;
		File mainDir = new File(mHelper.getMainFolderPath()
				+ galleryFolder);
		// Also single-level, so this only succeeds when the main folder already exists.
		mainDir.mkdir();

		// nomedia-file to hide photoes in google gallery / photos
		File noMediafile = new File(mHelper.getMainFolderPath()
				+ File.separator + mHelper.getFoldername()
				+ File.separator + ".nomedia");
		// The marker file is created only when missing; a failure is logged and the screen
		// continues without it.
		if (!noMediafile.exists()) {
			try {
				noMediafile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "onCreate - IOException: " + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "onCreate - Exception: " + e.toString());
			}
		}
		
		//Header:
		TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
		mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
		mMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open slot or info popup is closed first so it does not stay above the sliding
				// menu.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				mMenuHelper.getmMenu().showMenu();		
			}
		});
		
		//PreviewButton:
		Button preview = (Button) findViewById(R.id.btnPreview);
		preview.setTypeface(mHelper.getTypefaceBold(this));
		preview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Preview needs at least one stored image; with none, a dialog is shown instead of
				// starting CurlActivity.
				if (DAOLayer.existingImages() == null || DAOLayer.existingImages().isEmpty()) {
					new AlertDialog.Builder(Photoalbum.this).setMessage(
							R.string.error_upload).setNeutralButton(
							R.string.error_ok, null).show();
				} else {
					Intent intent = new Intent(getApplication(), CurlActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//InfoButton:
		TextView infoButton = (TextView) findViewById(R.id.infoButton);
		infoButton.setTypeface(mHelper.getTypefaceIcon(this));
		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				
				// The info popup is inflated fresh on every tap and replaces the mPopupWindow
				// reference, which is why the old one is dismissed first.
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				View popupView = layoutInflater.inflate(
						R.layout.infopopup, null);
				mPopupWindow = new PopupWindow(popupView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
				// set background opacity
				popupView.getBackground().setAlpha(255);
				
				//SetBackground:
				LinearLayout backgroundImage = (LinearLayout) popupView.findViewById(R.id.background);
				Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
						+ File.separator + "android"
						+ File.separator + "background.png");
				backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));
				
				TextView infoText = (TextView) popupView
						.findViewById(R.id.info_text);
				
				Button btnDismiss = (Button) popupView
						.findViewById(R.id.button_abort);
				btnDismiss.setTypeface(mHelper.getTypefaceBold(Photoalbum.this));
				btnDismiss.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

				// Theme colors are optional; when present, the values under font, submit and
				// cancel must be strings Color.parseColor accepts, or it throws
				// IllegalArgumentException.
				Map<String, String> colorMap = mHelper.getColor();
				if (colorMap != null && !colorMap.isEmpty()){
					infoText.setTextColor(Color.parseColor(colorMap.get("font")));
					btnDismiss.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
					btnDismiss.setTextColor(Color.parseColor(colorMap.get("cancel")));
				}
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
		
		// The same palette colors the header controls.
		Map<String, String> colorMap = mHelper
				.getColor();
		if (colorMap != null && !colorMap.isEmpty()) {
			mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));
			preview.setBackgroundColor(Color.parseColor(colorMap
					.get("submit")));
			preview.setTextColor(Color.parseColor(colorMap.get("cancel")));
			infoButton.setTextColor(Color.parseColor(colorMap.get("font")));
		}
		
		// container-object for page data values
		mPageMap = mHelper.getPageObject();

		// Set text to Title
		mYourText = (TextView) findViewById(R.id.yourText);
		// A title stored in DAOLayer wins; otherwise page 1's text is written to DAOLayer and then
		// read back, so later launches take the first branch.
		if (DAOLayer.getMyTextValue() != null) {
			mYourText.setText(DAOLayer.getMyTextValue());
		} else if (mPageMap != null && !mPageMap.isEmpty()) {
			DAOLayer.insertMyText(mPageMap.get(1).get("text"));
			mYourText.setText(DAOLayer.getMyTextValue());
		}
		if (mPageMap != null && !mPageMap.isEmpty()) {
			// An empty color string keeps the layout's default text color.
			if (!mPageMap.get(1).get("color").equals("")) {
				mYourText.setTextColor(Color.parseColor(
						mPageMap.get(1).get("color")));
			}
		}
		// Get plus elements
		mPlusTop = (TextView) findViewById(R.id.plus_top);
		mPlusBottom = (TextView) findViewById(R.id.plus_bottom);

		// Set first picture
		mImageButtonTop = (ImageButton) findViewById(R.id.imageButtonTop);
		// The top tag is the Integer 0 while the other slots use Strings; readers call toString
		// and then parseInt, so both forms work.
		mImageButtonTop.setTag(R.id.string_key_imagebutton, 0);
		if (mPageMap != null && !mPageMap.isEmpty()) {
			// The value false means no background; any other value is a file name without the .png
			// suffix.
			if (!mPageMap.get(1).get("image").equals("false")) {
				Bitmap imageButtonTopBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
						+ File.separator + "android"
						+ File.separator + mPageMap.get(1).get("image") +  ".png");
				mImageButtonTop.setBackground(new BitmapDrawable(getResources(), imageButtonTopBackgroundBM));
			}
		}
		mOverlayTop = (ImageView) findViewById(R.id.overlay_top);
		if (mPageMap != null && !mPageMap.isEmpty()) {
			if (!mPageMap.get(1).get("overlay").equals("false")) {
				Bitmap overlayTopBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
						+ File.separator + "android"
						+ File.separator + mPageMap.get(1).get("overlay") +  ".png");
				mOverlayTop.setBackground(new BitmapDrawable(getResources(), overlayTopBackgroundBM));
			} else {
				// Overlays marked false are removed from the layout, not just left empty.
				mOverlayTop.setVisibility(View.GONE);
			}
		}

		// Check if the first button should be clickable
		if (!mHelper.getFirstButtoIsClickble()) {
			if (mPageMap != null && !mPageMap.isEmpty()) {
				String textEditable = mPageMap.get(1).get("text_editable");
				if (textEditable.equals("true")) {
					mImageButtonTop.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (mPopupWindow != null && mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
							// Dialog to enter text
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Photoalbum.this);
							builder.setTitle(getResources().getString(
									R.string.please_type_your_text));
							// The input is prefilled with the stored title, if one exists.
							final EditText input = new EditText(Photoalbum.this);
							// Limit edittext to 84 characters
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(84);
							input.setFilters(FilterArray);
							builder.setView(input);
							if (DAOLayer.getMyTextValue() != null) {
								input.setText(DAOLayer.getMyTextValue());
							}
							input.setTypeface(mHelper.getTypefaceBold(Photoalbum.this));
							// Set up the buttons
							builder.setPositiveButton(getResources().getString(
									R.string.save),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Saving updates both the view and DAOLayer, so the
											// text is restored on the next onCreate.
											mYourText.setText(input.getText()
													.toString());
											DAOLayer.insertMyText(input
													.getText().toString());
											dialog.cancel();
										}
									});
							builder.setNegativeButton(getResources().getString(
									R.string.back),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.show();
						}
					});
				} else {
					mPlusTop.setVisibility(View.GONE);
				}
			}
		} else {
			// A clickable top slot uses the same picker popup as every other image slot.
			mImageButtonTop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onImageButtonClick(v);
				}
			});
		}

		// Check if the last button should be clickable
		if (!mHelper.getLastButtoIsClickble()) {
			// A non-clickable bottom slot only loses its plus sign; mImageButtonBottom is looked
			// up again below either way.
			mPlusBottom.setVisibility(View.GONE);
		} else {
			mImageButtonBottom = (ImageButton) findViewById(R.id.imageButtonBottom);
			mImageButtonBottom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onImageButtonClick(v);
				}
			});
		}

		// Check if you should write a text
		if (!mHelper.getTextOfFirstButtonNeed()) {
			// The title view is hidden entirely when the design has no text.
			mYourText.setVisibility(View.GONE);
		}

		// Geting double pages for Loop
		int doublePagesInt = mHelper.getDoblePages();
		// With zero double pages no middle slots exist, and mPageCounter stays 0.
		if (doublePagesInt > 0) {
			// Get add_pages element and cleanup
			LinearLayout addPagesLayout = (LinearLayout) findViewById(R.id.add_pages);
			// The placeholder content is cleared so it holds only the page inflated below.
			addPagesLayout.removeAllViews();

			LayoutInflater inflater = getLayoutInflater();
			addPagesLayout.addView(inflater.inflate(
					R.layout.photoalbum_page, null));

			// Get more_add_pages and set id and cleanup
			LinearLayout addMorePagesLayout = (LinearLayout) findViewById(R.id.more_add_pages);
			// The nested container is renamed to a numeric id so the loop can find it after
			// further inflations reuse R.id.more_add_pages.
			addMorePagesLayout.setId(mIDCounter * ID_COUNTER + 0);
			addMorePagesLayout.removeAllViews();

			// Doble pages for Loop
			for (int i = 1; i <= doublePagesInt; i++) {
				LinearLayout addMorePagesLayoutOld = (LinearLayout) findViewById(mIDCounter
						* ID_COUNTER + 0);
				addMorePagesLayoutOld.removeAllViews();
				LayoutInflater inflaterOld = getLayoutInflater();
				addMorePagesLayoutOld.addView(inflaterOld
						.inflate(R.layout.photoalbum_page, null));

				// Raised before renaming, so the new nested container takes the next multiple of
				// 100.
				mIDCounter++;
				LinearLayout addPagesLayoutNew = (LinearLayout) findViewById(R.id.more_add_pages);
				addPagesLayoutNew.setId(mIDCounter * ID_COUNTER + 0);
				addPagesLayoutNew.removeAllViews();

				// Raised before each button, so left slots get odd sites 1, 3, 5 and right slots
				// get even sites 2, 4, 6.
				mPageCounter++;
				// Set left button id, tag, onclick
				String leftIntString = new Integer(mPageCounter).toString();
				ImageButton leftImageButton = (ImageButton) findViewById(R.id.leftPic);
				leftImageButton.setTag(R.id.string_key_imagebutton, leftIntString);
				// Renaming removes R.id.leftPic from this button, so the next pass's lookup by
				// R.id.leftPic reaches a button that has not been labelled yet.
				leftImageButton.setId(mPageCounter + 100);
				// set ID of left plus and overlay
				TextView leftPlus = (TextView) findViewById(R.id.plus_left);
				leftPlus.setId(mPageCounter + ID_COUNTER_PLUS);

				ImageView leftOverlay = (ImageView) findViewById(R.id.overlay_left);
				leftOverlay.setId(mPageCounter + ID_COUNTER_OVERLAY);

				if (mPageMap != null && !mPageMap.isEmpty()) {
					// The page map key is the site plus 1 because key 1 belongs to the top slot;
					// for left site 1 the key is 2.
					if (!mPageMap.get(mPageCounter + 1).get("image").equals("false")) {
						Bitmap leftImageButtonBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
								+ File.separator + "android"
								+ File.separator + mPageMap.get(mPageCounter + 1).get("image") +  ".png");
						leftImageButton.setBackground(new BitmapDrawable(getResources(), leftImageButtonBackgroundBM));
					}
					if (!mPageMap.get(mPageCounter + 1).get("overlay").equals("false")) {
						Bitmap leftOverlayBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
								+ File.separator + "android"
								+ File.separator + mPageMap.get(mPageCounter + 1).get("overlay") +  ".png");
						leftOverlay.setBackground(new BitmapDrawable(getResources(), leftOverlayBackgroundBM));
					} else {
						leftOverlay.setVisibility(View.GONE);
					}
					// A slot marked not editable loses its plus sign and gets no listener, so it
					// cannot be tapped.
					if (mPageMap.get(mPageCounter + 1).get("editable").equals("false")) {
						leftPlus.setVisibility(View.GONE);
					} else {
						leftImageButton
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										Log.i("Test", "test");
										onImageButtonClick(view);
									}
								});
					}
				}

				// The right slot of the same double page repeats the left slot's steps with the
				// next site number.
				mPageCounter++;
				// set right button id, tag, onclick
				String rightIntString = new Integer(mPageCounter).toString();
				ImageButton rightImageButton = (ImageButton) findViewById(R.id.rightPic);
				rightImageButton.setTag(R.id.string_key_imagebutton, rightIntString);
				rightImageButton.setId(mPageCounter + 100);
				// set ID of right plus and overlay
				TextView rightPlus = (TextView) findViewById(R.id.plus_right);
				rightPlus.setId(mPageCounter + ID_COUNTER_PLUS);

				ImageView rightOverlay = (ImageView) findViewById(R.id.overlay_right);
				rightOverlay.setId(mPageCounter + ID_COUNTER_OVERLAY);

				if (mPageMap != null && !mPageMap.isEmpty()) {
					if (!mPageMap.get(mPageCounter + 1).get("image").equals("false")) {
						Bitmap rightImageButtonBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
								+ File.separator + "android"
								+ File.separator + mPageMap.get(mPageCounter + 1).get("image") +  ".png");
						rightImageButton.setBackground(new BitmapDrawable(getResources(), rightImageButtonBackgroundBM));
					}
					if (!mPageMap.get(mPageCounter + 1).get("overlay").equals("false")) {
						Bitmap rightOverlayBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
								+ File.separator + "android"
								+ File.separator + mPageMap.get(mPageCounter + 1).get("overlay") +  ".png");
						rightOverlay.setBackground(new BitmapDrawable(getResources(), rightOverlayBackgroundBM));
					} else {
						rightOverlay.setVisibility(View.GONE);
					}
					if (mPageMap.get(mPageCounter + 1).get("editable").equals("false")) {
						rightPlus.setVisibility(View.GONE);
					} else {
						rightImageButton
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										Log.i("Test", "test");
										onImageButtonClick(view);
									}
								});
					}
				}
			}
			// Remove last element from more_add_pages
			LinearLayout deleteLinearLayout = (LinearLayout) findViewById((mIDCounter - 1) * ID_COUNTER + 0);
			deleteLinearLayout.removeAllViews();
		}
		// Set last picture
		mImageButtonBottom = (ImageButton) findViewById(R.id.imageButtonBottom);
		// The bottom site is getPageNumber() - 1; with 6 pages it is site 5, matching page map key
		// 6 when the map has six entries.
		mImageButtonBottom.setTag(R.id.string_key_imagebutton, String.valueOf(mHelper.getPageNumber()-1));
		if (mPageMap != null && !mPageMap.isEmpty()) {
			// The bottom slot's settings are read from the highest key, the map's size.
			if (!mPageMap.get(mPageMap.size()).get("image").equals("false")) {
				Bitmap imageButtonBottomBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
						+ File.separator + "android"
						+ File.separator + mPageMap.get(mPageMap.size()).get("image") +  ".png");
				mImageButtonBottom.setBackground(new BitmapDrawable(getResources(), imageButtonBottomBackgroundBM));
			}
		}
		mOverlayBottom = (ImageView) findViewById(R.id.overlay_bottom);
		if (mPageMap != null && !mPageMap.isEmpty()) {
			if (!mPageMap.get(mPageMap.size()).get("overlay").equals("false")) {
				Bitmap overlayBottomBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
						+ File.separator + "android"
						+ File.separator + mPageMap.get(mPageMap.size()).get("overlay") +  ".png");
				mOverlayBottom.setBackground(new BitmapDrawable(getResources(), overlayBottomBackgroundBM));
			} else {
				mOverlayBottom.setVisibility(View.GONE);
			}
		}

		// Runs only after all ids are assigned, because it finds buttons and plus signs by
		// site-derived ids.
		imageRefresher();

		// Show info splash until it has been closed
		if (!DAOLayer.getSplashHelperValue()) {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View splash_popupView = layoutInflater.inflate(
					R.layout.info_splash_popup, null);
			mPopupWindow = new PopupWindow(splash_popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
			// set background opacity
			splash_popupView.getBackground().setAlpha(255);
			
			//SetBackground:
			LinearLayout splashBackgroundImage = (LinearLayout) splash_popupView.findViewById(R.id.background);
			Bitmap splashBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath()
					+ File.separator + "android"
					+ File.separator + "background.png");
			splashBackgroundImage.setBackground(new BitmapDrawable(getResources(), splashBackgroundBM));

			//SetLogo:
			ImageView splashLogoImage = (ImageView) splash_popupView.findViewById(R.id.logo);
			Bitmap splashLogoBM = mHelper.getBitmap(mHelper.getZipFolderPath()
					+ File.separator + "android"
					+ File.separator + "logo.png");
			splashLogoImage.setImageDrawable(new BitmapDrawable(getResources(), splashLogoBM));

			//SetImage:
			ImageView splashImage = (ImageView) splash_popupView.findViewById(R.id.splash_image);
			Bitmap splashImageBM = mHelper.getBitmap(mHelper.getZipFolderPath()
					+ File.separator + "android"
					+ File.separator + "info_splash_popup_image" +  ".png");
			splashImage.setImageDrawable(new BitmapDrawable(getResources(), splashImageBM));

			//SetX:
			TextView closeImage = (TextView) splash_popupView
					.findViewById(R.id.info_splash_close_Image);
			closeImage.setTypeface(mHelper.getTypefaceIcon(this));
			closeImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Both the X and the button store the flag before dismissing, so either one
					// ends the splash for good.
					DAOLayer.insertSplashHelper();
					mPopupWindow.dismiss();
				}
			});
			
			//Titel:
			TextView splashTitle = (TextView) splash_popupView
					.findViewById(R.id.splash_title);
			
			//splashText:
			TextView splashText1 = (TextView) splash_popupView
					.findViewById(R.id.splash_text1);
			TextView splashText2 = (TextView) splash_popupView
					.findViewById(R.id.splash_text2);
			TextView splashText3 = (TextView) splash_popupView
					.findViewById(R.id.splash_text3);
			
			//Button:
			Button closeButton = (Button) splash_popupView
					.findViewById(R.id.info_splash_close_btn);
			closeButton.setTypeface(mHelper.getTypefaceBold(this));
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DAOLayer.insertSplashHelper();
					mPopupWindow.dismiss();
				}
			});

			Map<String, String> splashColorMap = mHelper.getColor();
			if (splashColorMap != null && !splashColorMap.isEmpty()) {
				closeImage.setTextColor(Color.parseColor(splashColorMap.get("font")));
				splashTitle.setTextColor(Color.parseColor(splashColorMap.get("font")));
				splashText1.setTextColor(Color.parseColor(splashColorMap.get("font")));
				splashText2.setTextColor(Color.parseColor(splashColorMap.get("font")));
				splashText3.setTextColor(Color.parseColor(splashColorMap.get("font")));
				closeButton.setBackgroundColor(Color.parseColor(splashColorMap.get("submit")));
				closeButton.setTextColor(Color.parseColor(splashColorMap.get("cancel")));
			}
			// Posting on the window's decor view defers showAtLocation until the window is attached,
			// because a PopupWindow shown directly from onCreate has no window token yet.
			getWindow().getDecorView().post(new Runnable() {
	            public void run() {
	                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	            }
	        });
			// Stores the current time in milliseconds as a string each time the splash is built.
			DAOLayer.insertGalleryCounter(String.valueOf(System	.currentTimeMillis()));
		}
	}
	
	/**
	 * Opens the same title dialog as the top button's text listener in onCreate and is reached
	 * from the Edit Title button in either slot popup; Save writes the text to mYourText and
	 * DAOLayer, while Back only closes the dialog.
	 */
	private void setTitle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Photoalbum.this);
		builder.setTitle(getResources().getString(
				R.string.please_type_your_text));
		final EditText input = new EditText(Photoalbum.this);
		// Limit edittext to 84 characters
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(84);
		input.setFilters(FilterArray);
		builder.setView(input);
		if (DAOLayer.getMyTextValue() != null) {
			input.setText(DAOLayer.getMyTextValue());
		}
		input.setTypeface(mHelper.getTypefaceBold(Photoalbum.this));
		// Set up the buttons
		builder.setPositiveButton(getResources().getString(
				R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						mYourText.setText(input.getText()
								.toString());
						DAOLayer.insertMyText(input
								.getText().toString());
						dialog.cancel();
					}
				});
		builder.setNegativeButton(getResources().getString(
				R.string.back),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * onClick-Listener for all pictures
	 * 
	 * @param v
	 */
	public void onImageButtonClick(View v) {
		// Any open popup is closed so only one slot popup shows at a time.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mImageButton_active = (ImageButton) v;
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// mSite is set from the tapped button's tag before any picker starts; for example, the
		// right button of the first double page has tag "2" and gives site 2.
		mSite = Integer.parseInt(v.getTag(R.id.string_key_imagebutton).toString());

		// Check, if there is already an image in DB

		if (!DAOLayer.existingImage(mSite)) {
			View popupView = layoutInflater.inflate(R.layout.placepopup,
					null);
			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// set background opacity
			popupView.getBackground().setAlpha(204);
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}

			Button takephoto = (Button) popupView
					.findViewById(R.id.button_takepicture);
			takephoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera starts before the popup closes; mSite was already set from the
					// tapped button.
					openCamera();
					mPopupWindow.dismiss();
				}
			});

			Button opengallery = (Button) popupView
					.findViewById(R.id.button_opengallery);
			opengallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseFromGallery();
					mPopupWindow.dismiss();
				}
			});

			Button btnDismiss = (Button) popupView
					.findViewById(R.id.button_abort);
			btnDismiss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			
			//Edit Title:
			if (v == mImageButtonTop && mPageMap != null && !mPageMap.isEmpty()) {
				if (mPageMap.get(1).get("text_editable").equals("true")) {	
					Button editTitle = (Button) popupView
							.findViewById(R.id.button_edit_title);
					editTitle.setVisibility(View.VISIBLE);
					editTitle.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							setTitle();
							mPopupWindow.dismiss();
						}
					});
					Map<String, String> colorMap = mHelper.getColor();
					if (colorMap != null && !colorMap.isEmpty()){
						editTitle.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
						editTitle.setTextColor(Color.parseColor(colorMap.get("cancel")));
					}
				}
			}

			Map<String, String> colorMap = mHelper.getColor();
			if (colorMap != null && !colorMap.isEmpty()){
				takephoto.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
				takephoto.setTextColor(Color.parseColor(colorMap.get("cancel")));
				opengallery.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
				opengallery.setTextColor(Color.parseColor(colorMap.get("cancel")));
				// Cancel swaps the submit and cancel colors so it stands apart from the action
				// buttons.
				btnDismiss.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
				btnDismiss.setTextColor(Color.parseColor(colorMap.get("submit")));
			}
			// Slot popups sit at the bottom edge and wrap their content height, unlike the
			// full-screen info popup.
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		} else {
			View popupView = layoutInflater.inflate(R.layout.editpopup,
					null);
			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// set background opacity
			popupView.getBackground().setAlpha(204);

			Button btnDeletePhoto = (Button) popupView
					.findViewById(R.id.button_deletephoto);
			btnDeletePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The plus sign to restore is chosen by the tag: 0 means top, getPageNumber()
					// - 1 means bottom, and any other site uses the id site + 1110.
					if (Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton)
							.toString()) == 0) {
						mPlusTop.setVisibility(View.VISIBLE);
					} else if (Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton)
							.toString()) == mHelper.getPageNumber()-1) {
						mPlusBottom.setVisibility(View.VISIBLE);
					} else {
						TextView plus = (TextView) findViewById(mSite
								+ ID_COUNTER_PLUS);
						plus.setVisibility(View.VISIBLE);
					}
					// Deleting the row and then calling loadImage with null clears the image from
					// the tapped button, which is still mImageButton_active.
					DAOLayer.deleteImages(Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton)
							.toString()));
					loadImage(null);
					mPopupWindow.dismiss();
				}
			});

			Button btnEdit = (Button) popupView
					.findViewById(R.id.button_edit_pic);
			btnEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored path for the site is passed to Photoedit through the Helper
					// singleton, not through the intent; onRestart reloads images when the user
					// returns.
					if (mImageButton_active != null
							&& DAOLayer.existingImages() != null) {
						mSite = Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton)
								.toString());
						Map<Integer, String> map = DAOLayer.existingImages();
						String imagePath = map.get(mSite);
						mHelper.setmCurrentImagePath(imagePath);
						mHelper.setmCurrentSite(mSite);
						Intent intent = new Intent(Photoalbum.this,
								Photoedit.class);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							Log.e(TAG,
									"btnEdit.setOnClickListener - ActivityNotFoundException: "
											+ anfe.toString());
						} catch (Exception e) {
							Log.e(TAG,
									"btnEdit.setOnClickListener - Exception: "
											+ e.toString());
						}
					}
				}
			});

			Button btnScale = (Button) popupView.findViewById(R.id.button_scale);
			btnScale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mImageButton_active != null) {
						// Scaling reopens the crop from the original source URI stored for this
						// site, so the result overwrites the same site PNG.
						String uriString = DAOLayer.getOriginPathBySite(mSite);
						Uri uri = Uri.parse(uriString);
						openCrop(uri);
						mPopupWindow.dismiss();
					}
				}
			});

			Button btnDismiss = (Button) popupView
					.findViewById(R.id.button_abort);
			btnDismiss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			
			//Edit Title:
			if (v == mImageButtonTop && mPageMap != null && !mPageMap.isEmpty()) {
				if (mPageMap.get(1).get("text_editable").equals("true")) {	
					Button editTitle = (Button) popupView
							.findViewById(R.id.button_edit_title);
					editTitle.setVisibility(View.VISIBLE);
					editTitle.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							setTitle();
							mPopupWindow.dismiss();
						}
					});
					Map<String, String> colorMap = mHelper.getColor();
					if (colorMap != null && !colorMap.isEmpty()){
						editTitle.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
						editTitle.setTextColor(Color.parseColor(colorMap.get("cancel")));
					}
				}
			}

			Map<String, String> colorMap = mHelper.getColor();
			if (colorMap != null && !colorMap.isEmpty()){
				btnEdit.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
				btnEdit.setTextColor(Color.parseColor(colorMap.get("cancel")));
				btnScale.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
				btnScale.setTextColor(Color.parseColor(colorMap.get("cancel")));
				btnDismiss.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
				btnDismiss.setTextColor(Color.parseColor(colorMap.get("submit")));
			}
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * opens camera to take photo
	 */
	private void openCamera() {
		// The camera writes straight to a file in the album folder, whose URI is kept in
		// mOutputFileUri for onActivityResult.
		Intent openCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(mHelper.getMainFolderPath()
				+ File.separator + mHelper.getFoldername());
		dir.mkdirs();
		if (dir.exists()) {
			File imageFile;
			try {
				// createTempFile gives a unique IMG_ name in the album folder; an IOException
				// skips the camera launch and is only logged.
				imageFile = File.createTempFile("IMG_",".png", dir);
				mOutputFileUri = Uri.fromFile(imageFile);
				openCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				openCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The ClipData entry and the grant flags let the camera app receive write access
				// to the output URI.
				openCamera.setClipData(ClipData.newRawUri("Photos",mOutputFileUri));
				openCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				try {
					startActivityForResult(openCamera,
							CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				} catch (ActivityNotFoundException anfe) {
					Log.e(TAG, "openCamera - ActivityNotFoundException: "
							+ anfe.toString());
				} catch (Exception e) {
					Log.e(TAG, "openCamera - Exception: " + e.toString());
				}
			} catch (IOException ioe) {
				Log.e(TAG, "openCamera - IOException: " + ioe.toString());
			} catch (Exception e) {
				Log.e(TAG, "openCamera - Exception: " + e.toString());
			}
		}
	}

	/**
	 * chose Photo from Gallery
	 */
	private void chooseFromGallery() {
		// The chosen image's URI comes back in data.getData() under SELECT_PICTURE and goes on to
		// openCrop.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, SELECT_PICTURE);
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG,
					"chooseFromGallery - ActivityNotFoundException: "
							+ anfe.toString());
		} catch (Exception e) {
			Log.e(TAG, "chooseFromGallery - Exception: " + e.toString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mSite and the origin path must survive recreation, because the crop result is saved to a
		// file named after the site and createImages stores the origin path.
		outState.putParcelable("outputFileUri", mOutputFileUri);
		outState.putInt("site", mSite);
		outState.putParcelable("originImagePath", mHelper.getOriginImagePath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// handle response from gallery, open crop
		if (requestCode == SELECT_PICTURE && data != null && data.getData() != null) {
			Log.i(TAG, "onActivityResult: SELECT_PICTURE");
			openCrop(data.getData());
		}

		// handle response from crop
		if (requestCode == CROP_PICTURE && data != null) {
			// The crop target name comes from mSite; for site 3 it is 3.png inside the album
			// folder.
			mCropPictureFilePath = new File(mHelper.getMainFolderPath()
					+ File.separator + mHelper.getFoldername()
					+ File.separator + String.valueOf(mSite) + ".png")
					.getAbsolutePath();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the dimensions are read, without allocating pixels; they feed the check below.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mCropPictureFilePath, opts);

			int width = opts.outWidth;
			int height = opts.outHeight;

			// Without a data extra or with a zero dimension, the user is asked to confirm, the
			// file is recreated and the Crop library is started on the stored origin URI, so the
			// next result arrives as Crop.REQUEST_CROP.
			if (((data.getExtras() == null || data.getExtras().getParcelable(
					"data") == null))
					|| (width == 0 || height == 0)) {
				Toast.makeText(this, "Bitte bestätigen Sie Ihre Auswahl!", Toast.LENGTH_LONG).show();
				File f = new File(mHelper.getMainFolderPath() + File.separator
						+ mHelper.getFoldername() + File.separator
						+ String.valueOf(mSite) + ".png");
				Log.i(TAG, "onActivityResult: SELECT_PICTURE ... "
						+ f.getPath());
				try {
					f.createNewFile();
				} catch (IOException ex) {
					Log.e(TAG, "SELECT_PICTURE - IOException: " + ex.toString());
				} catch (Exception e) {
					Log.e(TAG, "SELECT_PICTURE - Exception: " + e.toString());
				}
				Uri mUri = Uri.fromFile(f);
				Crop.of(mHelper.getOriginImagePath(), mUri).withAspect(2551, 1819).start(this);
			} else {
				// Otherwise the cropped file is loaded at display size and handed back through
				// loaderByteReceiver.
				new LoadImageAsyncTask(this, this, mCropPictureFilePath,
						mDisplayWidth, mDisplayHight).execute();
			}
		}
		// After a Crop library success the file is fully decoded once to confirm it is readable; a
		// null bitmap shows the error dialog and nothing is stored.
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			File mCropFile = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator
					+ String.valueOf(mSite) + ".png");
			mCropPictureFilePath = mCropFile.getAbsolutePath();
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			Bitmap photo = BitmapFactory.decodeFile(mCropPictureFilePath, bmOptions);
		    	if(photo == null){
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.error);
					builder.setMessage(R.string.error_text);
					builder.setNegativeButton(R.string.error_ok, null);
					builder.create().show();
					Log.i(TAG, "Sorry! Failed to capture image");
		    	}else{
				new LoadImageAsyncTask(this, this, mCropPictureFilePath,
					mDisplayWidth, mDisplayHight).execute();
		    	}
		}

		// handle response from taking photo
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// mOutputFileUri here is the camera output set in openCamera, or the value
				// restored in onCreate if the activity was recreated.
				openCrop(mOutputFileUri);
			} else if (resultCode == RESULT_CANCELED) {
				Log.d(TAG,"Result Canceled!!!");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.error_text);
				builder.setNegativeButton(R.string.error_ok, null);
				builder.create().show();
				Log.i(TAG, "Sorry! Failed to capture image");
			}
		}
		// A crop error is shown as the out-of-memory message.
		if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_outoufmemory);
			builder.setNegativeButton(R.string.error_ok, null);
			builder.create().show();
			Log.i(TAG, "Sorry! Failed to crop image");
		}
	}

	/**
	 * Start Crop from local Gallery or Camera
	 * 
	 * @param originUri
	 */
	private void openCrop(Uri originUri) {
		try {
			// The source URI is stored in Helper so the crop fallback and createImages can read it
			// later.
			mHelper.setOriginImagePath(originUri);
			File f = new File(mHelper.getMainFolderPath() + File.separator
					+ mHelper.getFoldername() + File.separator
					+ String.valueOf(mSite) + ".png");
			try {
				f.createNewFile();
			} catch (IOException ex) {
				Log.e(TAG, "openCrop - IOException: " + ex.toString());
			} catch (Exception e) {
				Log.e(TAG, "openCrop - Exception: " + e.toString());
			}

			// Samsung: system crop intent, otherwise Crop library
			if (mHelper.isSamsung()) {
				// The system crop intent reports back under CROP_PICTURE; return-data asks for the
				// data extra that onActivityResult checks.
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(originUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 2551);
				cropIntent.putExtra("aspectY", 1818);
				cropIntent.putExtra("outputX", 3000);
				cropIntent.putExtra("outputY", 2138);
				cropIntent.putExtra("noFaceDetection", true);
				cropIntent.putExtra("return-data", true);
			
				// mOutputFileUri now points at the site's crop file, no longer at the camera
				// output.
				mOutputFileUri = Uri.fromFile(f);
				cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cropIntent.setClipData(ClipData.newRawUri("Photos", mOutputFileUri));
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				
				startActivityForResult(cropIntent, CROP_PICTURE);	
			} else {
				Uri mUri = Uri.fromFile(f);
				// The Crop library writes to the same site file and reports back under
				// Crop.REQUEST_CROP.
				Crop.of(originUri, mUri).withAspect(2551, 1819).start(this);
			}
		} catch (ActivityNotFoundException anfe) {
			// Raised when no app handles the crop action; the user sees a short toast.
			String errorMessage = "Your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
			Log.e(TAG, "openCrop - Exception: " + anfe.toString());
		} catch (Exception e) {
			Log.e(TAG, "openCrop - Exception: " + e.toString());
		}
	}

	/**
	 * Set new Bitmap to ImageButton
	 * 
	 * @param photo
	 */
	private void loadImage(Bitmap photo) {
		// Passing null clears the button's image; the bitmap always goes to mImageButton_active,
		// so callers set that field first.
		System.gc();
		mImageButton_active.setImageBitmap(photo);
	}

	/**
	 * Refresh all loaded images
	 */
	private void imageRefresher() {
		System.gc();
		// Images are reloaded only when DAOLayer lists at least one; otherwise the slots keep
		// their empty state.
		if (DAOLayer.existingImages() != null && !DAOLayer.existingImages().isEmpty()) {
			Map<Integer, byte[]> map = DAOLayer.getImagesByteMap();
			for (Entry e : map.entrySet()) {
				// Each key is a site number; its bytes are decoded off the main thread by
				// LoadBitmapAsyncTask.
				int keySite = Integer.parseInt(e.getKey().toString());
				byte[] imageBytes = (byte[]) e.getValue();
				// A middle site matches at most one i from 1 to mPageCounter; its plus sign and
				// button are found by site-derived ids.
				for (int i = 1; i <= mPageCounter; i++) {
					if (keySite == i && imageBytes != null) {
						TextView plus = (TextView) findViewById(i
								+ ID_COUNTER_PLUS);
						plus.setVisibility(View.GONE);
						ImageButton im = (ImageButton) findViewById(i + 100);
						// The button is passed into the task, and the callback reassigns
						// mImageButton_active from it, so loads that finish in any order draw on
						// their own slot.
						mImageButton_active = im;
						new LoadBitmapAsyncTask(new LoaderReceiver() {
							@Override
							public void loaderReceiver(Bitmap btm, ImageButton im) {
								mImageButton_active = im;
								loadImage(btm);
							}
						}, this, mImageButton_active).execute(imageBytes);
					}
				}
				// The bottom site is matched by getPageNumber() - 1 and uses the stored bottom
				// button.
				if (keySite == mHelper.getPageNumber()-1 && imageBytes != null) {
					mImageButton_active = mImageButtonBottom;
					mPlusBottom.setVisibility(View.GONE);
					new LoadBitmapAsyncTask(new LoaderReceiver() {
						@Override
						public void loaderReceiver(Bitmap btm, ImageButton im) {
							mImageButton_active = im;
							loadImage(btm);
						}
					}, this, mImageButton_active).execute(imageBytes);
				}
				// Site 0 is always the top slot.
				if (keySite == 0 && imageBytes != null) {
					mImageButton_active = mImageButtonTop;
					mPlusTop.setVisibility(View.GONE);
					new LoadBitmapAsyncTask(new LoaderReceiver() {
						@Override
						public void loaderReceiver(Bitmap btm, ImageButton im) {
							mImageButton_active = im;
							loadImage(btm);
						}
					}, this, mImageButton_active).execute(imageBytes);
				}
			}

		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back from Photoedit or the preview reloads every stored image so edits made there
		// appear.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		imageRefresher();
	}

    /** Klick auf BACK - Button  */
    @Override
    public void onBackPressed()
    {
    	// Back closes the innermost layer first: this screen's popup, then the menu helper's
    	// popup, then the sliding menu, and only then leaves the activity.
    	if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()){
    		mMenuHelper.getmPopupWindow().dismiss();
    	}else if (mMenuHelper.getmMenu().isMenuShowing()){
    		mMenuHelper.getmMenu().showContent();
    	}else{
    		super.onBackPressed();
    	}
    }

	@Override
	public void loaderByteReceiver(Bitmap btm, byte[] imageByte, int width, int height) {
		// A width of -1, or a missing bitmap or missing bytes, signals a failed load; an error
		// dialog is shown and nothing is stored.
		if (width == -1 || btm == null || imageByte == null) {
			Log.e(TAG, "loaderByteReceiver Error");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_text);
			builder.setNegativeButton(R.string.error_ok, null);
			builder.create().show();
		} else {
			mImageByte = imageByte;
			mReceiveBitmap = btm;
			
			// The target button follows mSite: a middle site uses id site + 100 and hides its plus
			// sign, the bottom site uses the bottom button, and any other value falls to the top
			// button.
			if ((mSite != (mHelper.getPageNumber()-1)) && (mSite != 0)) {
				mIM = (ImageButton) findViewById(mSite + 100);
				TextView plus = (TextView) findViewById(mSite
						+ ID_COUNTER_PLUS);
				plus.setVisibility(View.GONE);
			} else {
				if (mSite == (mHelper.getPageNumber()-1)) {
					mIM = (ImageButton) findViewById(R.id.imageButtonBottom);
					mPlusBottom.setVisibility(View.GONE);
				} else {
					mIM = (ImageButton) findViewById(R.id.imageButtonTop);
					mPlusTop.setVisibility(View.GONE);
				}
			}

			//Resolution to small:
			if (width < 1000) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.size_to_small);
				builder.setMessage(R.string.size_to_small_text);
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No restores the plus sign hidden above, but only if the slot still has
						// no stored image.
						if (!DAOLayer.existingImage(mSite))  {
							if ((mSite != (mHelper.getPageNumber()-1)) && (mSite != 0)) {
								mIM = (ImageButton) findViewById(mSite + 100);
								TextView plus = (TextView) findViewById(mSite
										+ ID_COUNTER_PLUS);
								plus.setVisibility(View.VISIBLE);
							} else {
								if (mSite == (mHelper.getPageNumber()-1)) {
									mIM = (ImageButton) findViewById(R.id.imageButtonBottom);
									mPlusBottom.setVisibility(View.VISIBLE);
								} else {
									mIM = (ImageButton) findViewById(R.id.imageButtonTop);
									mPlusTop.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Yes stores the image by updating an existing row or creating a new one,
						// then shows the held bitmap on the held button.
						if (DAOLayer.existingImage(mSite)) {
							DAOLayer.updateImagePath(mCropPictureFilePath, mImageByte, mSite);
							mImageButton_active = mIM;
							loadImage(mReceiveBitmap);
						} else {
							DAOLayer.createImages(mCropPictureFilePath, mHelper.getOriginImagePath().toString(), mImageByte, mSite);
							mImageButton_active = mIM;
							loadImage(mReceiveBitmap);
						}
					}
				});
				builder.create().show();
			} else if (DAOLayer.existingImage(mSite)) {
				// Replacing an existing image updates the row and reloads all slots instead of
				// drawing only this one.
				DAOLayer.updateImagePath(mCropPictureFilePath, mImageByte, mSite);
				imageRefresher();
			} else {
				// A new image row stores the crop path, the origin URI string, the bytes and the
				// site.
				DAOLayer.createImages(mCropPictureFilePath, mHelper.getOriginImagePath().toString(), mImageByte, mSite);
				mImageButton_active = mIM;
				loadImage(mReceiveBitmap);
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
		//Set the current context
		mHelper.setContext(this);
		// Helper handles the selected item and returns whether it was consumed.
		return mHelper.getMenuSite(this, id);
	}
}
