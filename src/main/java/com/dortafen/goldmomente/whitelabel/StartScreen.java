package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;

/**
 * Start screen of the whitelabel app. It opens the photo album and hosts the sliding menu built by
 * WLSlidingMenuHelper.
 */
public class StartScreen extends Activity {
	private final String TAG = "StartScreen";
	private Helper mHelper;
	private WLSlidingMenuHelper mMenuHelper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wl_startscreen);

		// The helper is a shared instance, so it is pointed at this activity before any of its
		// calls below.
		mHelper = Helper.getInstance();
		mHelper.setContext(this);

		// Create the menu
		mMenuHelper = new WLSlidingMenuHelper(this, this);

		// Loads the buttons and starts the ClickListener
		// START-Button
		Button button_start = (Button) findViewById(R.id.button_start);
		button_start.setTypeface(mHelper.getTypefaceBold(this));
		button_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open sliding menu is closed before the album is opened.
				if (mMenuHelper.getmMenu().isMenuShowing()) {
					mMenuHelper.getmMenu().showContent();
				}

				// Wechsel auf PhotoAlbum
				// Before the album's first visit, the info splash screen comes first and leads on.
				Intent intent = new Intent(StartScreen.this, DAOLayer.getSplashHelperValue() ? Photoalbum.class : InfoSplashScreen.class);
				startActivity(intent);
			}
		});

		// MenuButton
		ImageView mMenuButton = (ImageView) findViewById(R.id.menu_btn);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMenuHelper.getmMenu().showMenu();
			}
		});

		Log.d(TAG, "CustomerID: " + Helper.getCustomerID());
		Log.d(TAG, "PaypalID: " + mHelper.getPaypalID());
		Log.d(TAG, "PayPalConfig: " + mHelper.getPaypalConfig());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the sliding menu first, then an open popup, and leaves this screen only when
		// neither is showing.
		if (mMenuHelper.getmMenu().isMenuShowing()) {
			mMenuHelper.getmMenu().showContent();
		} else if (mMenuHelper.getmPopupWindow() != null
				&& mMenuHelper.getmPopupWindow().isShowing()) {
			mMenuHelper.getmPopupWindow().dismiss();
		} else {
			// Return to the code screen and finish this activity
			Intent intent = new Intent(this, CodeScreen.class);
			// CLEAR_TOP drops the activities stacked above an existing code screen, and the
			// boolean "Exit me" extra is sent along with it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper decides which screen belongs to the selected item
		int id = item.getItemId();

		// The shared helper may have been given another activity as context since onCreate, so it
		// is reset here.
		mHelper.setContext(this);
		// The helper's result is passed on as whether the item was handled.
		return mHelper.getMenuSiteWhitelabel(this, id);
	}

}
