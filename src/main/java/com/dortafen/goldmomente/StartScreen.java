/*
 * Shows a project's start screen with its startscreen.png background and logo taken from the
 * "android" folder under the zip folder path. The start button opens Photoalbum, closing the
 * sliding menu first. The back key closes the menu or popup if one is showing, and otherwise exits
 * the app by way of CodeScreen.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.goldmomente.utils.Helper;
import com.dortafen.goldmomente.utils.SlidingMenuHelper;

import java.io.File;
import java.util.Map;

public class StartScreen extends Activity {

	private final String TAG = "StartScreen";
	private Helper mHelper;
	private SlidingMenuHelper mMenuHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startscreen);
		
		mHelper = Helper.getInstance();
		mHelper.setContext(this);
		mMenuHelper = new SlidingMenuHelper(StartScreen.this, StartScreen.this);
		
		
		LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.startscreen_background);
		Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "startscreen.png");
		backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));

		ImageView logoImage = (ImageView) findViewById(R.id.logo);
		Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "logo.png");
		logoImage.setImageDrawable(new BitmapDrawable(getResources(),logoBM));
		
		Button button_start = (Button) findViewById(R.id.button_start);
		button_start.setTypeface(mHelper.getTypefaceBold(this));
		button_start.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
							
				// The menu is closed before leaving so that coming back shows the content rather
				// than an open menu.
				if(mMenuHelper.getmMenu().isMenuShowing()){
					mMenuHelper.getmMenu().showContent();
				}
				Intent myAlbum = new Intent(StartScreen.this, Photoalbum.class);
				startActivity(myAlbum);				
			}
		});
				
		TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
		mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
		mMenuButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				
				mMenuHelper.getmMenu().showMenu();
			}
		
		});
		
		Map <String, String> colorMap = mHelper.getColor();
		if(colorMap != null && !colorMap.isEmpty()){
			
			mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));
			// The start button uses "submit" as its background colour and "cancel" as its text
			// colour, and the colour map's strings must be parseable by Color.parseColor.
			button_start.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
			button_start.setTextColor(Color.parseColor(colorMap.get("cancel")));

		}
		Log.d(TAG, "CustomerID: "+Helper.getCustomerID());
		Log.d(TAG, "PaypalID: "+mHelper.getPaypalID());
		Log.d(TAG, "PayPalConfig: "+mHelper.getPaypalConfig());

	}

	@Override
	public void onBackPressed() {
		
		if(mMenuHelper.getmMenu().isMenuShowing())
			mMenuHelper.getmMenu().showContent();
		else if(mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing())
			mMenuHelper.getmPopupWindow().dismiss();
		else	{
			
			// CLEAR_TOP removes the activities above CodeScreen. The "Exit me" extra makes the
			// CodeScreen that receives it finish in onCreate, and this screen also finishes, which
			// ends the app's flow.
			Intent exit = new Intent(StartScreen.this, CodeScreen.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exit.putExtra("Exit me", true);

			startActivity(exit);
			finish();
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
		// The Helper singleton's context is pointed back at this activity before the selected item
		// is resolved through Helper.
		mHelper.setContext(this);
		return mHelper.getMenuSite(StartScreen.this, id);			
	}
}
