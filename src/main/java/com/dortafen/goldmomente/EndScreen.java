/*
 * Shows the closing screen of a project album. Its background and logo are loaded from the
 * "android" folder under the zip folder path, and its texts, link buttons and colours come from
 * Helper's end-screen and colour maps. In those maps an empty string or "false" means the value is
 * not set. The website and Facebook buttons open the stored URLs with a view intent when a network
 * is available, and another button returns to Photoalbum. The back key closes the sliding menu or
 * popup first, and otherwise shows a dialog instead of leaving.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

public class EndScreen extends Activity {

	private Helper mHelper;
	private SlidingMenuHelper mMenuHelper;
	private TextView mDortafenLogo;
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mText;
	private TextView mLastText;
	/**
	 * Read once in onCreate and read again later by the click listeners, which then use whatever
	 * the map held at creation.
	 */
	Map<String, String> mEndScreenMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreen);
		
		mHelper = Helper.getInstance();
		mHelper.setContext(this);
		mMenuHelper = new SlidingMenuHelper(EndScreen.this, EndScreen.this);
		
		LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.background);
		Bitmap backgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
		backgroundImage.setBackground(new BitmapDrawable(getResources(), backgroundBM));

		ImageView logoImage = (ImageView) findViewById(R.id.logo);
		Bitmap logoBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "logo.png");
		logoImage.setImageDrawable(new BitmapDrawable(getResources(),logoBM));
		
		mDortafenLogo = (TextView) findViewById(R.id.icon_dortafen_logo);
		mDortafenLogo.setTypeface(mHelper.getTypefaceIcon(this));
		
		mTitle = (TextView) findViewById(R.id.ES_title);
		mSubtitle = (TextView) findViewById(R.id.ES_subtitle);
		mText = (TextView) findViewById(R.id.ES_text);
		mLastText = (TextView) findViewById(R.id.ES_last_text);
		mEndScreenMap = mHelper.getEndScreenText();
		// A set description replaces the subtitle with its HTML rendering and hides the title and
		// text views. Otherwise the layout's default texts stay.
		if(mEndScreenMap != null && !(mEndScreenMap.isEmpty()) && !mEndScreenMap.get("description").equals("") && !mEndScreenMap.get("description").equals("false")){

			mSubtitle.setText(Html.fromHtml(mEndScreenMap.get("description")));
			mText.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
		}
		
		Button toWebsite = (Button) findViewById(R.id.to_website);
		toWebsite.setTypeface(mHelper.getTypefaceBold(this));
		if(mEndScreenMap != null && !(mEndScreenMap.isEmpty())){

			// An unset homepage hides the button. Otherwise a set label replaces the default in
			// upper case, so "visit us" becomes "VISIT US".
			if(mEndScreenMap.get("homepage").equals("") || mEndScreenMap.get("homepage").equals("false"))
				toWebsite.setVisibility(View.GONE);
			else if (!mEndScreenMap.get("homepage_button_text").equals("") && !mEndScreenMap.get("homepage_button_text").equals("false"))
				toWebsite.setText(mEndScreenMap.get("homepage_button_text").toUpperCase());
		}
		toWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (Helper.isNetworkAvailable(EndScreen.this)){
					
					// The map is checked again at click time, so with no map the tap does nothing
					// even when a network is available.
					if(mEndScreenMap != null && !(mEndScreenMap.isEmpty())) {
						
						Intent callIntent = new Intent(Intent.ACTION_VIEW);
						callIntent.setData(Uri.parse(mEndScreenMap.get("homepage")));
						startActivity(callIntent); 
					
					}
				
				} else {
					
					Helper.alertInternetNotAvailable(EndScreen.this);
				}
			}
		});
		
		Button toFB = (Button) findViewById(R.id.end_btn_fb);
		toFB.setTypeface(mHelper.getTypefaceBold(this));
		if(mEndScreenMap != null && !(mEndScreenMap.isEmpty())){
			// The Facebook button follows the same unset rule as the homepage button but always
			// keeps its layout label.
			if(mEndScreenMap.get("facebook").equals("") || mEndScreenMap.get("facebook").equals("false"))
				toFB.setVisibility(View.GONE);
		}
		
		toFB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (Helper.isNetworkAvailable(EndScreen.this)){
					
					if(mEndScreenMap != null && !(mEndScreenMap.isEmpty())) {
						
						Intent callIntent = new Intent(Intent.ACTION_VIEW);
						callIntent.setData(Uri.parse(mEndScreenMap.get("facebook")));
						startActivity(callIntent);
					
					}
				
				} else {
					
					Helper.alertInternetNotAvailable(EndScreen.this);
				}				
			}
		});
		
		Button toAlbum = (Button) findViewById(R.id.end_btn_back_to_book);
		toAlbum.setTypeface(mHelper.getTypefaceBold(this));
		toAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				Intent endToBook = new Intent(EndScreen.this, Photoalbum.class);
				// CLEAR_TOP closes every activity above an existing Photoalbum in the task, this
				// screen included, instead of stacking a new album on top.
				endToBook.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(endToBook);
				
			}
		});
				
		TextView mMenuButton = (TextView) findViewById(R.id.menu_btn);
		mMenuButton.setTypeface(mHelper.getTypefaceIcon(this));
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mMenuHelper.getmMenu().showMenu();
			
			}
		});
		
		// Colour strings go through Color.parseColor. The website and album buttons swap the
		// "submit" and "cancel" colours between background and text, so the two buttons contrast
		// with each other.
		Map <String, String> colorMap = mHelper.getColor();
		if(colorMap != null && !colorMap.isEmpty()){
			
			mMenuButton.setTextColor(Color.parseColor(colorMap.get("font")));
			mDortafenLogo.setTextColor(Color.parseColor(colorMap.get("font")));
			mTitle.setTextColor(Color.parseColor(colorMap.get("font")));
			mSubtitle.setTextColor(Color.parseColor(colorMap.get("font")));
			mText.setTextColor(Color.parseColor(colorMap.get("font")));
			mLastText.setTextColor(Color.parseColor(colorMap.get("font")));
			
			toWebsite.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
			toWebsite.setTextColor(Color.parseColor(colorMap.get("cancel")));
			
			toFB.setBackgroundColor(Color.parseColor(colorMap.get("social")));
			
			toAlbum.setBackgroundColor(Color.parseColor(colorMap.get("cancel")));
			toAlbum.setTextColor(Color.parseColor(colorMap.get("submit")));

		}
	}

	
	@Override
	public void onBackPressed() {
		
		// The sliding menu is closed first, then any open popup, and only then is the dialog
		// shown, so the back key never leaves this screen.
		if(mMenuHelper.getmMenu().isMenuShowing())
			mMenuHelper.getmMenu().showContent();
		else if(mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing())
			mMenuHelper.getmPopupWindow().dismiss();
		else
			new AlertDialog.Builder(this)
			.setMessage(R.string.error_already_submitted)
			.setNeutralButton(R.string.error_ok, null)
			.show();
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
		// The Helper singleton's context is pointed back at this activity before the menu item is
		// passed on, and Helper's result is returned as the handled flag.
		mHelper.setContext(this);
		return mHelper.getMenuSite(EndScreen.this, id);		
	}
}
