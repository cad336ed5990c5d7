/*
 * Holds app-wide state and settings in one lazily created instance. It covers the context and the
 * values screens hand to each other, the shop endpoints and payment settings, file and font
 * access, number formatting and the options menu. Project settings are read afresh on every call
 * through getProject, which takes the stored project JSON's "details" object. When the active
 * album is "MyPictures" or no details are stored, getProject gives an empty object, so each getter
 * falls back to its whitelabel constant or default. setContext must be called before
 * getZipFolderPath or anything that uses it, because both read mContext.
 */
package com.dortafen.goldmomente.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvivio.android.service.PMService;
import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Shared instance for the whole app: the current activity as context, the hand-over values between
 * screens, the shop URLs and keys, files, fonts and number formatting. Project values come from the
 * project JSON that CodeScreen stores (DAOLayer.insertJSONForProject, the shop's reply
 * {"requested_project", "details": PROJECT}); in no-code mode (active album "MyPictures") and
 * without a stored project the whitelabel values hold.
 */
public class Helper {

	private static final String SHOP_URL = "http://shop.partner.example/api/";
	private static final String CUSTOMER_ID = "1";
	private static final String CUSTOMER_ID_LIVE_WHITELABEL = "whitelabel";
	private static final String PAYPAL_ID = "YOUR_PAYPAL_CLIENT_ID";
	private static final String BELVIVIO_PUBLIC_KEY = "YOUR_BELVIVIO_PUBLIC_KEY";

	// whitelabel values: 7 double pages between cover and back give 16 sites (0 to 15)
	private static final int WL_DOUBLE_PAGES = 7;
	private static final double WL_HEIGHT_PROZENT = 0.713;
	private static final double WL_NETTO_PRICE = 9.90;
	private static final double WL_TRANSPORT_PRICE = 4.95;
	private static final String WL_PAYMENT_DESCRIPTION = "Fotobuch";

	/**
	 * Created on the first getInstance call. Every later call returns this same object, so a value
	 * set by one screen is seen by the next.
	 */
	private static Helper mInstance;

	/**
	 * Set by setContext. getZipFolderPath, and through it the project menu popup, read this field,
	 * so it must be set before them.
	 */
	private Context mContext;
	private String mDeviceID;
	private String mFoldername;
	/**
	 * These hand-over values are not persisted: they live only as long as this process's instance.
	 */
	private String mCurrentImagePath;
	private int mCurrentSite;
	private Uri mOriginImagePath;

	public static Helper getInstance() {
		if (mInstance == null) {
			mInstance = new Helper();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setDeviceID(String deviceID) {
		mDeviceID = deviceID;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public static String getCustomerID() {
		return CUSTOMER_ID;
	}

	public String getCustomerIDLiveWhitelabel() {
		return CUSTOMER_ID_LIVE_WHITELABEL;
	}

	public String getPaypalID() {
		return PAYPAL_ID;
	}

	/**
	 * PayPal's sandbox: the no-network mock environment would accept every payment.
	 */
	public String getPaypalConfig() {
		return PayPalConfiguration.ENVIRONMENT_SANDBOX;
	}

	public PMService.ServiceMode getBelvivioMode() {
		return PMService.ServiceMode.TEST;
	}

	public String getBelvivioPublicKey() {
		return BELVIVIO_PUBLIC_KEY;
	}

	public String getPostURLVoucher() {
		return SHOP_URL + "voucher";
	}

	public String getPostURLProject() {
		return SHOP_URL + "project";
	}

	public String getPostURLPictureZip() {
		return SHOP_URL + "picturezip";
	}

	public String getPostURLUpload() {
		return SHOP_URL + "upload";
	}

	public String getPostURLAddressXML() {
		return SHOP_URL + "address";
	}

	public String getPostURLBelviVio() {
		return SHOP_URL + "charge";
	}

	public String getPostURLPaymentXML() {
		return SHOP_URL + "payment";
	}

	/*
	 * Files, bitmaps and fonts
	 */

	/** The project zip is unpacked here, inside the cache dir that logout deletes. */
	public String getZipFolderPath() {
		// Uses mContext's cache dir, so an unset context throws here. The picture zip is unpacked
		// into this path, and the project menu popup loads android/background.png from it.
		return new File(mContext.getCacheDir(), "picturezip").getPath();
	}

	/** Null when the file is missing or can't be decoded. */
	public Bitmap getBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getImage(byte[] image) {
		if (image == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect. getImage decodes these bytes back.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public Typeface getTypefaceBold(Context context) {
		// Each call loads the font from the assets anew, and the asset name must match exactly,
		// including the space.
		return Typeface.createFromAsset(context.getAssets(), "fonts/Arial Bold.ttf");
	}

	public Typeface getTypefaceRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
	}

	public Typeface getTypefaceIcon(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
	}

	/** Appended to the Pictures folder as it is, so it starts with a separator. */
	public String getMainFolderName() {
		return File.separator + "Goldmomente";
	}

	public String getMainFolderPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
				+ getMainFolderName();
	}

	public void setFoldername(String foldername) {
		mFoldername = foldername;
	}

	public String getFoldername() {
		return mFoldername;
	}

	public void setmCurrentImagePath(String path) {
		mCurrentImagePath = path;
	}

	public String getmCurrentImagePath() {
		return mCurrentImagePath;
	}

	public void setmCurrentSite(int site) {
		mCurrentSite = site;
	}

	public int getmCurrentSite() {
		return mCurrentSite;
	}

	public void setOriginImagePath(Uri uri) {
		mOriginImagePath = uri;
	}

	public Uri getOriginImagePath() {
		return mOriginImagePath;
	}

	public boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/*
	 * Project values
	 */

	/** The stored project's details, or an empty object in no-code mode or without a project. */
	private JSONObject getProject() {
		Map<String, String> album = DAOLayer.getActiveAlbum();
		// In the no-code album the defaults hold even if a project JSON is still stored.
		if ("MyPictures".equals(album.get("name"))) {
			return new JSONObject();
		}
		// optJSONObject gives null when "details" is missing or is not an object, which also falls
		// back to the empty object.
		JSONObject project = DAOLayer.getJSONForProject().optJSONObject("details");
		return project != null ? project : new JSONObject();
	}

	/** The values of one JSON object as strings; empty when the project has none. */
	private static Map<String, String> stringMap(JSONObject object) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (object != null) {
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// opt gives the raw value, so numbers and booleans become their text, nested
				// objects their JSON text, and a JSON null the string "null".
				map.put(key, String.valueOf(object.opt(key)));
			}
		}
		return map;
	}

	public double getHeightProzent() {
		// With no project this is the whitelabel 0.713.
		return getProject().optDouble("height_percent", WL_HEIGHT_PROZENT);
	}

	public Map<String, String> getColor() {
		return stringMap(getProject().optJSONObject("colors"));
	}

	public Map<String, String> getEndScreenText() {
		return stringMap(getProject().optJSONObject("end_screen"));
	}

	public Map<String, String> getMenuText() {
		return stringMap(getProject().optJSONObject("menu_text"));
	}

	public Map<String, Boolean> getPaymentMap() {
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		JSONObject payment = getProject().optJSONObject("payment");
		if (payment != null) {
			Iterator<String> keys = payment.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optBoolean gives true only for the value true or the string "true" in any case.
				// Any other value gives false.
				map.put(key, payment.optBoolean(key));
			}
		}
		return map;
	}

	/** Pages keyed 1..n, each with its values as strings. */
	public Map<Integer, Map<String, String>> getPageObject() {
		// A TreeMap, so pages iterate in numeric order (1, 2, ..., 10) rather than the JSON's key
		// order or string order.
		Map<Integer, Map<String, String>> map = new TreeMap<Integer, Map<String, String>>();
		JSONObject pages = getProject().optJSONObject("pages");
		if (pages != null) {
			Iterator<String> keys = pages.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each key must be a decimal integer. Otherwise Integer.valueOf throws
				// NumberFormatException, which reaches the caller.
				map.put(Integer.valueOf(key), stringMap(pages.optJSONObject(key)));
			}
		}
		return map;
	}

	public int getDoblePages() {
		return getProject().optInt("double_pages", WL_DOUBLE_PAGES);
	}

	/** Cover, the double pages and the back: site 0 is the top, getPageNumber() - 1 the bottom. */
	public int getPageNumber() {
		// With the whitelabel 7 double pages: 2*7+2 = 16 sites, numbered 0 to 15.
		return 2 * getDoblePages() + 2;
	}

	public boolean getFirstButtoIsClickble() {
		return getProject().optBoolean("first_button_clickable", true);
	}

	public boolean getLastButtoIsClickble() {
		return getProject().optBoolean("last_button_clickable", true);
	}

	public boolean getTextOfFirstButtonNeed() {
		return getProject().optBoolean("first_button_text", true);
	}

	public int getMaxCopies() {
		// One copy when the project sets no limit.
		return getProject().optInt("max_copies", 1);
	}

	public double getNettoPrice() {
		return getProject().optDouble("netto_price", WL_NETTO_PRICE);
	}

	public double getTransportPrice() {
		return getProject().optDouble("transport_price", WL_TRANSPORT_PRICE);
	}

	public String getPaymentDescription() {
		return getProject().optString("payment_description", WL_PAYMENT_DESCRIPTION);
	}

	/*
	 * Numbers
	 */

	public double round(double value, int places) {
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds
		// HALF_UP to 2.68, where new BigDecimal(2.675) would give 2.67. Halves round away from
		// zero, so -1.25 becomes -1.3 at one place.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** Exactly places decimals with the locale's separator and no grouping: 12.5 gives "12,50". */
	public String roundAndFormat(double value, int places, Locale locale) {
		return String.format(locale, "%." + places + "f", value);
	}

	/*
	 * Network
	 */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network. A connected network does
		// not mean the shop answers.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void alertInternetNotAvailable(Context context) {
		// Needs an activity context for the dialog window. The OK button has no listener and only
		// closes the dialog.
		new AlertDialog.Builder(context)
		.setTitle(R.string.internet_title)
		.setMessage(R.string.internet_message)
		.setNeutralButton(R.string.error_ok, null)
		.show();
	}

	/*
	 * Options menu (menu_main): the same five entries as the sliding menus
	 */

	/** Like SlidingMenuHelper: project texts and colours, logout also drops the unpacked project. */
	public boolean getMenuSite(Activity act, int itemId) {
		// Read once before the branch. In no-code mode the map is empty, so every popup shows the
		// bundled text.
		Map<String, String> menuMap = getMenuText();
		if (itemId == R.id.menu_log_out) {
			// The album is marked inactive before CodeScreen starts, so CodeScreen finds no active
			// project. Deleting the whole cache dir also removes the unpacked zip folder.
			DAOLayer.setAlbumNotActive();
			SlidingMenuHelper.deleteDir(act.getCacheDir());
			logout(act);
		} else if (itemId == R.id.menu_function) {
			showMenuPopup(act, R.layout.menu_items_popup, R.string.menu_function,
					projectText(act, menuMap.get("functions"), R.string.wl_menu_function_text));
		} else if (itemId == R.id.menu_impressum) {
			showMenuPopup(act, R.layout.menu_items_popup, R.string.menu_impressum,
					projectText(act, menuMap.get("imprint"), R.string.wl_menu_impressum_text));
		} else if (itemId == R.id.menu_agb) {
			showMenuPopup(act, R.layout.menu_items_popup, R.string.menu_agb,
					projectText(act, menuMap.get("terms"), R.string.wl_menu_agb_text));
		} else if (itemId == R.id.menu_privacy) {
			showMenuPopup(act, R.layout.menu_items_popup, R.string.menu_privacy,
					projectText(act, menuMap.get("privacy"), R.string.wl_menu_privacy_text));
		} else {
			// False leaves the item to the caller's other handling, as onOptionsItemSelected
			// expects.
			return false;
		}
		return true;
	}

	/** Like WLSlidingMenuHelper: the bundled texts, logout keeps the cache. */
	public boolean getMenuSiteWhitelabel(Activity act, int itemId) {
		if (itemId == R.id.menu_log_out) {
			DAOLayer.setAlbumNotActive();
			logout(act);
		} else if (itemId == R.id.menu_function) {
			showMenuPopup(act, R.layout.wl_menu_items_popup, R.string.menu_function, act.getString(R.string.wl_menu_function_text));
		} else if (itemId == R.id.menu_impressum) {
			showMenuPopup(act, R.layout.wl_menu_items_popup, R.string.menu_impressum, act.getString(R.string.wl_menu_impressum_text));
		} else if (itemId == R.id.menu_agb) {
			showMenuPopup(act, R.layout.wl_menu_items_popup, R.string.menu_agb, act.getString(R.string.wl_menu_agb_text));
		} else if (itemId == R.id.menu_privacy) {
			showMenuPopup(act, R.layout.wl_menu_items_popup, R.string.menu_privacy, act.getString(R.string.wl_menu_privacy_text));
		} else {
			return false;
		}
		return true;
	}

	private static void logout(Activity act) {
		Intent intent = new Intent(act, CodeScreen.class);
		// When CodeScreen is already in the task, the activities above it are finished, so back
		// does not lead into the closed album.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	/** "" or "false" (or no text) means the bundled text. */
	private static String projectText(Context context, String text, int bundled) {
		if (text == null || text.equals("") || text.equals("false")) {
			return context.getString(bundled);
		}
		return text;
	}

	private void showMenuPopup(Activity act, int layout, int title, String text) {
		View popupView = LayoutInflater.from(act).inflate(layout, null);
		// Focusable, so that back closes it first, as the activities do for the sliding menus' popups.
		final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupView.getBackground().setAlpha(255);

		Button closeButton = (Button) popupView.findViewById(R.id.close_btn);
		closeButton.setTypeface(getTypefaceBold(act));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView menuTitle = (TextView) popupView.findViewById(R.id.menuTitle);
		TextView menuText = (TextView) popupView.findViewById(R.id.menu_item_text);
		menuTitle.setText(title);
		// The text is parsed as HTML, so project texts may carry markup, and line breaks in plain
		// text collapse into spaces.
		menuText.setText(Html.fromHtml(text));

		// Only the project layout gets the unpacked background and the project colours. The
		// whitelabel layout keeps its own styling.
		if (layout == R.layout.menu_items_popup) {
			LinearLayout background = (LinearLayout) popupView.findViewById(R.id.background);
			background.setBackground(new BitmapDrawable(act.getResources(),
					getBitmap(getZipFolderPath() + File.separator + "android" + File.separator + "background.png")));
			Map<String, String> colorMap = getColor();
			// A non-empty colour map must hold headline, font, submit and cancel, each in a form
			// Color.parseColor accepts, such as "#RRGGBB". A missing or malformed value throws.
			if (!colorMap.isEmpty()) {
				menuTitle.setTextColor(Color.parseColor(colorMap.get("headline")));
				menuText.setTextColor(Color.parseColor(colorMap.get("font")));
				closeButton.setBackgroundColor(Color.parseColor(colorMap.get("submit")));
				closeButton.setTextColor(Color.parseColor(colorMap.get("cancel")));
			}
		}
		// The decor view only supplies the window to attach to. The popup fills the screen.
		popupWindow.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
