/*
 * Lets the user fill the numbered picture slots of a photo album and keeps each slot's cropped
 * picture in DAOLayer. A tap on a slot stores its number in mSite and opens a popup. An empty slot
 * offers camera or gallery; a filled one offers delete, edit and re-crop, and the top slot also
 * offers the caption. Camera and gallery results go through openCrop, which targets <album
 * folder>/<mSite>.png via the system crop intent or the Crop library, and the crop result goes to
 * LoadImageAsyncTask, which calls back loaderByteReceiver to store and show the image. mSite,
 * mOutputFileUri and the helper's origin URI carry state across these round trips and are saved in
 * onSaveInstanceState, while imageRefresher redraws every stored slot on create and restart.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.LoadBitmapAsyncTask;
import com.dortafen.goldmomente.utils.LoadImageAsyncTask;
import com.dortafen.goldmomente.utils.LoaderByteReceiver;
import com.dortafen.goldmomente.utils.LoaderReceiver;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Implements LoaderByteReceiver so that LoadImageAsyncTask, started from onActivityResult, can
 * hand the decoded crop back through loaderByteReceiver.
 */
public class Photoalbum extends Activity implements LoaderByteReceiver {

	private ImageView mAdressFieldBottom, mYourTextBackground;
	private TextView mYourText;
	/**
	 * Slot being worked on: 0 is the top button, 1 to 14 the page buttons numbered in onCreate, 15
	 * the bottom button. It is set from the tapped button's tag and names the target file, e.g.
	 * slot 3 writes 3.png.
	 */
	public int mSite;
	private int mDisplayWidth, mDisplayHight;
	/**
	 * mIDCounter numbers the nested page containers in hundreds (100, 200, ...), and mPageCounter
	 * counts the numbered page buttons, ending at 14 after onCreate.
	 */
	private int mIDCounter = 1, mPageCounter = 0;
	/**
	 * Page buttons get site + ID_COUNTER (101 to 114) and their plus labels get site +
	 * ID_COUNTER_PLUS (1111 to 1124), and those IDs are how later code finds a slot's views.
	 * CAMERA_CAPTURE_IMAGE_REQUEST_CODE shares the value 100 with ID_COUNTER but is only used as a
	 * request code.
	 */
	private static final int SELECT_PICTURE = 200, CROP_PICTURE = 300,
			ID_COUNTER = 100, ID_COUNTER_PLUS = 1110, CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * mImageButton_active is the button loadImage draws on and is reassigned right before each
	 * call; mReceiveButton is the button belonging to the slot of the last decoded crop.
	 */
	private ImageButton mImageButton_active,mImageButtonTop, mImageButtonBottom, mReceiveButton = null;
	private TextView mPlusTop, mPlusBottom;
	/**
	 * Only one popup is tracked, so every path that opens a new one first dismisses the one still
	 * showing.
	 */
	private PopupWindow mPopupWindow;
	private Helper mHelper;
	private String mCropPictureFilePath = "";
	private WLSlidingMenuHelper mMenuHelper;
	/**
	 * Camera target from openCamera, or the crop target in the system-crop branch of openCrop;
	 * saved across recreation so the camera result can still be cropped.
	 */
	private Uri mOutputFileUri;
	/**
	 * mReceiveBitmap and mImageByte hold the decoded crop from loaderByteReceiver until the user
	 * answers the small-size dialog.
	 */
	private Bitmap mReceiveBitmap = null;
	private byte[] mImageByte;
	
	static final String TAG = "Photoalbum";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wl_photoalbum);
			
		mHelper = Helper.getInstance();
		mHelper.setContext(this);
		// A camera or crop result may reach an activity the system recreated meanwhile.
		if (savedInstanceState != null) {
			mOutputFileUri = savedInstanceState.getParcelable("outputFileUri");
			mSite = savedInstanceState.getInt("site");
			mHelper.setOriginImagePath((Uri) savedInstanceState.getParcelable("originImagePath"));
		}
		mMenuHelper = new WLSlidingMenuHelper(this, this);
		
	      //Breite und Höhe des Displays ermitteln 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    mDisplayWidth = displaymetrics.widthPixels;
	    // The album height is derived from the screen width, e.g. a width of 1080 and a factor of
	    // 0.7 give 756.
	    mDisplayHight = (int)(mDisplayWidth * mHelper.getHeightProzent());
		
	    //Hauptordner anlegen
		String galleryFirstFolder = mHelper.getMainFolderName();
		String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		// mkdir creates only the last path level and returns false when the folder already exists,
		// which is ignored.
		new File(extStorageDirectory + galleryFirstFolder).mkdir();
		
		//Unterordner für das aktive Album im Hauptordner anlegen
		Map<String, String> folderName = DAOLayer.getActiveAlbum();
		// The active album's "name" entry becomes the subfolder that holds every slot file.
		mHelper.setFoldername(folderName.get("name"));
		String galleryFolder = File.separator + mHelper.getFoldername() + File.separator;
		new File(mHelper.getMainFolderPath() + galleryFolder).mkdir();
		
		//nomedia
		File noMediafile = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator + ".nomedia");
		// A .nomedia file makes the Android media scanner skip this folder, so the album pictures
		// stay out of gallery apps.
		if (!noMediafile.exists()) {
			try {
				noMediafile.createNewFile();
			} 
			catch (IOException e) {
				Log.e(TAG,"onCreate - IOException: " + e.toString());
			} 
			catch (Exception e) {
				Log.e(TAG,"onCreate - Exception: " + e.toString());
			}
		}
		
		//Top-Menü: SlidingMenubutton
		ImageView mMenuButton = (ImageView) findViewById(R.id.menu_btn);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if ((mPopupWindow != null) && mPopupWindow.isShowing()) {	
				mPopupWindow.dismiss();
			}
			// The info popup is closed first so it does not stay on top of the sliding menu.
			mMenuHelper.getmMenu().showMenu();
		}});		

		//Top-Menü: Zur Bildergalerie (Vorschau)
		Button preview = (Button) findViewById(R.id.btnPreview);
		preview.setTypeface(mHelper.getTypefaceBold(this));
		preview.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					// The page-curl preview opens only when at least one image is stored;
					// otherwise an error dialog explains why nothing happens.
					if ((DAOLayer.existingImages() != null) && !(DAOLayer.existingImages().isEmpty())) {
					Intent intent = new Intent(getApplication(), CurlActivity.class);
					startActivity(intent);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Photoalbum.this);
					builder.setMessage(R.string.error_upload)
					.setNeutralButton(R.string.error_ok, null).show();
				}
			}
		});
		
		//Button Info
		ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);	
		infoButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if ((mPopupWindow != null) && mPopupWindow.isShowing()) {	
					mPopupWindow.dismiss();
				}
				LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
				View popupView = layoutInflater.inflate(R.layout.wl_infopopup, null);  
				mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  		
				// Alpha 255 makes the info popup fully opaque, unlike the slot popups, which use
				// 204.
				popupView.getBackground().setAlpha(255);			

				//Info Abbrechen Button
				Button btnDismiss = (Button)popupView.findViewById(R.id.button_abort);
				btnDismiss.setTypeface(mHelper.getTypefaceBold(Photoalbum.this));
				btnDismiss.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {mPopupWindow.dismiss();}
				});
				mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}});
		
		mAdressFieldBottom = (ImageView) findViewById(R.id.adress_field_bottom);
		
		//Yourtext unten rechts
		mYourTextBackground = (ImageView)findViewById(R.id.yourTextBackground);
		mYourText = (TextView)findViewById(R.id.yourText);
		if((DAOLayer.getMyTextValue() != null) && !(DAOLayer.getMyTextValue().equals(""))){
			mYourText.setText(DAOLayer.getMyTextValue());
			mYourTextBackground.setVisibility(View.VISIBLE);
		}
		
		//Finde Plus Button
		mPlusTop = (TextView) findViewById(R.id.wl_plus_top);
		mPlusBottom = (TextView) findViewById(R.id.wl_plus_bottom);
		
		mImageButtonTop = (ImageButton) findViewById(R.id.imageButtonTop);
		// The top button's tag is an Integer while the others are Strings; readers call toString()
		// before parseInt, so both forms parse.
		mImageButtonTop.setTag(R.id.string_key_imagebutton, 0);
		
		
		
		/**
		 * Anzahl der Doppelseiten zwischen erster und letzter Seite; für jede
		 * Doppelseite wird ein Seitenlayout eingefügt und mit IDs und Tags versehen.
		 */
		int doublePagesInt = 7;
		// With doublePagesInt fixed at 7 this block always runs and builds the pages once per
		// onCreate.
		if(doublePagesInt > 0){
			
			LinearLayout addPagesLayout = (LinearLayout) findViewById(R.id.add_pages);
			addPagesLayout.removeAllViews();   
			LayoutInflater inflater = getLayoutInflater();
			addPagesLayout.addView(inflater.inflate(R.layout.wl_photoalbum_page, null));	
			LinearLayout addMorePagesLayout = (LinearLayout) findViewById(R.id.more_add_pages);
			// The nested container of the first page gets ID 100 (mIDCounter 1 × ID_COUNTER) so
			// the first loop pass can find it by number.
			addMorePagesLayout.setId(mIDCounter*ID_COUNTER+0);
			addMorePagesLayout.removeAllViews(); 
			// Each pass inflates a page into the container numbered mIDCounter × 100 and then
			// renames the new page's own empty container to the next hundred: pass 1 fills 100 and
			// names 200, and pass 7 fills 700 and names 800.
			for(int i=1; i<=doublePagesInt;i++){
				LinearLayout addMorePagesLayoutOld = (LinearLayout) findViewById(mIDCounter*ID_COUNTER+0);
				addMorePagesLayoutOld.removeAllViews(); 
				LayoutInflater inflaterOld = getLayoutInflater();
				addMorePagesLayoutOld.addView(inflaterOld.inflate(R.layout.wl_photoalbum_page, null));	
				mIDCounter++;
					
				LinearLayout addPagesLayoutNew = (LinearLayout) findViewById(R.id.more_add_pages);
				addPagesLayoutNew.setId(mIDCounter*ID_COUNTER+0);
				addPagesLayoutNew.removeAllViews();
						
				mPageCounter++;
				String leftIntString = new Integer(mPageCounter).toString();
				// findViewById returns a button still carrying the layout ID; renaming it to
				// mPageCounter + 100 removes it from later lookups, so each pass numbers a fresh
				// pair: pass 1 gives 101 and 102, pass 7 gives 113 and 114.
				ImageButton leftImageButton = (ImageButton) findViewById(R.id.leftPic);
				leftImageButton.setTag(R.id.string_key_imagebutton, leftIntString);
				leftImageButton.setId(mPageCounter+ID_COUNTER);			
				leftImageButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i("Test", "test");
						onImageButtonClick(v);
					}
				});					
					
				TextView leftPlus = (TextView) findViewById(R.id.wl_plus_left);
				// The plus label is renamed in step with its button, e.g. slot 1 gets 1111, so
				// delete and refresh can show or hide it by slot number.
				leftPlus.setId(mPageCounter+ID_COUNTER_PLUS);		
				mPageCounter++;
				String rightIntString = new Integer(mPageCounter).toString();
				ImageButton rightImageButton = (ImageButton) findViewById(R.id.rightPic);
				rightImageButton.setTag(R.id.string_key_imagebutton, rightIntString);					
				rightImageButton.setId(mPageCounter+ID_COUNTER);	
				rightImageButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i("Test", "test");
						onImageButtonClick(v);
					}
				});					
						
				TextView rightPlus = (TextView) findViewById(R.id.wl_plus_right);
				rightPlus.setId(mPageCounter+ID_COUNTER_PLUS);	
			}
			
			// After seven passes mIDCounter is 8, so this clears container 700, the one filled in
			// the last pass.
			LinearLayout addPagesLinearLayout = (LinearLayout) findViewById(((mIDCounter-1) * ID_COUNTER) + 0);
			addPagesLinearLayout.removeAllViews();
		}
		
		mImageButtonBottom = (ImageButton) findViewById(R.id.imageButtonBottom);
		// The bottom button is slot 15, the value checked against in delete, refresh and
		// loaderByteReceiver.
		mImageButtonBottom.setTag(R.id.string_key_imagebutton, String.valueOf(15));	
		
		// Must run after the numbering above, because imageRefresher finds page buttons and plus
		// labels by their computed IDs.
		imageRefresher();		
			
		//SplashScreen
		if(DAOLayer.getSplashHelperValue()==false){
			final LayoutInflater layoutInflater	= (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View splash_popupView = layoutInflater.inflate(R.layout.wl_info_splash_popup, null);
			mPopupWindow = new PopupWindow(splash_popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  		
			splash_popupView.getBackground().setAlpha(255);	
			final ImageView closeImage = (ImageView)splash_popupView.findViewById(R.id.info_splash_close_Image);
			closeImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DAOLayer.insertSplashHelper();
					mPopupWindow.dismiss();
				}
			});
			Button closeButton = (Button)splash_popupView.findViewById(R.id.info_splash_close_btn);
			closeButton.setTypeface(mHelper.getTypefaceBold(this));
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DAOLayer.insertSplashHelper();
					mPopupWindow.dismiss();
				}
			});
			// Showing is posted to the decor view because a PopupWindow cannot be shown before the
			// window is attached during onCreate.
			getWindow().getDecorView().post(new Runnable() {			 
				public void run() {
	            	mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	        		}
	        	});
			
			// The current time in milliseconds is passed as a string with the first-run splash.
			DAOLayer.insertGalleryCounter(String.valueOf(System.currentTimeMillis()));
		}
}
	
	/**
	 * Edits the caption shown at the bottom right, which is stored through DAOLayer.insertMyText;
	 * saving an empty text hides the caption background.
	 */
	private void setTitle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Photoalbum.this);
		builder.setTitle(getResources().getString(R.string.please_type_your_text));
		
		final EditText input = new EditText(Photoalbum.this);
		// LengthFilter rejects typed or pasted text beyond 84 characters.
		int maxLength = 84;
		input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		builder.setView(input);
		if((DAOLayer.getMyTextValue() != null) && ((DAOLayer.getMyTextValue().equals("")) == false)){
			input.setText(DAOLayer.getMyTextValue());
		}
		input.setTypeface(mHelper.getTypefaceBold(this));
		builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {				
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        mYourText.setText(input.getText().toString());
		        DAOLayer.insertMyText(input.getText().toString());
		        if(!input.getText().toString().equals(""))
		        	mYourTextBackground.setVisibility(View.VISIBLE);
		        else
		        	mYourTextBackground.setVisibility(View.GONE);
		        dialog.cancel();
		    }
		});
		builder.setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
			
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		builder.show();
	}


	
	
	//called if an imagebutton was pressed	
	public void onImageButtonClick(View v) {
		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// Kept so the delete action can clear this button's bitmap through loadImage.
		mImageButton_active = (ImageButton) v;
		
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// The slot number comes from the tag set in onCreate, e.g. tag "5" sets mSite to 5.
		mSite = Integer.parseInt(v.getTag(R.id.string_key_imagebutton).toString());
		// The database decides the popup: no stored image offers capture or gallery, a stored
		// image offers delete, edit and re-crop.
		if (!DAOLayer.existingImage(mSite)) {
			
			// creating a popup menu (placepopup)       
			View popupView = layoutInflater.inflate(R.layout.wl_placepopup, null);  
			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  		
			popupView.getBackground().setAlpha(204);		
			
			//Bild aufnehmen +++++++++++++++++++++++++++++++++++++
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			} 
			Button takephoto= (Button) popupView.findViewById(R.id.button_takepicture);
			takephoto.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// openCamera builds its target file from mSite's album folder; the camera
					// result comes back in onActivityResult.
					openCamera();
					mPopupWindow.dismiss();
				}
				});	
			//Bild aus Gallerie wählen +++++++++++++++++++++++++
			Button opengallery = (Button) popupView.findViewById(R.id.button_opengallery);
			opengallery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chooseFromGallery();
					mPopupWindow.dismiss();
				}
			});
		
			//Popup Abbrechen ++++++++++++++++++++
			Button btnDismiss = (Button)popupView.findViewById(R.id.button_abort);
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {mPopupWindow.dismiss();}
			});
			
			//Bildunterschrift (oben) bearbeiten
			if(v == mImageButtonTop){
				Button editTitle = (Button) popupView.findViewById(R.id.button_edit_title);
				editTitle.setVisibility(View.VISIBLE);
				editTitle.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						setTitle();
						mPopupWindow.dismiss();
					}
				});
			}
			// show the popup at the bottom of the screen
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} 
		else {
			// creating a popup menu (editpopup)       
			View popupView = layoutInflater.inflate(R.layout.wl_editpopup, null);  
			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  		
			popupView.getBackground().setAlpha(204);		
			
			//Bild löschen ++++++++++++++++++++++++++++++++++++++
			Button btnDeletePhoto = (Button)popupView.findViewById(R.id.button_deletephoto);
			btnDeletePhoto.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					// The plus marker to restore depends on the slot: top and bottom have fixed
					// views, page slots are found by mSite + 1110, and the bottom also hides the
					// address field.
					if(Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton).toString()) == 0){
						mPlusTop.setVisibility(View.VISIBLE);
					} else if(Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton).toString()) == 15){
						mPlusBottom.setVisibility(View.VISIBLE);
						mAdressFieldBottom.setVisibility(View.GONE);
					}else{
						TextView plus = (TextView) findViewById(mSite+ID_COUNTER_PLUS);	
						plus.setVisibility(View.VISIBLE);
					}
					// The record is deleted first, then loadImage(null) clears the active button's
					// bitmap.
					DAOLayer.deleteImages(Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton).toString()));
					loadImage(null);
					mPopupWindow.dismiss();
				}
			});

			//Bild bearbeiten ++++++++++++++++++++++++++++
			Button btnEdit = (Button)popupView.findViewById(R.id.button_edit_pic);
			btnEdit.setOnClickListener(new View.OnClickListener() {						
				public void onClick(View v) {
					// Photoedit gets the image path and slot through the shared Helper rather than
					// through Intent extras.
					if ((mImageButton_active == null) || (DAOLayer.existingImages() == null)) {
						return;
					} 
					else {
						mSite = Integer.parseInt(mImageButton_active.getTag(R.id.string_key_imagebutton).toString());
						Map<Integer, String> map = DAOLayer.existingImages();
						String imagePath = map.get(mSite);
						mHelper.setmCurrentImagePath(imagePath);
						mHelper.setmCurrentSite(mSite);
						try {
							Intent intent = new Intent(Photoalbum.this, Photoedit.class);
							startActivity(intent);
						} 
						catch (ActivityNotFoundException e) {
							Log.e(TAG,"btnEdit.setOnClickListener - ActivityNotFoundException: " + e.toString());
						} 
						catch (Exception e) {
							Log.e(TAG,"btnEdit.setOnClickListener - Exception: " + e.toString());
						}
					}
				}
			});

			//Bild skaieren ++++++++++++++++++++
			Button btnScale = (Button) popupView.findViewById(R.id.button_scale);
			btnScale.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					if (mImageButton_active == null) {
						return;
					} 
					else {
						// Re-cropping starts from the original source URI stored at the first
						// crop, not from the cropped <mSite>.png.
						String uriString = DAOLayer.getOriginPathBySite(mSite);
						Uri uri = Uri.parse(uriString);
						openCrop(uri);
						mPopupWindow.dismiss();
					}
				}
			});

			// Popup Abbrechen +++++++++++++++++++++
			Button btnDismiss = (Button)popupView.findViewById(R.id.button_abort);
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {mPopupWindow.dismiss();}
			});
				
			//Bildunterschrift (oben) bearbeiten
			if(v == mImageButtonTop){
				Button editTitle = (Button) popupView.findViewById(R.id.button_edit_title);
				editTitle.setVisibility(View.VISIBLE);
				editTitle.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						setTitle();
						mPopupWindow.dismiss();
					}
				});
			}
			
			// show the popup at the bottom of the screen
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	
	
	/**
	 * Creates an empty file in the album folder and asks the camera app to write into it; if the
	 * folder still does not exist after mkdirs, nothing happens.
	 */
	private void openCamera() {
		Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername());
		dir.mkdirs();
		if (dir.exists()) {
			try {
				// createTempFile inserts a generated part between "IMG_" and ".png", so repeated
				// captures never reuse a name.
				File imageFile = File.createTempFile("IMG_", ".png", dir);
				mOutputFileUri = Uri.fromFile(imageFile);
				// Grant flags together with ClipData give the camera app read and write access to
				// the output URI.
				openCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				openCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				openCamera.setClipData(ClipData.newRawUri("Photos", mOutputFileUri));
				openCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				try {
					startActivityForResult(openCamera, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				} 
				catch (ActivityNotFoundException e) {
					Log.e(TAG,"openCamera - ActivityNotFoundException: " + e.toString());
				} 
				catch (Exception e) {
					Log.e(TAG,"openCamera - Exception: " + e.toString());
				}
			} 
			catch (IOException e) {
				Log.e(TAG,"openCamera - IOException: " + e.toString());
			} 
			catch (Exception e) {
				Log.e(TAG,"openCamera - Exception: " + e.toString());
			}
		}
	}
	
	private void chooseFromGallery() {
		// ACTION_PICK on external images returns the chosen picture's URI under SELECT_PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			intent.putExtra("return-data", true);	
			startActivityForResult(intent, SELECT_PICTURE);
		}
		catch (ActivityNotFoundException e) {
			Log.e(TAG,"chooseFromGallery - ActivityNotFoundException: " + e.toString());
		}
		catch (Exception e) {
			Log.e(TAG,"chooseFromGallery - Exception: " + e.toString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the keys that onCreate reads back when a camera or crop result reaches a recreated
		// activity.
		outState.putParcelable("outputFileUri", mOutputFileUri);
		outState.putInt("site", mSite);
		outState.putParcelable("originImagePath", mHelper.getOriginImagePath());
	}

	//Ergebnis von den Sub-Activities
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// if the result is capturing Image from gallery ++++++++++++++++++++++++++++++
		if (requestCode == SELECT_PICTURE && data != null && data.getData() != null) {
			// A gallery result without a URI is ignored; otherwise the picked image becomes the
			// crop source.
			Log.i(TAG, "onActivityResult: SELECT_PICTURE");
			openCrop(data.getData());
		}

		// Result of the system crop intent from openCrop; the request-code checks are separate
		// ifs, each matching its own code.
		if(requestCode == CROP_PICTURE && data != null){					
			mCropPictureFilePath = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator + String.valueOf(mSite) + ".png").getAbsolutePath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        // inJustDecodeBounds reads only the size of <mSite>.png without allocating pixels.
	        opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mCropPictureFilePath,opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
						
			// Without returned data or a usable size, the user is asked to confirm and the crop
			// restarts in the Crop library from the saved origin URI into a recreated target file.
			if (data.getExtras() == null || data.getExtras().getParcelable("data") == null || width == 0 || height == 0) {
				Toast.makeText(this, "Bitte bestätigen Sie Ihre Auswahl!", Toast.LENGTH_LONG).show();
				File f = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator + String.valueOf(mSite) + ".png");
				Log.i(TAG, "onActivityResult: SELECT_PICTURE ... " + f.getPath() );
				try {
					f.createNewFile();
				} 
				catch (IOException ex) {
					Log.e(TAG,"SELECT_PICTURE - IOException: " + ex.toString());
				} 
				catch (Exception e) {
					Log.e(TAG,"SELECT_PICTURE - Exception: " + e.toString());
				}
				
				Uri mUri = Uri.fromFile(f);
				Crop.of(mHelper.getOriginImagePath(), mUri).withAspect(2551,1819).start(this);   
			}
			else {
				// LoadImageAsyncTask decodes the crop for the display size and reports to
				// loaderByteReceiver.
				new LoadImageAsyncTask(this, Photoalbum.this, mCropPictureFilePath, mDisplayWidth, mDisplayHight).execute();
			}
		}
		
		// Crop library success: a full decode confirms the written file is readable before it is
		// loaded.
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			File mCropFile = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator + String.valueOf(mSite) + ".png");
			mCropPictureFilePath = mCropFile.getAbsolutePath();
			
			
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			Bitmap croppedPhoto = BitmapFactory.decodeFile(mCropPictureFilePath, bmOptions);
			
			if (croppedPhoto != null) {
				new LoadImageAsyncTask(this, Photoalbum.this, mCropPictureFilePath, mDisplayWidth, mDisplayHight).execute();
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.error_text);
				builder.setNegativeButton(R.string.error_ok, null);
				builder.create().show();
				Log.i(TAG, "Sorry! Failed to capture image");
				return;
			}
		}
		
		//Ergebnis der Kamera
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {		
				// Crops the captured photo; mOutputFileUri is restored in onCreate if the activity
				// was recreated during capture.
				openCrop(mOutputFileUri);
			}
			else if (resultCode == RESULT_CANCELED) {
				Log.d(TAG, "Result Canceled!!!");
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.error_text);
				builder.setNegativeButton(R.string.error_ok, null);
				builder.create().show();
				Log.i(TAG, "Sorry! Failed to capture image");
			}
		}
		
		
		// A Crop.RESULT_ERROR result is reported with the out-of-memory message.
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
	 * Records originUri in the Helper for later re-cropping and creates the empty target
	 * <mSite>.png. isSamsung devices then use the system crop intent with result code
	 * CROP_PICTURE, and all others use the Crop library, whose result comes back as
	 * Crop.REQUEST_CROP.
	 */
	private void openCrop(Uri originUri) {
		try {
			//Original Uri für editieren speichern
			mHelper.setOriginImagePath(originUri);				
			File f = new File(mHelper.getMainFolderPath() + File.separator + mHelper.getFoldername() + File.separator + String.valueOf(mSite) + ".png");
			try {
				f.createNewFile();
			} catch (IOException ex) {
				Log.e(TAG,"openCrop - IOException: " + ex.toString());
			} catch (Exception e) {
				Log.e(TAG,"openCrop - Exception: " + e.toString());
			}

			if(mHelper.isSamsung() == true){
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(originUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 2551);
				// The system crop is asked for a 2551:1818 aspect and 3000 × 2138 output, returned
				// both as "data" and in the target file.
				cropIntent.putExtra("aspectY",1818);
				cropIntent.putExtra("outputX", 3000);
				cropIntent.putExtra("outputY",2138);
				cropIntent.putExtra("noFaceDetection", true);
				cropIntent.putExtra("return-data", true);
				// Replaces any camera URI with the crop target, so the target is what is saved
				// across recreation during the crop.
				mOutputFileUri = Uri.fromFile(f);
				cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cropIntent.setClipData(ClipData.newRawUri("Photos", mOutputFileUri));
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				startActivityForResult(cropIntent, CROP_PICTURE);
			} 
			else{
				Uri mUri = Uri.fromFile(f);
				Crop.of(originUri, mUri).withAspect(2551,1819).start(this);
			}
		} 
		catch (ActivityNotFoundException anfe) {
			// Raised when no app handles the crop intent; the user only sees a toast and the slot
			// stays unchanged.
			String errorMessage = "Your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
			Log.e(TAG, "openCrop - Exception: " + anfe.toString());
		} 
		catch (Exception e) {
			Log.e(TAG, "openCrop - Exception: " + e.toString());
		}
	}		


	
	private void loadImage(Bitmap photo) {
			System.gc();
			// A null bitmap clears the button, which is how delete empties a slot.
			mImageButton_active.setImageBitmap(photo);				
	}

	
	
	//called when the photoalbum is refreshed
	private void imageRefresher() {
		System.gc();
		// Runs only when the database holds images; each entry maps a slot number to its stored
		// bytes.
		if ((DAOLayer.existingImages() != null) && !(DAOLayer.existingImages().isEmpty())) {
			Map<Integer, byte[]> map = DAOLayer.getImagesByteMap();		
			for (Map.Entry<Integer, byte[]> e : map.entrySet()) {
				int keySite = Integer.parseInt(e.getKey().toString());
				byte[] imageBytes = e.getValue();
				if(keySite == 15){ //Beim Adressfeld muss das sichtbar geschalten werden
					mAdressFieldBottom.setVisibility(View.VISIBLE);
				}
				// Only keys 1 to mPageCounter (14) match a page button here; 0 and 15 are handled
				// below.
				for(int i=1;i<=mPageCounter; i++){
					if (keySite == i && imageBytes != null) {
						TextView plus = (TextView) findViewById(i + ID_COUNTER_PLUS);
						plus.setVisibility(View.GONE);
						ImageButton im = (ImageButton) findViewById(i + ID_COUNTER);
						mImageButton_active = im;
						// Each task receives its button and the callback hands it back, so the
						// bitmap lands on that button even though later iterations have reassigned
						// mImageButton_active.
						new LoadBitmapAsyncTask(new LoaderReceiver(){
							public void loaderReceiver(Bitmap btm, ImageButton im) {
								mImageButton_active = im;
								loadImage(btm);
							}
						}, this, mImageButton_active).execute(imageBytes);	
					}
				}				
				// The bottom slot uses its fixed button and plus view, unlike page slots found by
				// ID.
				if (keySite == 15 && imageBytes != null) {
					mImageButton_active = mImageButtonBottom;
					mPlusBottom.setVisibility(View.GONE);
					new LoadBitmapAsyncTask(new LoaderReceiver(){
						public void loaderReceiver(Bitmap btm, ImageButton im) {
							mImageButton_active = im;
							loadImage(btm);
						}
					}, this, mImageButton_active).execute(imageBytes);	
				}
				// Slot 0 is the top button, whose tag is the Integer 0.
				if (keySite == 0 && imageBytes != null) {
					mImageButton_active = mImageButtonTop;
					mPlusTop.setVisibility(View.GONE);
					new LoadBitmapAsyncTask(new LoaderReceiver(){
						public void loaderReceiver(Bitmap btm, ImageButton im) {
							mImageButton_active = im;
							loadImage(btm);
						}
					}, this, mImageButton_active).execute(imageBytes);					
				}
			}
		}
	}

	
	//called when the photoalbum is restarted
	@Override
	public void onRestart(){
		// Reloads every stored slot on return, so images changed in other activities show up.
		super.onRestart();
		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {	
			mPopupWindow.dismiss();
		} 
		imageRefresher();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: this activity's popup, then the menu helper's
		// popup, then the sliding menu, and only then leaves.
		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {	
			mPopupWindow.dismiss();
		}
		else if((mMenuHelper.getmPopupWindow() != null) && mMenuHelper.getmPopupWindow().isShowing()){
			mMenuHelper.getmPopupWindow().dismiss();
		}
		else if (mMenuHelper.getmMenu().isMenuShowing()) {  
		    mMenuHelper.getmMenu().showContent();  
	    }
		else{
			super.onBackPressed();
		}
	}	

	@Override
	public void loaderByteReceiver(Bitmap btm, byte[] imageByte, int width, int height) {
		if(width != -1 && (btm != null) && (imageByte != null)){
			mImageByte = imageByte;
			mReceiveBitmap = btm;
			// Picks the slot's button and hides its plus marker before any size question is asked.
			if(mSite != 15 && mSite != 0){
				mReceiveButton = (ImageButton) findViewById(mSite + ID_COUNTER);	
				TextView plus = (TextView) findViewById(mSite + ID_COUNTER_PLUS);
				plus.setVisibility(View.GONE);
			}
			else if(mSite == 15){
				mReceiveButton = (ImageButton) findViewById(R.id.imageButtonBottom);
				mAdressFieldBottom.setVisibility(View.VISIBLE);
				mPlusBottom.setVisibility(View.GONE);
			}
			else{
				mReceiveButton = (ImageButton) findViewById(R.id.imageButtonTop);
				mPlusTop.setVisibility(View.GONE);
			}
			// Crops narrower than 1000 pixels need confirmation: "no" restores the plus markers
			// only if the slot has no stored image, and "yes" stores and shows the crop.
			if (width < 1000) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.size_to_small);
				builder.setMessage(R.string.size_to_small_text);
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DAOLayer.existingImage(mSite) == false){
								if(mSite != 15 && mSite != 0){
									mReceiveButton = (ImageButton) findViewById(mSite + ID_COUNTER);	
									TextView plus = (TextView) findViewById(mSite + ID_COUNTER_PLUS);
									plus.setVisibility(View.VISIBLE);
								}
								else if(mSite == 15){
									mReceiveButton = (ImageButton) findViewById(R.id.imageButtonBottom);
									mAdressFieldBottom.setVisibility(View.GONE);
									mPlusBottom.setVisibility(View.VISIBLE);
								}
								else{
									mReceiveButton = (ImageButton) findViewById(R.id.imageButtonTop);
									mPlusTop.setVisibility(View.VISIBLE);
								}
							}
						}
				});
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (DAOLayer.existingImage(mSite)) {				
									// An existing slot keeps its stored origin path; only the crop
									// path and bytes are replaced.
									DAOLayer.updateImagePath(mCropPictureFilePath, mImageByte, mSite);
									mImageButton_active = mReceiveButton;
									loadImage(mReceiveBitmap);	
								} else {			
									// A new slot also records the origin URI that openCrop put
									// into the Helper.
									DAOLayer.createImages(mCropPictureFilePath, mHelper.getOriginImagePath().toString(), mImageByte, mSite);
									mImageButton_active = mReceiveButton;
									loadImage(mReceiveBitmap);
								}
							}
				});
				builder.create().show();
			} else {
				// Replacing an image reloads every site from the database instead of drawing
				// mReceiveBitmap on mReceiveButton.
				if (DAOLayer.existingImage(mSite)) {				
					DAOLayer.updateImagePath(mCropPictureFilePath, mImageByte, mSite);
					imageRefresher();			
				} else {
					// A new slot is stored with crop path, origin URI and bytes, then drawn
					// directly on its button.
					DAOLayer.createImages(mCropPictureFilePath, mHelper.getOriginImagePath().toString(), mImageByte, mSite);
					mImageButton_active = mReceiveButton;
					loadImage(mReceiveBitmap);					
				}	
			}
		}
		else{
			Log.e(TAG, "loaderByteReceiver Error");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_text);
			builder.setNegativeButton(R.string.error_ok, null);
			builder.create().show();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Helper is obtained through getInstance, so its context is set to this activity again
		// before the menu choice is delegated to it.
		mHelper.setContext(this);
		return mHelper.getMenuSiteWhitelabel(this, id);
	} 
}
