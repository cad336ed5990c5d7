/*
 * Shows a page-curl preview of an eight-leaf album whose sixteen sides are numbered 0 to 15, and
 * lets the user toggle the sliding menu, open an info popup, go back or move on to the basket. The
 * CurlView asks the inner PageProvider for textures. For each side the provider uses the image
 * bytes DAOLayer holds for that side number, or a placeholder drawable, fits them onto a
 * transparent bitmap and mirrors odd sides. It also overlays the corner graphic and user text on
 * side 0 and the address field on side 15. SizeChangedObserver switches between one and two pages,
 * and onRetainNonConfigurationInstance carries the page index across configuration changes.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.curlhelper.CurlPage;
import com.dortafen.goldmomente.curlhelper.CurlView;
import com.dortafen.goldmomente.utils.Helper;

import java.util.Map;

public class CurlActivity extends Activity {

    private static final String TAG = "CurlActivity";
    /**
     * Set in onCreate and again in onResume; onPause, onResume and
     * onRetainNonConfigurationInstance all use it without a null check.
     */
    private CurlView mCurlView;
    private Helper mHelper;
    private WLSlidingMenuHelper mMenuHelper;
    /**
     * Info popup, rebuilt on each tap of the info button and kept here so a later tap or Back can
     * dismiss the one already showing.
     */
    private PopupWindow mPopupWindow;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_preview);
        // Helper is a singleton shared across activities, so its context is pointed at this
        // activity here and again before each options-menu action.
        mHelper = Helper.getInstance();
        mHelper.setContext(this);
        mMenuHelper = new WLSlidingMenuHelper(this, this);

        ImageView mMenuButton = (ImageView)findViewById(R.id.menu_btn);
        // Sliding is turned off and the behind offset is fixed at 700, so the menu is opened and
        // closed through the button handler below.
        mMenuHelper.getmMenu().setSlidingEnabled(false);
        mMenuHelper.getmMenu().setBehindOffset(700);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(mMenuHelper.getmMenu().isMenuShowing()) {
                    mMenuHelper.getmMenu().showContent();
                } else {
                    mMenuHelper.getmMenu().showMenu();
                }
            }
        });
        ImageButton infoButton = (ImageButton)findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismiss a popup that is still showing before the field is overwritten; after
                // that, nothing here could reach the old window.
                if(mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                
                View popupView = inflater.inflate(R.layout.wl_menu_items_popup, null);

                // The popup fills the whole window and is shown centred on the decor view below.
                mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                popupView.getBackground().setAlpha(255);
                Button closeButton = (Button)popupView.findViewById(R.id.close_btn);
                closeButton.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
                
                TextView menuTitle = (TextView)popupView.findViewById(R.id.menuTitle);
                TextView menuText = (TextView)popupView.findViewById(R.id.menu_item_text);
                // The shared popup layout's title is hidden, so only the preview info text
                // appears.
                menuTitle.setVisibility(View.GONE);
                menuText.setText(getString(R.string.preview_info_button));
                
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
        Button back = (Button)findViewById(R.id.preview_back);
        back.setTypeface(mHelper.getTypefaceBold(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls Activity's default Back directly and skips this class's onBackPressed
                // checks, so it goes back even while a popup or the menu is open.
                CurlActivity.super.onBackPressed();
            }
        });
        Button toBasket = (Button)findViewById(R.id.btnToBasket);
        toBasket.setTypeface(mHelper.getTypefaceBold(this));
        toBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first basket step; this activity is not finished and stays on the back
                // stack.
                Intent intent = new Intent(getApplication(), BasketFirstStep.class);
                startActivity(intent);
            }
        });

        // Prepare page index
        int index = 0;
        // After a configuration change this returns the Integer page index saved by
        // onRetainNonConfigurationInstance; on a fresh start it is null and the preview opens at
        // page 0.
        if (getLastNonConfigurationInstance() != null) {
            index = (Integer)getLastNonConfigurationInstance();
        }        
        // Catch ui pieces
        mCurlView = (CurlView)findViewById(R.id.curl);        
        mCurlView.setPageProvider(new PageProvider());
        mCurlView.setSizeChangedObserver(new SizeChangedObserver());
        mCurlView.setCurrentIndex(index);        
        mCurlView.setBackgroundColor(Color.rgb(87, 87, 85));

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the CurlView; onResume passes on the matching resume.
        mCurlView.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        try {
            // Resume the view first, then reattach provider and observer and restore the page; an
            // index saved across a configuration change wins over the view's own current index.
            mCurlView.onResume();
            // Prepare page index
            int index = mCurlView.getCurrentIndex();
            if (getLastNonConfigurationInstance() != null) {
                index = (Integer)getLastNonConfigurationInstance();
            }        
            // Catch ui pieces
            mCurlView = (CurlView)findViewById(R.id.curl);        
            mCurlView.setPageProvider(new PageProvider());
            mCurlView.setSizeChangedObserver(new SizeChangedObserver());
            mCurlView.setCurrentIndex(index);        
            mCurlView.setBackgroundColor(Color.rgb(87, 87, 85));
        } catch (Exception e) {
            // Any failure is only logged, and the activity keeps running with whatever state the
            // view had at that point.
            Log.e(TAG, "onResume - Exception: " + e.toString());
        }
    }
    
    /**
     * A size changed observer informs who ever is interested in the sizing of PageCurl.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {       
        /**
         * Shows two pages when the view is wider than high, otherwise one page.
         */
        @Override
        public void onSizeChanged(int w, int h) {
            // For example 1280x800 gives two pages side by side, while 800x1280 or a square view
            // gives one.
            if (w > h) {
                mCurlView.setViewMode(2); // two pages
            } else {
                mCurlView.setViewMode(1); // one page
            }
        }        

    }

    /**
     * Bitmap provider.
     */
    private class PageProvider implements CurlView.PageProvider {
        
        @Override
        public int getPageCount() {
            // Eight leaves; updatePage turns leaf i into sides 2i and 2i+1, so side numbers run
            // from 0 to 15.
            return 8;
        }
        
        /**
         * Builds the texture for one side. If image bytes are stored for that side, the photo is
         * decoded, mirrored on odd sides and fitted centred onto a transparent width x height
         * bitmap. Side 15 then gets the address field and side 0 the corner graphic plus user
         * text. Without bytes a placeholder drawable is drawn, and odd sides are mirrored after
         * drawing. An exception on the image path is logged and whatever b holds at that point is
         * returned.
         */
        private Bitmap loadBitmap(int width, int height, int rulerNumber) {
            Bitmap b = null, c = null;
            Map<Integer,byte[]> map = DAOLayer.getImagesByteMap();
            if (map.get(rulerNumber) != null) {
                try {
                    b = Helper.getImage(map.get(rulerNumber));
                    c = b;
                    // Flip the bitmap on the odd numbered pages
                    Matrix flip = new Matrix();
                    // Odd numbers are the back sides (updatePage passes index * 2 + 1), so their
                    // source image is mirrored horizontally before fitting.
                    if (rulerNumber % 2 != 0) {
                        flip.reset();
                        flip.preScale(-1, 1); //Mirror image
                        c = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), flip, true);
                    }                    
                    // Fresh transparent canvas of the size the view asked for; createBitmap fits
                    // the possibly mirrored photo c into it.
                    b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    b.eraseColor(0x00FFFFFF);
                    createBitmap(b, c, width, height, false, rulerNumber);
                    // Add the Adress Page Bitmap to the last page aka "rulerNumber == 15 "
                    if (rulerNumber == 15) {
                        // Whether this overlay is mirrored depends on getPageNumber() - 1, because
                        // drawableToBitmap mirrors for any value except 0.
                        Bitmap drawableAsBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.wl_adress_field) ,b.getWidth(), b.getHeight(), mHelper.getPageNumber() - 1);

                        if (drawableAsBitmap != null) {
                            b= combineImages(b, drawableAsBitmap);
                        }
                    }
                    if (rulerNumber == 0) {
                        Bitmap drawableAsBitmap;
                        // A null or empty user text selects the corner graphic variant without
                        // text; otherwise the text variant is used, and setText draws on top
                        // either way.
                        if (DAOLayer.getMyTextValue() == null || DAOLayer.getMyTextValue().equals("")) {
                            drawableAsBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.wl_preview_corner_ohne_text) ,b.getWidth(), b.getHeight(), rulerNumber);
                        } else {
                            drawableAsBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.wl_preview_corner) ,b.getWidth(), b.getHeight(), rulerNumber);
                        }
                        if (drawableAsBitmap != null) {
                            b= combineImages(b, drawableAsBitmap);
                        }
                        // Runs after the corner overlay so the text lands above it.
                        setText(b);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.toString());
                }
            } else {
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                c = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                b.eraseColor(0x00FFFFFF);
                // With preview true, createBitmap ignores c and draws a placeholder drawable; c is
                // only replaced below for odd sides.
                createBitmap(b, c, width, height, true, rulerNumber);
                // Flip the bitmap on the odd numbered pages
                Matrix flip = new Matrix();
                if (rulerNumber % 2 != 0) {
                    flip.preScale(-1, 1); //Mirror image
                    // Mirroring happens after drawing here, because the placeholder was drawn
                    // unmirrored into b.
                    c = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), flip, true);
                    if (rulerNumber == 15) {
                        Bitmap drawableAsBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.wl_adress_field) ,b.getWidth(), b.getHeight(), mHelper.getPageNumber() - 1);                        
                        if (drawableAsBitmap!= null) {
                            c= combineImages(c, drawableAsBitmap);
                        }
                        Bitmap t = drawableToBitmap(getResources().getDrawable(R.drawable.wl_adress_field) ,b.getWidth(), b.getHeight(), mHelper.getPageNumber() - 1);                        
                        combineImages(b, t);
                    }
                    // For odd sides the mirrored copy becomes the result; even sides return b as
                    // drawn.
                    b = c;
                }
            }
            return b;
        }
        
        /**
         * Draws d keeping its aspect ratio and centred in the width x height area of b, over a
         * light grey rectangle. With margin and border both 0, the grey covers exactly the
         * drawable's area. When preview is false, d is the photo c; otherwise it is a placeholder
         * chosen by side number and by whether the user text is empty.
         */
        public void createBitmap(Bitmap b, Bitmap c, int width, int height, boolean preview,int rulerNumber) {
            Canvas canvas = new Canvas(b);
            Drawable d;
            if (!preview) {
                d = new BitmapDrawable(getResources(), c);
            } else {
                if (rulerNumber == 0) {
                    if (DAOLayer.getMyTextValue() == null || DAOLayer.getMyTextValue().equals("")) {
                        d = getResources().getDrawable(R.drawable.wl_preview_1_ohne_text);
                    } else {
                        d = getResources().getDrawable(R.drawable.wl_preview_1);
                    }
                } else {
                    d = getResources().getDrawable(R.drawable.preview_2);
                }
            }
            int margin = 0;
            int border = 0;
            Rect r = new Rect(margin, margin, width - margin, height - margin);

            int imageWidth = r.width();
            // Fit to width first, and fall back to height if that is too tall. Example: a 600x800
            // target and a 1000x500 drawable give 600x300 with top = (800 - 300) / 2 = 250. A
            // 500x1000 drawable would be 1200 high, so it becomes 800 high, 400 wide and left =
            // 100.
            int imageHeight = imageWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            if (imageHeight > r.height()) {
                imageHeight = r.height();
                imageWidth = imageHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();
            }

            r.left += ((r.width() - imageWidth) / 2) - border;
            r.right = r.left + imageWidth + border + border;
            r.top += ((r.height() - imageHeight) / 2) - border;
            r.bottom = r.top + imageHeight + border + border;

            Paint p = new Paint();
            p.setColor(0xFFC0C0C0);
            canvas.drawRect(r, p);

            r.left += border;
            r.right -= border;
            r.top += border;
            r.bottom -= border;

            d.setBounds(r);
            d.draw(canvas);
            
            // Only the placeholder for side 0 gets text here; the image path in loadBitmap calls
            // setText itself after adding the corner overlay.
            if (preview && (rulerNumber == 0)) {
                setText(b);
            }
        }

        /**
         * Draws the user text in white bold at the lower left of b, splitting it on newlines. Text
         * size and line step are 0.0325 * 1.2, about 3.9 percent, of the height. For a
         * 1000-pixel-high bitmap, x is 70 and the first baseline is 1000 - 116 = 884, with each
         * further line about 39 lower. Null text becomes an empty string, which draws nothing
         * visible.
         */
        private void setText(Bitmap b) {
            String text;
            if (DAOLayer.getMyTextValue() != null) {
                text = DAOLayer.getMyTextValue();
            } else {
                text = "";
            }

            Canvas c = new Canvas(b);
            c.drawBitmap(b, b.getWidth(), b.getHeight(), null);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize((int)(b.getHeight() * 0.0325 * 1.2));
            textPaint.setColor(getResources().getColor((android.R.color.white)));
            textPaint.setTypeface(mHelper.getTypefaceBold(CurlActivity.this));
            String[] textArray = text.split("\n");
            for (int i = 0 ; i < textArray.length; i++) {
                c.drawText(textArray[i], (int)(b.getWidth() * 0.0704), b.getHeight() - (int)(b.getHeight() * 0.1169) + (int)(b.getHeight() * 0.0325 * 1.2) * i, textPaint);
            }
        }

        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {
            // Requests garbage collection before two full-size bitmaps are allocated.
            System.gc();
            // Leaf index 3, for example, loads side 6 as the front and side 7 as the back.
            Bitmap front = loadBitmap(width, height, index * 2);
            Bitmap back = loadBitmap(width, height, index * 2 + 1);
            // If a side's bitmap came back null, setTexture is skipped for that side.
            if (front != null) {
                page.setTexture(front, 1); // front side
            }
            if (back != null) {
                page.setTexture(back, 2); // back side
            }
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Boxed as an Integer and handed back through getLastNonConfigurationInstance to the next
        // instance's onCreate and onResume.
        return mCurlView.getCurrentIndex();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: this activity's info popup, then the menu
        // helper's popup, then the sliding menu, and only then leaves.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
            mMenuHelper.getmPopupWindow().dismiss();
        } else if(mMenuHelper.getmMenu().isMenuShowing()) {
            mMenuHelper.getmMenu().showContent();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns a new bitmap with bmp1's size and config, with bmp1 drawn and bmp2 laid over it at
     * the top left. On OutOfMemoryError or any exception it logs and returns either null or a
     * partly drawn bitmap, depending on whether the allocation had succeeded.
     */
    public Bitmap combineImages(Bitmap bmp1, Bitmap bmp2) {
      Bitmap bmOverlay = null;
      try {
          System.gc();
          bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
          Canvas canvas = new Canvas(bmOverlay);
          canvas.drawBitmap(bmp1, new Matrix(), null);
          canvas.drawBitmap(bmp2, 0, 0, null);
      } catch (java.lang.OutOfMemoryError er) {
            Log.e("CurlAct", "combineImages OutOfMemoryError: " + er.toString());
      } catch (Exception e) {
          Log.e("CurlAct", "combineImages Exeption: " + e.toString());
      }
      return bmOverlay;
    }

    /*  Returns a to bitmap converted drawable */
    public static Bitmap drawableToBitmap(Drawable drawable, int dWidth, int dHeight, int rulerNumber) {
        // Renders the drawable stretched to exactly dWidth x dHeight, then copies it mirrored
        // horizontally unless rulerNumber is 0. Returns null if the first allocation fails; if
        // only the mirrored copy fails, the unmirrored render is returned.
        Bitmap bitmap = null;
        try {
            System.gc();
            bitmap = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            Matrix flip = new Matrix();
            if (rulerNumber != 0) {
                flip.preScale(-1, 1); //Mirror image
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                dWidth, dHeight, flip, true);
        } catch (java.lang.OutOfMemoryError er) {
            Log.e(TAG, "drawableToBitmap: OutOfMemoryError: " + er.toString());
        } catch (Exception e) {
            Log.e(TAG, "drawableToBitmap: Exception: " + e.toString());
        }

        return bitmap;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Points the shared Helper back at this activity, then lets it handle the chosen item and
        // decide the return value.
        mHelper.setContext(this);
        return mHelper.getMenuSiteWhitelabel(this, id);
    }
}
