package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Attaches a right-side sliding menu to an activity and shows a full-screen popup for each menu
 * entry.
 */
public class WLSlidingMenuHelper {
	// Variables
	private Context mContext;
	private Activity mAct;
	private ListView mLVMenu;
	private SlidingMenu mMenu;
	private String mLVMenuItems[];
	/**
	 * These values are list positions, so they must match the order of the menu_items string
	 * array.
	 */
	private static final int LOGOUT = 0;
	private static final int FUNC = 1;
	private static final int IMPRESSUM = 2;
	private static final int AGBS = 3;
	private static final int PRIVACY = 4;
	private PopupWindow mPopupWindow;
	private Helper mHelper;

	public WLSlidingMenuHelper(Context context, Activity act) {
		mContext = context;
		mAct = act;
		mHelper = Helper.getInstance();

		// configure the SlidingMenu from whitelabel style
		mMenu = new SlidingMenu(mContext);
		// The menu slides in from the right and opens by a swipe anywhere on the screen. 200
		// pixels of the content stay visible beside it.
		mMenu.setMode(SlidingMenu.RIGHT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mMenu.setBehindOffset(200);
		mMenu.setFadeDegree(0.35f);
		// The menu is attached and its layout is set before sliding_menu_list is looked up through
		// the activity, because the list is only found once both steps are done.
		mMenu.attachToActivity(mAct, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.wl_slidingmenu);
		mMenu.setBackgroundColor(mAct.getResources().getColor(R.color.white));

		// menu items from the string array resource
		mLVMenuItems = mContext.getResources().getStringArray(R.array.menu_items);

		// add the items to the listview with entries and background color
		mLVMenu = (ListView) act.findViewById(R.id.sliding_menu_list);
		mLVMenu.setAdapter(new ArrayAdapter<String>(mContext, R.layout.wl_slidingmenu_item,
				mLVMenuItems));

		// add the listener to the listitems
		mLVMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The menu is closed before the entry's action, so the popup or the next screen
				// appears over the content.
				mMenu.showContent();
				showMenuItem(position);
			}
		});

		mLVMenu.setBackgroundColor(mAct.getResources().getColor(R.color.white));
	}

	/**
	 * Function for creating a popup that will display some text
	 * 
	 * @param point
	 *            , position in the listview
	 * 
	 */
	private void showMenuItem(int point) {
		// Create a layout for the menu point
		LayoutInflater layoutInflater = (LayoutInflater) mAct.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Every call builds a new popup and replaces the one in mPopupWindow, which the activity's
		// back handling dismisses.
		final View menu_popupView = layoutInflater.inflate(R.layout.wl_menu_items_popup, null);

		// Create a PopupWindow with previously created layout
		mPopupWindow = new PopupWindow(menu_popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Make the popup background fully opaque
		menu_popupView.getBackground().setAlpha(255);

		// Button Close
		Button btnDismiss = (Button) menu_popupView.findViewById(R.id.close_btn);
		btnDismiss.setTypeface(mHelper.getTypefaceBold(mContext));
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		TextView menuTitle = (TextView) menu_popupView.findViewById(R.id.menuTitle);
		TextView menuText = (TextView) menu_popupView.findViewById(R.id.menu_item_text);

		// Positions outside 0 to 4 set no text.
		switch (point) {

		case LOGOUT:
			DAOLayer.setAlbumNotActive();
			Intent intent = new Intent(mAct, CodeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mAct.startActivity(intent);
			return;

		case FUNC:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_function));
			menuText.setText(Html.fromHtml(mContext.getResources().getString(
					R.string.wl_menu_function_text)));
			break;

		case IMPRESSUM:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_impressum));
			menuText.setText(Html.fromHtml(mContext.getResources().getString(
					R.string.wl_menu_impressum_text)));
			break;

		case AGBS:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_agb));
			menuText.setText(Html.fromHtml(mContext.getResources().getString(
					R.string.wl_menu_agb_text)));
			break;

		case PRIVACY:
			menuTitle.setText(mContext.getResources().getString(R.string.menu_privacy));
			menuText.setText(Html.fromHtml(mContext.getResources().getString(
					R.string.wl_menu_privacy_text)));
			break;

		}

		// Display the popup in the center
		// Posted through the activity's window: a view that is not attached yet keeps what is
		// posted to it until it is attached, which the popup's content never is before it shows.
		mAct.getWindow().getDecorView().post(new Runnable() {
			public void run() {
				mPopupWindow.showAtLocation(mAct.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

	}

	/*
	 * Getters
	 */
	public SlidingMenu getmMenu() {
		return mMenu;
	}

	/**
	 * Null until the first menu entry is chosen, so callers check for null.
	 */
	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

}
