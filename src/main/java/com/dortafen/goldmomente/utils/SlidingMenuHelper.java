/*
 * Attaches a right-side sliding menu to an activity. The first menu entry logs out, and each other
 * entry opens a full-screen popup with help or legal text. The constructor builds the menu and its
 * list. A click closes the menu and passes the list position to showMenuItem. That method inflates
 * a new popup each time, styles it from the background image, colors and texts that Helper
 * provides, and posts its display to the activity's decor view. mPopupWindow always holds the most
 * recently created popup, so the close button and getmPopupWindow refer to that one.
 */
package com.dortafen.goldmomente.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.Map;

public class SlidingMenuHelper {

	private static final String TAG = "SlidingMenuHelper";
	
	// Menu Items
	private static final int LOGOUT = 0;
	private static final int FUNC = 1;
	private static final int IMPRESSUM = 2;
	private static final int AGBS = 3;
	private static final int PRIVACY = 4;
	
	/**
	 * The order of these labels must match the position constants above, because showMenuItem
	 * switches on the clicked list position.
	 */
	private String[] mLVMenuItems;
	private ListView mLVMenu;
	/**
	 * Null until the first list click; replaced on every later click, including logout, which
	 * creates a popup but never shows it.
	 */
	private PopupWindow mPopupWindow;
	private Map<String, String> mMenuMap;
	private Context mContext;
	private Activity mAct;
	private Helper mHelper;
	private SlidingMenu mMenu;
	
	public SlidingMenu getmMenu() {
		return mMenu;
	}
	
	/**
	 * May return null, or a popup that is already dismissed or was never shown.
	 */
	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	public SlidingMenuHelper(Context context, Activity act) {
		mContext = context;
		mAct = act;
		mHelper = Helper.getInstance();
		mMenu = new SlidingMenu(mContext);
		mMenu.setMode(SlidingMenu.RIGHT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The offset is in pixels: 200 px of the content stay visible while the menu is open.
		mMenu.setBehindOffset(200);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(mAct, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.slidingmenu);
		mMenu.setBackgroundColor(mAct.getResources().getColor(R.color.white));

		// List
		mLVMenuItems = mContext.getResources().getStringArray(R.array.menu_items);
		// Found through the activity only because attachToActivity and setMenu above have already
		// put the menu layout into its window; looking it up earlier would give null.
		mLVMenu = (ListView) act.findViewById(R.id.sliding_menu_list);
		
		mLVMenu.setAdapter(new ArrayAdapter<String>(mContext, R.layout.slidingmenu_item, mLVMenuItems));
		mLVMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the menu first so the popup is not shown over an open menu.
				mMenu.showContent();
				showMenuItem(position);
			}

		});
		mLVMenu.setBackgroundColor(mAct.getResources().getColor(R.color.white));
	}

	/**
	 * Builds the popup for the clicked position. For LOGOUT it leaves the screen and returns
	 * before the show is posted. Any other position, including ones outside the constants, ends by
	 * posting the show with whatever text was set.
	 */
	private void showMenuItem(int position) {
		LayoutInflater layoutInflater = (LayoutInflater) mAct.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menu_popupView = layoutInflater.inflate(R.layout.menu_items_popup, null);
		mPopupWindow = new PopupWindow(menu_popupView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Alpha
		menu_popupView.getBackground().setAlpha(255);
		
		LinearLayout menuBackgroundImage = (LinearLayout) menu_popupView.findViewById(R.id.background);
		// Loaded from the android folder under Helper's zip folder path.
		Bitmap menuBackgroundBM = mHelper.getBitmap(mHelper.getZipFolderPath() + File.separator + "android" + File.separator + "background.png");
		menuBackgroundImage.setBackground(new BitmapDrawable(mAct.getResources(), menuBackgroundBM));
		
		Button closeButton = (Button) menu_popupView.findViewById(R.id.close_btn);
		closeButton.setTypeface(mHelper.getTypefaceBold(mContext));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		// Text Views
		TextView menuTitle = (TextView) menu_popupView.findViewById(R.id.menuTitle);
		TextView menuText = (TextView) menu_popupView.findViewById(R.id.menu_item_text);

		// Get stored colors
		Map<String, String> colorMap = mHelper.getColor();
		// A non-empty map must hold valid color strings such as "#FF0000" under all four keys; a
		// missing or malformed entry makes Color.parseColor throw.
		if (colorMap != null && !colorMap.isEmpty()) {
			menuTitle.setTextColor(Color.parseColor(colorMap.get("headline")));
			menuText.setTextColor(Color.parseColor(colorMap.get("font")));
			closeButton.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
			closeButton.setTextColor(Color.parseColor(colorMap.get("cancel")));
		}
		
		// Get stored menu texts
		mMenuMap = mHelper.getMenuText();
		
		switch (position) {
		case LOGOUT:
			// Logout marks the album inactive, clears the cache and opens CodeScreen. CLEAR_TOP
			// finishes any activities above an existing CodeScreen in the task.
			DAOLayer.setAlbumNotActive();
			// Clean up CacheDir
			try {
				File dir = mContext.getCacheDir();
				if (dir!= null && dir.isDirectory()) {
					// Removes the cache directory itself as well as its contents. The boolean
					// result is ignored, so a partial delete still proceeds to logout.
					deleteDir(dir);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
			
			Intent intent = new Intent(mAct, CodeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mAct.startActivity(intent);
			return;
		case FUNC:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_function));
			if (mMenuMap != null && !mMenuMap.isEmpty()) {
				// Server text is shown unless it is "" or "false", in which case the bundled
				// string is used. A non-empty map must contain the key, or equals is called on
				// null. The same rule holds for imprint, terms and privacy below.
				if (mMenuMap.get("functions").equals("") || mMenuMap.get("functions").equals("false")) {
					menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_function_text)));
				} else {
					menuText.setText(Html.fromHtml(mMenuMap.get("functions")));
				}
			} else {
				menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_function_text)));
			}
			break;
		case IMPRESSUM:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_impressum));
			if (mMenuMap != null && !mMenuMap.isEmpty()) {
				if (mMenuMap.get("imprint").equals("") || mMenuMap.get("imprint").equals("false")) {
					menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_impressum_text)));
				} else {
					menuText.setText(Html.fromHtml(mMenuMap.get("imprint")));
				}
			} else {
				menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_impressum_text)));
			}
			break;
		case AGBS:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_agb));
			if (mMenuMap != null && !mMenuMap.isEmpty()) {
				if (mMenuMap.get("terms").equals("") || mMenuMap.get("terms").equals("false")) {
					menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_agb_text)));
				} else {
					menuText.setText(Html.fromHtml(mMenuMap.get("terms")));
				}
			} else {
				menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_agb_text)));
			}
			break;
		case PRIVACY:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_privacy));
			if (mMenuMap != null && !mMenuMap.isEmpty()) {
				if (mMenuMap.get("privacy").equals("") || mMenuMap.get("privacy").equals("false")) {
					menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_privacy_text)));
				} else {
					menuText.setText(Html.fromHtml(mMenuMap.get("privacy")));
				}
			} else {
				menuText.setText(Html.fromHtml(mContext.getResources().getString(R.string.wl_menu_privacy_text)));
			}
			break;
		default:
			break;
		}
		
		// The popup is shown in the activity's window, the only one it may join.
		// Posted through the activity's window: a view that is not attached yet keeps what is
		// posted to it until it is attached, which the popup's content never is before it shows.
		mAct.getWindow().getDecorView().post(new Runnable() {
			public void run() {
				mPopupWindow.showAtLocation(mAct.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. The first child
	 * that cannot be deleted stops the walk with false, leaving the rest in place. A plain file is
	 * simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir!= null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}
}
