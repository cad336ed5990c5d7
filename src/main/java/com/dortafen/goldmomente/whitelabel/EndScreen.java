/*
 * Final screen after the album is submitted. Its buttons open two external web pages when a
 * network is available, return to the existing Photoalbum, or open the sliding menu. Back never
 * leaves this screen: it closes the menu or the menu helper's popup, and otherwise shows a dialog
 * saying the album was already submitted.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;

/**
 * EndScreen Activity
 * Is the endscreen after the participant has submitted his album.
 * From here he can open the partner website, the Facebook page or go back to the album.
 * Pressing back shows a dialog saying that the album has already been submitted.
 */
public class EndScreen extends Activity {

    private Helper mHelper;
    /**
     * Kept as a field, though only onCreate uses it to apply Helper's icon typeface.
     */
    private TextView mDortafenLogo;
    private WLSlidingMenuHelper mMenuHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.wl_endscreen);
      mHelper = Helper.getInstance();
      // Helper is a shared singleton, so its context is set to this screen here and again before
      // each menu action.
      mHelper.setContext(EndScreen.this);
      mMenuHelper = new WLSlidingMenuHelper(this, this);

      mDortafenLogo = (TextView)findViewById(R.id.icon_dortafen_logo);
      mDortafenLogo.setTypeface(mHelper.getTypefaceIcon(this));
      Button toLEW = (Button)findViewById(R.id.end_btn_lew);
      toLEW.setTypeface(mHelper.getTypefaceBold(this));
      toLEW.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View v) {
              // Without a network no intent is started, and Helper shows its no-internet alert
              // instead.
              if (Helper.isNetworkAvailable(EndScreen.this)) {
                  // ACTION_VIEW on an http URI lets the system choose an app, normally a browser,
                  // to show the page.
                  Intent callIntent = new Intent(Intent.ACTION_VIEW);
                  callIntent.setData(Uri.parse("http://www.partner.example"));
                  startActivity(callIntent);
              } else {
                  Helper.alertInternetNotAvailable(EndScreen.this);
              }
          }
      });
      Button toFB = (Button)findViewById(R.id.end_btn_fb);
      toFB.setTypeface(mHelper.getTypefaceBold(this));
      toFB.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View v) {
              if (Helper.isNetworkAvailable(EndScreen.this)) {
                  Intent callIntent = new Intent(Intent.ACTION_VIEW);
                  callIntent.setData(Uri.parse("http://de-de.facebook.com/examplepage"));
                  startActivity(callIntent);
              } else {
                  Helper.alertInternetNotAvailable(EndScreen.this);
              }
          }
      });
      Button toAlbum = (Button)findViewById(R.id.end_btn_back_to_book);
      toAlbum.setTypeface(mHelper.getTypefaceBold(this));
      toAlbum.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View v) {
              Intent intent = new Intent(EndScreen.this, Photoalbum.class);
              // If a Photoalbum is already in the task, CLEAR_TOP finishes the activities above
              // it, this one included, so Back from the album does not come back here.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
          }
      });
      ImageView mMenuButton = (ImageView)findViewById(R.id.menu_btn);
      mMenuButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
              // Unlike the preview screen, this button only opens the menu; Back closes it.
              mMenuHelper.getmMenu().showMenu();
          }
      });
      

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back cannot lead to the screens used before
        // submission.
        if(mMenuHelper.getmMenu().isMenuShowing()) {
            mMenuHelper.getmMenu().showContent();
        } else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
            mMenuHelper.getmPopupWindow().dismiss();
        } else {
            // The neutral button has a null listener, so it just closes the dialog.
            new AlertDialog.Builder(this).setMessage(R.string.error_already_submitted)
            .setNeutralButton(R.string.error_ok, null).show();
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
        int id = item.getItemId();
        // Points the shared Helper back at this activity before it handles the item and decides
        // the return value.
        mHelper.setContext(this);
        return mHelper.getMenuSiteWhitelabel(this, id);
    }
}
