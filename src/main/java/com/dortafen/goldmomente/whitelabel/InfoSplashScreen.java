/*
 * Info screen whose close image and close button both start Photoalbum without finishing this
 * activity, so this screen stays beneath the album on the back stack. Options-menu handling is
 * passed to the shared Helper.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.utils.Helper;

/**
 * InfoSplashScreen
 * Shows an info screen; the close image and the close button both open the photo album.
 */
public class InfoSplashScreen extends Activity {
    
    private Helper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_info_splash_popup);
        
        // Here the Helper is only needed for the bold typeface; its context is set when a menu
        // item is chosen.
        mHelper = Helper.getInstance();
        
        ImageView closeImage = (ImageView)findViewById(R.id.info_splash_close_Image);
        closeImage.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // Both controls do the same: start Photoalbum without any flags and without
              // finishing this screen.
              Intent intent = new Intent(InfoSplashScreen.this, Photoalbum.class);
              startActivity(intent);
          }
        });
        Button closeButton = (Button)findViewById(R.id.info_splash_close_btn);
        closeButton.setTypeface(mHelper.getTypefaceBold(this));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoSplashScreen.this, Photoalbum.class);
                startActivity(intent);
            }
        });
        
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
        // Points the shared Helper at this activity, which it may not be after other screens used
        // it, before it handles the item.
        mHelper.setContext(this);
        return mHelper.getMenuSiteWhitelabel(this, id);
    }
}
