/*
 * Runs the app's entry screen, which first makes sure a device ID exists and then either forwards
 * to an album that is already active or shows a form for entering a voucher code. A submitted code
 * goes through a chain of posts. The voucher response stores the code and posts its project ID.
 * The project response sets the active album and then posts for the picture zip. The zip result
 * reaches stringReceiver, which opens StartScreen on "IsUnziped". A null or unrecognised response
 * at any step shows the invalid-code dialog, and the Helper singleton is pointed at this activity
 * as its context.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.DAO.LocalDB;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskPictureZip;
import com.dortafen.goldmomente.utils.HTTPPostAsyncTaskVoucher;
import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.JSONObjectReceiver;
import com.dortafen.goldmomente.utils.StringReceiver;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeScreen extends Activity implements JSONObjectReceiver, StringReceiver {
	
	private final String TAG = "CodeScreen";
	private Helper mHelper;
	private VideoView mVideo;
	private EditText mTypeCode;
	private ImageView mLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codescreen);		
				
		mHelper = Helper.getInstance();
		mHelper.setContext(this);
		// The local database instance is created here, before any of the DAOLayer reads and writes
		// below.
		LocalDB.createInstance(this);
		
		// The device ID is only generated once. On first launch it is "android_" followed by the
		// current millisecond clock value and is stored, and later launches reuse the stored
		// value.
		if(DAOLayer.isDeviceCodeSet()){
			String deviceID = DAOLayer.getDeviceCode();
			mHelper.setDeviceID(deviceID);
			
		} else{
			String deviceID = "android_"+ String.valueOf((System.currentTimeMillis()));	
			DAOLayer.insertDeviceCode(deviceID);
			mHelper.setDeviceID(deviceID);
		}
		
		// StartScreen.onBackPressed sends this extra with CLEAR_TOP, so the screen closes at once
		// to exit the app. The device ID setup above still runs first, but no view is wired.
		if(getIntent().getBooleanExtra("Exit me", false)){
		    finish();
		    
		} else {
			
			// With an active album the user skips the code form, but the code below still sets up
			// this screen, which appears again when the user comes back.
			if(DAOLayer.getActiveAlbum() != null && !(DAOLayer.getActiveAlbum().isEmpty())){
				
				Map<String, String> albumMap = DAOLayer.getActiveAlbum();
				if (albumMap != null && !(albumMap.isEmpty())) {
					String name = albumMap.get("name");
					String project_id = albumMap.get ("project_id");
					
					// The "MyPictures" album clears stored codes and goes to the whitelabel
					// StartScreen. Any other album opens this package's StartScreen only when
					// logo.png can be loaded from the zip folder.
					if (name.equals("MyPictures")) {
						DAOLayer.deleteAllCodes();
						Intent myAlbum = new Intent(this, com.dortafen.goldmomente.whitelabel.StartScreen.class);
						startActivity(myAlbum);
						
					} else {
						try {
							File cacheDir = getCacheDir();
							if(cacheDir != null && cacheDir.isDirectory()){
								Bitmap logoBitmap = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator+"android"+File.separator+"logo.png");
								if(logoBitmap!= null){
									Intent myAlbum = new Intent(this, StartScreen.class);
									startActivity(myAlbum);
								} 
							}
						} catch (Exception e) {
							Log.e(TAG, "Exception: "+e.toString());
						}
					}
				}
			} 
			
			// The intro video comes from a raw resource and loops once it is prepared. onResume
			// repeats this setup.
			Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
			mVideo = (VideoView) findViewById(R.id.videoView);
			mVideo.setVideoURI(video);
			mVideo.requestFocus();
			mVideo.start();
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					
					mp.setLooping(true);
				}
			});
			
			mLogo = (ImageView) findViewById (R.id.iv_logo);
			
			mTypeCode = (EditText) findViewById(R.id.type_code_et);
			mTypeCode.setTypeface(mHelper.getTypefaceRegular(this));
			mTypeCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					// The hint is cleared on every focus change, whether focus is gained or lost.
					// onResume puts it back.
					mTypeCode.setHint("");
				}
			});
			
			Button logIn_btn = (Button) findViewById(R.id.log_in_btn);
			logIn_btn.setTypeface(mHelper.getTypefaceBold(this));
			logIn_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (Helper.isNetworkAvailable(CodeScreen.this)){	
						
						// The arguments are the typed code followed by the voucher URL, and the
						// response comes back through jsonObjectReceiver.
						new HTTPPostAsyncTaskVoucher(CodeScreen.this, CodeScreen.this).execute(mTypeCode.getText().toString(), mHelper.getPostURLVoucher());
					
					} else {
						
						Helper.alertInternetNotAvailable(CodeScreen.this);
					}
				}
			});
			
			TextView noCode_btn = (TextView) findViewById(R.id.no_code_tv);
			noCode_btn.setText(Html.fromHtml(getResources().getString(R.string.no_code)));
			noCode_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The "no code" path drops stored codes, activates "MyPictures" under the live
					// whitelabel customer ID and opens the whitelabel StartScreen.
					DAOLayer.deleteAllCodes();
					DAOLayer.setActiveAlbumByName("MyPictures", mHelper.getCustomerIDLiveWhitelabel());
					Intent noCard_myAlbum = new Intent(CodeScreen.this, com.dortafen.goldmomente.whitelabel.StartScreen.class);
					startActivity(noCard_myAlbum);
				}
			});	
			
			
			// Check the height of the root view in onCreate of the activity to see if it is high enough
			// to change the visibility of the static whitelabel live logo
			setListnerToRootView();
			
			Log.d(TAG, "CustomerID: "+Helper.getCustomerID());
			Log.d(TAG, "PaypalID: "+mHelper.getPaypalID());
			Log.d(TAG, "PayPalConfig: "+mHelper.getPaypalConfig());
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		// onResume also runs after onCreate, so the video and code field are set up again, and
		// returning to this screen always shows an empty field with its hint.
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
		mVideo = (VideoView) findViewById(R.id.videoView);
		mVideo.setVideoURI(video);
		mVideo.requestFocus();
		mVideo.start();
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				mp.setLooping(true);
			}
		});
		
		mTypeCode = (EditText) findViewById(R.id.type_code_et);
		mTypeCode.setTypeface(mHelper.getTypefaceRegular(this));
		mTypeCode.setText("");
		mTypeCode.setHint(R.string.type_code);
	}
	
	/**
	 * Records whether the keyboard is currently treated as open, so the logo's visibility only
	 * changes on a transition between the two states.
	 */
	boolean isOpened = false;
	
	public void setListnerToRootView(){
	    final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
	        new ViewTreeObserver.OnGlobalLayoutListener(){

	            @Override
	            public void onGlobalLayout() {
	                // The root view's height minus the content view's height is treated as the
	                // keyboard's height. For example, root 1920 and content 1200 give 720, which
	                // is over 100, so the logo is hidden. Content at 1850 gives 70, which shows
	                // the logo again.
	                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	                if (heightDiff > 100) {

	                	if(!isOpened){
	                		mLogo.setVisibility(View.GONE);
	                	}
	                	isOpened = true;

	                }else if(isOpened){
	                	mLogo.setVisibility(View.VISIBLE);
	                	isOpened = false;
	                }
	            }
	        });
	}

	@Override
	public void jsonObjectReceiver(JSONObject jsonResult) {
		
		if (jsonResult != null) {
			
			try {

				
				// The response type is chosen by searching the whole serialized JSON text for a
				// key name, and "requested_code" is checked before "requested_project".
				if(jsonResult.toString().contains("requested_code")){			
					JSONObject detailsPayment = jsonResult.getJSONObject("details");
					String project_id = detailsPayment.getString("project_id");
					String voucherCode = jsonResult.getString("requested_code"); 
					String type = detailsPayment.getString("type");
					String quantity = detailsPayment.getString("quantity");
					String currency = detailsPayment.getString("currency");
					String active = detailsPayment.getString("active");
					// A non-numeric "active" value throws NumberFormatException, which the generic
					// catch only logs, so no dialog appears.
					DAOLayer.createCode(voucherCode, project_id, type, quantity, currency, Integer.parseInt(active));
					
					if (Helper.isNetworkAvailable(CodeScreen.this)){	
						
						// The same voucher task is reused with the project ID and the project URL,
						// and its response comes back into this method.
						new HTTPPostAsyncTaskVoucher(CodeScreen.this, CodeScreen.this).execute(project_id, mHelper.getPostURLProject());
					
					}else {
						
						Helper.alertInternetNotAvailable(CodeScreen.this);
					}
					
					
				} else if (jsonResult.toString().contains("requested_project")) {
					
					JSONObject detailsProject = jsonResult.getJSONObject("details");
					String project_id = detailsProject.getString("id");
					String project_title = detailsProject.getString("title");
					project_title.toLowerCase().replace(" ", "");
					// The album is named from its title and ID. For example, title "Summer" with
					// ID "42" gives "MyPictures_Summer_42".
					DAOLayer.setActiveAlbumByName("MyPictures_" + project_title + "_"+ project_id, project_id);
					// The full project response is stored as received, before the zip is
					// requested.
					DAOLayer.insertJSONForProject(jsonResult.toString());
					
					if(Helper.isNetworkAvailable(CodeScreen.this)){						
						
						// The zip task's result arrives in stringReceiver.
						new HTTPPostAsyncTaskPictureZip(CodeScreen.this, CodeScreen.this).execute(mHelper.getPostURLPictureZip());
					
					} else {
						
						Helper.alertInternetNotAvailable(CodeScreen.this);
					}
					
					
				} else { 				
						
					new AlertDialog.Builder(this)
					.setMessage(R.string.code_invalid)
					.setNeutralButton(R.string.error_ok, null)
					.show();
				}
				
			} catch (JSONException e) {
				// A malformed response is only logged here, so the user sees no dialog.
				Log.e(TAG, "JSONException: "+e.toString());
			
			} catch (Exception e) {
				Log.e(TAG, "Exception: "+e.toString());
			}
		} else {
			new AlertDialog.Builder(this)
			.setMessage(R.string.code_invalid)
			.setNeutralButton(R.string.error_ok, null)
			.show();
		}
	}


	@Override
	public void stringReceiver(String result) {
		
		// Only the exact string "IsUnziped" counts as success, and any other result is reported as
		// an invalid code.
		if(result.equals("IsUnziped")){
				
			Intent myAlbum = new Intent(CodeScreen.this, StartScreen.class);
			startActivity(myAlbum);
		
		} else {

			new AlertDialog.Builder(this)
			.setMessage(R.string.code_invalid)
			.setNeutralButton(R.string.error_ok, null)
			.show();
		}

	}
	
}
