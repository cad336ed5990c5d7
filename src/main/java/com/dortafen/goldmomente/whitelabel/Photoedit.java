/*
 * Activity that lets the user change the contrast and brightness of the current site's image with
 * two seek bars, and switch it to greyscale, showing each result scaled to the screen. Each slider
 * move draws a full-size preview from the base bitmap myBitmap. Tapping another control calls
 * setRightImage, which promotes the latest preview to be the new base, and records the pending
 * slider value as an edit step through DAOLayer. Saving runs SaveImageTask off the UI thread. The
 * task reloads the image file, replays the stored steps, applies greyscale if needed, overwrites
 * the file as PNG, stores the preview's bytes in the database and closes the screen. The back
 * paths that leave the screen delete the stored steps first.
 */
package com.dortafen.goldmomente.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.R;
import com.dortafen.goldmomente.ScalingUtilities;
import com.dortafen.goldmomente.ScalingUtilities.ScalingLogic;
import com.dortafen.goldmomente.utils.EditImageStepObject;
import com.dortafen.goldmomente.utils.Helper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Screen state is kept in fields shared by the click handlers, the slider listeners and
 * SaveImageTask, so the order in which the user taps controls decides which bitmap ends up as the
 * base.
 */
public class Photoedit extends Activity {
    public Helper mHelper;

    public String imagePath;

    public FileOutputStream fOut = null;

    /**
     * The bitmap and the display size below are static, so a second instance of this activity
     * overwrites those used by every instance.
     */
    public ImageView imageView;

    private Bitmap mBrightnessImage;

    private Bitmap mContrastImage;

    /**
     * Base image that every slider preview is drawn from. setRightImage replaces it with the last
     * accepted preview, and reset reloads it from the database.
     */
    public static Bitmap myBitmap;

    private Bitmap mBrightnessGS;

    private Bitmap mContrastGS;

    /**
     * Greyscale copy of the base image; it is only created once greyscale has been switched on,
     * and the sliders build a second greyscale preview from it when it is non-null.
     */
    private Bitmap mGrayScaledImage;

    /**
     * Becomes true whenever a preview is shown or greyscale is toggled. The save button only
     * starts the save task when this is true; otherwise it simply leaves the screen.
     */
    private Boolean mImageIsEdited;

    /**
     * Screen width in pixels; every preview is scaled to fit within dstwidth by dstheight.
     */
    public static int dstwidth;

    public static final int REQUEST_CODE_CROP_IMAGE = 3;

    private static final String TAG = "Photoedit";

    /**
     * Derived from the screen width and the helper's height factor in onCreate.
     */
    public static int dstheight;

    public int imgHeight;

    private int imgWidth;

    public SeekBar ContrastseekBar;

    public SeekBar seekbarbrightness;

    public Button kontrast;

    private Button helligkeit;

    private Button saveButton;

    private Button mReset;

    private Button schwarzweiss;

    private Button backButton;

    private Boolean mIsGreyscale = false;

    /**
     * Last contrast progress that produced a preview but has not yet been stored as an edit step;
     * -1 means nothing is pending.
     */
    private int mContrastValue = -1;

    /**
     * Pending brightness progress, with -1 meaning nothing is pending, handled the same way as
     * mContrastValue.
     */
    private int mBrightnessValue = -1;

    private WLSlidingMenuHelper mMenuHelper;

    private PopupWindow mPopupWindow;

    /**
     * Contrast multipliers indexed by the clamped slider value 0..100 (101 entries). Index 50
     * gives 1.0, lower indexes flatten the image and higher ones steepen it up to 10.0.
     */
    private static double[] DELTA_INDEX = {
            0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11,
            0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.2, 0.21, 0.22, 0.24,
            0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38, 0.40, 0.42,
            0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68,
            0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98,
            1.0, 1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54,
            1.60, 1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 2.25,
            2.37, 2.50, 2.62, 2.75, 2.87, 3.0, 3.2, 3.4, 3.6, 3.8,
            4.0, 4.3, 4.7, 4.9, 5.0, 5.5, 6.0, 6.5, 6.8, 7.0,
            7.3, 7.5, 7.8, 8.0, 8.4, 8.7, 9.0, 9.4, 9.6, 9.8,
            10.0
            };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, because those calls look
        // views up in it.
        setContentView(R.layout.wl_photoedit);

        // The sliding menu helper is also queried in onBackPressed to close the menu or its popup
        // before the screen is left.
        mMenuHelper = new WLSlidingMenuHelper(this, this);

        ImageView mMenuButton = (ImageView) findViewById(R.id.menu_btn);
        mMenuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mMenuHelper.getmMenu().showMenu();

            }
        });

        mHelper = Helper.getInstance();

        mHelper.setContext(this);

        ImageView adressField = (ImageView) findViewById(R.id.adress_field);
        // The address field is shown only when the current site number equals getPageNumber() - 1,
        // and is hidden on every other site.
        if (mHelper.getmCurrentSite() == mHelper.getPageNumber() - 1) {
            adressField.setVisibility(View.VISIBLE);
        } else {
            adressField.setVisibility(View.GONE);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        dstwidth = displaymetrics.widthPixels;
        // Preview height is a fraction of the screen width; for example, a 1080 px wide display
        // and a factor of 0.75 give 810 px.
        dstheight = (int) (dstwidth * mHelper.getHeightProzent());

        imageView = ((ImageView) findViewById(R.id.edit_image));
        // Loads the stored image for the current site into the shared base bitmap, and shows it
        // unscaled until the first edit.
        myBitmap = mHelper.getImage(DAOLayer.getImagebySite(mHelper.getmCurrentSite()));

        imageView.setImageBitmap(myBitmap);

        // Nothing is edited yet, so pressing save now leaves the screen without running the save
        // task.
        mImageIsEdited = false;

        /**
         *
         * opens the info popup window
         */

        ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An info popup that is still showing is dismissed before a new one is created, so
                // repeated taps do not stack popups.
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                LayoutInflater inflater = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(
                        R.layout.wl_menu_items_popup, null);
                mPopupWindow = new PopupWindow(popupView,
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                // Sets the popup background to full opacity so the content behind does not show
                // through.
                popupView.getBackground().setAlpha(255);
                Button closeButton = (Button) popupView
                        .findViewById(R.id.close_btn);
                closeButton.setTypeface(mHelper.getTypefaceBold(Photoedit.this));
                closeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
                TextView menuTitle = (TextView) popupView
                        .findViewById(R.id.menuTitle);
                TextView menuText = (TextView) popupView
                        .findViewById(R.id.menu_item_text);
                menuTitle.setVisibility(View.GONE);
                menuText.setText(getString(R.string.edit_info_button));

                // Centred on the window's decor view, so the popup covers the screen independently
                // of which view was tapped.
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            }
        });

        // Records the base image's size at start-up; later edits replace myBitmap but do not
        // update these two fields.
        imgHeight = myBitmap.getHeight();
        imgWidth = myBitmap.getWidth();

        /**
         *
         * action for setting the contrast
         */

        kontrast = ((Button) findViewById(R.id.kontrast));
        kontrast.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Toggles the contrast slider, and always hides the brightness slider when
                // contrast is opened so that only one slider is visible at a time.
                if (ContrastseekBar.getVisibility() != View.VISIBLE) {
                    ContrastseekBar.setVisibility(View.VISIBLE);
                    seekbarbrightness.setVisibility(View.GONE);
                } else {
                    ContrastseekBar.setVisibility(View.GONE);
                }

                // The preview from the last slider move must be promoted to the base before the
                // pending value is stored, so the next adjustment stacks on top of it.
                setRightImage();

                // Flushes whichever slider value is still pending into the stored edit steps, then
                // marks it consumed with -1 so it is not recorded twice.
                if(mContrastValue != -1) {
                    DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
                    mContrastValue = -1;
                }

                if(mBrightnessValue != -1) {
                    DAOLayer.insertEditImageSteps("Brightness", mBrightnessValue);
                    mBrightnessValue = -1;
                }

            }

        });

        ContrastseekBar = ((SeekBar) findViewById(R.id.kontrastseekbar));
        ContrastseekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        try {
                            // Builds the contrast filter for this position. A null paint, for
                            // example at progress 0 after clamping, skips the preview and leaves
                            // mContrastValue unchanged.
                            Paint paint = adjustContrast(progress);

                            if (paint != null) {

                                // Draws a fresh full-size ARGB_8888 copy of the base each time. A
                                // slider position is therefore applied to the current base, not on
                                // top of the previous slider preview.
                                mContrastImage = Bitmap.createBitmap(myBitmap.getWidth(),
                                        myBitmap.getHeight(),
                                        Bitmap.Config.ARGB_8888);

                                Canvas canvasResult = new Canvas(mContrastImage);
                                canvasResult.drawBitmap(myBitmap, 0, 0, paint);

                                // When greyscale has been used, a matching greyscale preview is
                                // built with the same paint, so switching modes keeps the
                                // adjustment.
                                if (mGrayScaledImage != null) {
                                    mContrastGS = Bitmap.createBitmap(
                                            myBitmap.getWidth(),
                                            myBitmap.getHeight(),
                                            Bitmap.Config.ARGB_8888);
                                    Canvas canvasResultGS = new Canvas(mContrastGS);
                                    canvasResultGS.drawBitmap(mGrayScaledImage, 0, 0,
                                            paint);
                                }

                                // Shows the greyscale preview when greyscale mode is on and it
                                // exists; otherwise it shows the colour preview. In both cases the
                                // preview is scaled with FIT into dstwidth by dstheight.
                                if (mIsGreyscale && mContrastGS != null) {

                                    imageView
                                            .setImageBitmap(
                                                    ScalingUtilities
                                                            .createScaledBitmap(
                                                                    mContrastGS,
                                                                    dstwidth,
                                                                    dstheight,
                                                                    ScalingLogic.FIT));
                                    mImageIsEdited = true;
                                } else if (mContrastImage != null) {

                                    imageView
                                            .setImageBitmap(
                                                    ScalingUtilities
                                                            .createScaledBitmap(
                                                                    mContrastImage,
                                                                    dstwidth,
                                                                    dstheight,
                                                                    ScalingLogic.FIT));
                                    mImageIsEdited = true;
                                }
                                // Records the position as pending; it becomes a stored edit step
                                // only when another control or the save button is tapped.
                                mContrastValue = progress;
                            }
                        } catch (Exception e) {
                            // On any failure here the shared base bitmap is recycled and the error
                            // is logged.
                            if (myBitmap != null) {
                                myBitmap.recycle();
                            }
                            Log.e(TAG, "Exception: " + e.toString());
                        } catch (OutOfMemoryError e) {
                            if (myBitmap != null) {
                                myBitmap.recycle();
                            }
                            Log.e(TAG, "OutOfMemoryError: " + e.toString());
                        }
                    }
                });

        /**
         *
         * action for setting the brightness
         */

        helligkeit = ((Button) findViewById(R.id.helligkeit));
        helligkeit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Mirror of the contrast toggle: opening brightness hides the contrast slider, and
                // a second tap hides brightness again.
                if (seekbarbrightness.getVisibility() != View.VISIBLE) {
                    ContrastseekBar.setVisibility(View.GONE);
                    seekbarbrightness.setVisibility(View.VISIBLE);
                } else {
                    seekbarbrightness.setVisibility(View.GONE);
                }

                setRightImage();

                if(mContrastValue != -1) {
                    DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
                    mContrastValue = -1;
                }

                if(mBrightnessValue != -1) {
                    DAOLayer.insertEditImageSteps("Brightness", mBrightnessValue);
                    mBrightnessValue = -1;
                }

            }
        });

        seekbarbrightness = ((SeekBar) findViewById(R.id.helligkeitSeekBar));
        seekbarbrightness
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        try {
                            Paint paint = adjustBrightness(progress);

                            if (paint != null) {
                                // The brightness preview is written into the same fields as the
                                // contrast preview, so setRightImage promotes it through the
                                // mContrastImage and mContrastGS branches.
                                mContrastImage = Bitmap.createBitmap(myBitmap.getWidth(),
                                        myBitmap.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvasResult = new Canvas(mContrastImage);
                                canvasResult.drawBitmap(myBitmap, 0, 0, paint);

                                if (mGrayScaledImage != null) {
                                    mContrastGS = Bitmap.createBitmap(myBitmap.getWidth(),
                                            myBitmap.getHeight(),
                                            Bitmap.Config.ARGB_8888);
                                    Canvas canvasResultGS = new Canvas(mContrastGS);
                                    canvasResultGS.drawBitmap(mGrayScaledImage, 0, 0,paint);
                                }

                                if (mIsGreyscale && mContrastGS != null) {

                                    imageView
                                            .setImageBitmap(
                                                    ScalingUtilities
                                                            .createScaledBitmap(
                                                                    mContrastGS,
                                                                    dstwidth,
                                                                    dstheight,
                                                                    ScalingLogic.FIT));
                                    mImageIsEdited = true;

                                } else if (mContrastImage != null) {

                                    imageView
                                            .setImageBitmap(
                                                    ScalingUtilities
                                                            .createScaledBitmap(
                                                                    mContrastImage,
                                                                    dstwidth,
                                                                    dstheight,
                                                                    ScalingLogic.FIT));
                                    mImageIsEdited = true;
                                }
                                // Stored as pending brightness, to be turned into an edit step by
                                // the next control tap or by save.
                                mBrightnessValue = progress;
                            }
                        } catch (Exception e) {
                            if (myBitmap != null) {
                                myBitmap.recycle();
                            }
                            Log.e(TAG, "Exception: " + e.toString());
                        } catch (OutOfMemoryError e) {
                            if (myBitmap != null) {
                                myBitmap.recycle();
                            }
                            Log.e(TAG, "OutOfMemoryError: " + e.toString());
                        }
                    }
                });



        /**
         *
         * action for save the image
         */

        saveButton = (Button) findViewById(R.id.speichern);
        saveButton.setTypeface(mHelper.getTypefaceBold(this));
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without edits there is nothing to write, so the else branch just leaves through
                // the activity's own back handling.
                if (mImageIsEdited) {

                    // Pending slider values are stored first, because the save task replays only
                    // the steps found in DAOLayer.
                    if(mContrastValue != -1) {
                        DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
                        mContrastValue = -1;
                    }

                    if(mBrightnessValue != -1) {
                        DAOLayer.insertEditImageSteps("Brightness", mBrightnessValue);
                        mBrightnessValue = -1;
                    }

                    // Promotes the last preview so that the bitmap SaveImageTask writes to the
                    // database includes the final slider move.
                    setRightImage();

                    // call async class
                    SaveImageTask saveImageTask = new SaveImageTask();
                    // The file is decoded, filtered and compressed on a background thread, with
                    // the loading panel shown until onPostExecute runs.
                    saveImageTask.execute();
                } else {
                    // Leaves without deleting the stored edit steps, unlike the back button and
                    // the final branch of onBackPressed.
                    Photoedit.super.onBackPressed();
                }
            }
        });

        /**
         *
         * action for reset the edit properties
         */

        mReset = (Button) findViewById(R.id.abbrechen);
        mReset.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Hides whichever slider is open, checking contrast before brightness.
                if (ContrastseekBar.getVisibility() == View.VISIBLE
                        || seekbarbrightness.getVisibility() == View.VISIBLE) {
                    if (ContrastseekBar.getVisibility() == View.VISIBLE) {
                        ContrastseekBar.setVisibility(View.GONE);
                    } else if (seekbarbrightness.getVisibility() == View.VISIBLE) {
                        seekbarbrightness.setVisibility(View.GONE);
                    }
                }

                // reset the seekbars to default position; their listeners fire, and what they set
                // is undone below
                ContrastseekBar.setProgress(63);
                seekbarbrightness.setProgress(63);

                mIsGreyscale = false;

                mImageIsEdited = false;
                // Clears the pending values that the setProgress listeners just set, so reset does
                // not store those positions as steps.
                mContrastValue = mBrightnessValue = -1;

                // Every preview and greyscale field is pointed at one freshly loaded copy of the
                // site's image, replacing the previews the setProgress calls produced.
                mGrayScaledImage = mContrastImage = mContrastGS = mBrightnessImage = mBrightnessGS = mHelper.getImage(DAOLayer
                        .getImagebySite(mHelper.getmCurrentSite()));

                // Reloads the base separately, so the base and the preview fields are different
                // bitmap objects.
                myBitmap = mHelper.getImage(DAOLayer.getImagebySite(mHelper
                        .getmCurrentSite()));
                imageView.setImageBitmap(myBitmap);

                // Removes all stored steps, so a later save starts from the unedited file.
                DAOLayer.deleteEditImageSteps();

            }
        });

        /**
         *
         * action for making the image black and white
         */

        schwarzweiss = (Button) findViewById(R.id.schwarzweis);
        schwarzweiss.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Closes any open slider before greyscale is toggled.
                if (ContrastseekBar != null && seekbarbrightness != null) {
                    if (ContrastseekBar.getVisibility() == View.VISIBLE
                            || seekbarbrightness.getVisibility() == View.VISIBLE) {
                        ContrastseekBar.setVisibility(View.GONE);
                        seekbarbrightness.setVisibility(View.GONE);
                    }
                }

                // Promotes the pending preview before greyscale is computed, so the greyscale
                // image includes the last slider adjustment.
                setRightImage();

                if(mContrastValue != -1) {
                    DAOLayer.insertEditImageSteps("Contrast", mContrastValue);
                    mContrastValue = -1;
                }

                if(mBrightnessValue != -1) {
                    DAOLayer.insertEditImageSteps("Brightness", mBrightnessValue);
                    mBrightnessValue = -1;
                }

                // Each tap flips the mode. Switching on computes a new greyscale copy of the
                // current base; switching off shows the colour base again.
                if (!mIsGreyscale) {
                    // Recomputed from myBitmap on every switch-on, which replaces any earlier
                    // greyscale preview.
                    mGrayScaledImage = doGreyscale(myBitmap);
                    mIsGreyscale = true;
                    imageView.setImageBitmap(ScalingUtilities
                            .createScaledBitmap(mGrayScaledImage, dstwidth, dstheight, ScalingUtilities.ScalingLogic.FIT));
                } else {
                    // The greyscale bitmap is kept when switching off, so the sliders keep
                    // building a greyscale preview alongside the colour one.
                    mIsGreyscale = false;
                    imageView.setImageBitmap(ScalingUtilities
                            .createScaledBitmap(myBitmap, dstwidth, dstheight,
                                    ScalingUtilities.ScalingLogic.FIT));
                }
                // Any toggle counts as an edit, so switching greyscale on and then off still makes
                // save run the task.
                mImageIsEdited = true;

            }
        });


        /**
         *
         * back action on the activity
         */

        backButton = (Button) findViewById(R.id.back);
        backButton.setTypeface(mHelper.getTypefaceBold(this));
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes straight to Activity's own back handling. This skips the slider and menu
                // checks in onBackPressed, but discards the stored steps as it does.
                DAOLayer.deleteEditImageSteps();
                Photoedit.super.onBackPressed();

            }
        });

    }

    /**
     *
     * set the right image from all edit setting
     */

    private void setRightImage() {
        // Promotes pending previews in order: colour ones into myBitmap, then greyscale ones into
        // mGrayScaledImage. Each promoted field is cleared so the same preview is not promoted
        // twice.
        if(mContrastImage != null) {
            myBitmap = mContrastImage;
            mContrastImage = null;
        }

        if(mBrightnessImage != null) {
            myBitmap = mBrightnessImage;
            mBrightnessImage = null;
        }

        if(mContrastGS != null) {
            mGrayScaledImage = mContrastGS;
            mContrastGS = null;
        }

        if(mBrightnessGS != null) {
            mGrayScaledImage = mBrightnessGS;
            mBrightnessGS = null;
        }

        // Shows the greyscale base when greyscale mode is on and that image exists; otherwise it
        // shows the colour base, scaled the same way.
        if(mIsGreyscale && mGrayScaledImage != null)  {
            try {
                Log.e("mIsGreyscale", mGrayScaledImage.toString());
                imageView.setImageBitmap(ScalingUtilities
                        .createScaledBitmap(mGrayScaledImage, dstwidth, dstheight, ScalingUtilities.ScalingLogic.FIT));
            } catch (Exception e) {
                if (myBitmap != null) {
                    myBitmap.recycle();
                }
                Log.e(TAG, "Exception" + e.toString());
            } catch (OutOfMemoryError e) {
                if (myBitmap != null) {
                    myBitmap.recycle();
                }
                Log.e(TAG, "OutOfMemoryError" + e.toString());
            }
        } else if(myBitmap != null) {
            try {
                Log.e("myBitmap", myBitmap.toString());
                imageView.setImageBitmap(ScalingUtilities
                        .createScaledBitmap(myBitmap, dstwidth, dstheight, ScalingUtilities.ScalingLogic.FIT));
            } catch (Exception e) {
                if (myBitmap != null) {
                    myBitmap.recycle();
                }
                Log.e(TAG, "Exception" + e.toString());
            } catch (OutOfMemoryError e) {
                if (myBitmap != null) {
                    myBitmap.recycle();
                }
                Log.e(TAG, "OutOfMemoryError" + e.toString());
            }
        }
    }

    /**
     *
     * Colormatrix for make the image grey scaled
     *
     * @param src
     * @return
     */

    public Bitmap doGreyscale(Bitmap src) {
        // image size
        int height = src.getHeight();
        int width = src.getWidth();
        // create output bitmap
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // create a canvas so that we can draw the bmpGrayscale
        Canvas c = new Canvas(bmpGrayscale);
        // create a paint object
        Paint paint = new Paint();
        // create a color matrix object
        ColorMatrix cm = new ColorMatrix();
        // set saturation to 0
        cm.setSaturation(0);
        // create a ColorMatrixColorFilter
        // this applies the grayscaling matrix to the paint object
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // draw the original bmp to the canvas
        c.drawBitmap(src, 0, 0, paint);
        // The output is RGB_565, so any alpha in src is lost. With saturation set to 0, the matrix
        // maps each pixel to a weighted mix of its red, green and blue, which gives grey.
        return bmpGrayscale;
    }

    /**
     *
     * Colormatrix for adjust the contrast of the image
     *
     * @param newValue
     * @return
     */

    public Paint adjustContrast(int newValue) {
        try {
            // Clamps the input to -100..100 through the float helper and truncates it back to int;
            // for example, 150 becomes 100.
            newValue = (int) cleanValue(newValue, 100);
            if (newValue == 0) {
                return null;
            }
            float x;
            if (newValue < 0) {
                x = 127 + newValue / 100 * 127;
            } else {
                x = newValue % 1;
                if (x == 0) {
                    // Looks the multiplier up directly in the table. For progress 63 this gives
                    // 1.78.
                    x = (float) DELTA_INDEX[newValue];
                } else {
                    x = (float) (DELTA_INDEX[(newValue << 0)] * (1 - x) + DELTA_INDEX[(newValue << 0) + 1]
                            * x);
                    // use linear interpolation for more granularity.
                }
                // Scales the multiplier to x. For progress 63, x = 1.78 * 127 ≈ 226.1.
                x = x * 127;
            }
            // The first four rows of five set each colour channel to c * x/220 + (127 - x)/2 and
            // keep alpha. For x ≈ 226.1 that is a scale of about 1.03 and an offset of about
            // -49.5, on the 0..255 channel scale.
            float[] contrastMatrix = {
                    x / 220.0f, 0, 0, 0, (127 - x) * 0.5f, 0, x / 220.0f, 0, 0,
                    (127 - x) * 0.5f, 0, 0, x / 220.0f, 0, (127 - x) * 0.5f, 0,
                    0, 0, 1, 0, 0, 0, 0, 0, 1
            };

            Paint paint = new Paint();
            // Wraps the matrix in a Paint, so callers apply it by drawing a bitmap with this
            // paint.
            paint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));

            return paint;
        } catch (OutOfMemoryError e) {
            // On failure the shared base bitmap is recycled and null is returned, so callers skip
            // drawing.
            if (myBitmap != null) {
                myBitmap.recycle();
            }
            Log.e(TAG, "OutOfMemoryError: " + e.toString());
        } catch (Exception e) {
            if (myBitmap != null) {
                myBitmap.recycle();
            }
            Log.e(TAG, "Exception: " + e.toString());
        }
        return null;

    }

    /**
     *
     * Colormatrix for adjust the brightness of the image
     *
     * @param brightness
     * @return
     */

    public Paint adjustBrightness(int brightness) {
        // Maps progress linearly to a channel multiplier: 0 gives 0.5, 64 gives 1.0, and 63 (the
        // reset position) gives 127/128 ≈ 0.99.
        float sc = (float) ((brightness + 64) / 128.0);
        try {
            ColorMatrix cMatrix = new ColorMatrix();
            // Multiplies red, green and blue by sc with no offset and keeps alpha at 1.
            cMatrix.set(new float[] {
                    sc, 0, 0, 0, 0, 0, sc, 0, 0, 0, 0, 0, sc, 0, 0, 0, 0, 0, 1,
                    0
            });

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

            return paint;
        } catch (OutOfMemoryError e) {
            if (myBitmap != null) {
                myBitmap.recycle();
            }
            Log.e(TAG, "OutOfMemoryError: " + e.toString());
        } catch (Exception e) {
            if (myBitmap != null) {
                myBitmap.recycle();
            }
            Log.e(TAG, "Exception: " + e.toString());
        }
        return null;
    }

    protected static float cleanValue(float p_val, float p_limit) {
        // Clamps p_val into [-p_limit, p_limit]; for example, cleanValue(-130, 100) returns -100,
        // and values already in range pass through unchanged.
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */

    @Override
    public void onBackPressed() {

        // Back is handled in layers: an open slider is closed first, checking contrast before
        // brightness, and the screen is not left.
        if(ContrastseekBar.getVisibility() == View.VISIBLE || seekbarbrightness.getVisibility() == View.VISIBLE) {
            if(ContrastseekBar.getVisibility() == View.VISIBLE) {
                ContrastseekBar.setVisibility(View.GONE);
            } else if(seekbarbrightness.getVisibility() == View.VISIBLE) {
                seekbarbrightness.setVisibility(View.GONE);
            }
        } else {
            // Next, an open sliding menu returns to the content, and then an open menu popup is
            // dismissed. Only when neither is showing does back leave.
            if (mMenuHelper.getmMenu().isMenuShowing()) {
                mMenuHelper.getmMenu().showContent();
            } else if (mMenuHelper.getmPopupWindow() != null && mMenuHelper.getmPopupWindow().isShowing()) {
                mMenuHelper.getmPopupWindow().dismiss();
            } else {
                // Leaving this way discards the stored edit steps, so unsaved adjustments are not
                // replayed by a later save.
                DAOLayer.deleteEditImageSteps();
                super.onBackPressed();
            }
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
        int id = item.getItemId();
        // Refreshes the helper's context before delegating, because the helper is a shared
        // instance whose context other screens may have changed.
        mHelper.setContext(this);
        return mHelper.getMenuSiteWhitelabel(this, id);
    }

    /**
     *
     * Async Task for save image to file and database
     *
     */

    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays false unless the file is written and the database update runs, and false makes
            // onPostExecute show the not-saved dialog.
            Boolean result = false;

            // Rechecked on the background thread; nothing is read or written when no edit was
            // made.
            if (mImageIsEdited) {

                try {

                    Options optionsTest = new BitmapFactory.Options();
                    // Reads only the image bounds, without allocating pixel memory.
                    optionsTest.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(mHelper.getmCurrentImagePath(),
                            optionsTest);

                    Bitmap bmp = null;
                    System.gc();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    boolean decodeSuccess = false;
                    // Starts at full resolution and doubles the sample size after each
                    // out-of-memory failure. For example, a 4000x3000 file decodes at 2000x1500 on
                    // the second try.
                    int sampleSize = 1;

                    while (!decodeSuccess) {

                        try {
                            options.inSampleSize = sampleSize;
                            // A mutable bitmap is required, because the steps below draw onto bmp
                            // through a Canvas, and Canvas needs a mutable bitmap.
                            options.inMutable = true;
                            bmp = BitmapFactory.decodeFile(
                                    mHelper.getmCurrentImagePath(), options);
                            decodeSuccess = true;
                        } catch (OutOfMemoryError e) {
                            bmp = null;
                            System.gc();
                            sampleSize = sampleSize * 2;
                            Log.e(TAG, "OutOfMemoryError" + e.toString());
                        }

                    }

                    // decodeFile returns null when the file cannot be decoded, which ends the loop
                    // without a bitmap and reports failure.
                    if (bmp == null) {
                        return false;
                    } else {

                        // Replays the stored steps in the map's iteration order, each applied to
                        // the result of the previous one.
                        Map<Integer, EditImageStepObject> map = DAOLayer.getEditImageSteps();

                        if(map!= null && !map.isEmpty()) {

                            for(EditImageStepObject esObject : map.values()) {

                                String kind = esObject.getKind();
                                int value = esObject.getValue();

                                // Step kinds are matched by the same strings the click handlers
                                // store, "Brightness" and "Contrast"; any other kind is ignored.
                                if(kind.equals("Brightness")) {
                                    Paint paint = adjustBrightness(value);
                                    if(paint !=null) {
                                        // Draws bmp onto itself through the filter, so the
                                        // adjustment is applied in place without allocating a
                                        // second full-size bitmap.
                                        Canvas canvasResult = new Canvas(bmp);
                                        canvasResult.drawBitmap(bmp, 0, 0, paint);
                                    }
                                }
                                if(kind.equals("Contrast")) {
                                    Paint paint = adjustContrast(value);
                                    if(paint !=null) {
                                        Canvas canvasResult = new Canvas(bmp);
                                        canvasResult.drawBitmap(bmp, 0, 0, paint);
                                    }
                                }
                            }
                        }
                        // Greyscale is applied last, after all stored adjustments, and replaces
                        // bmp with a new RGB_565 bitmap.
                        if(mIsGreyscale) {
                            bmp = doGreyscale(bmp);
                        }

                        OutputStream os = null;

                        try {
                            os = new FileOutputStream(
                                    mHelper.getmCurrentImagePath());
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "FileNotFoundException: " + e.toString());
                        }

                        // Overwrites the original file path with a PNG; the quality argument of
                        // 100 has no effect for the lossless PNG format.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.close();

                        // The database copy is taken from the on-screen preview bitmaps, greyscale
                        // when that mode is on and colour otherwise, and not from the re-rendered
                        // bmp.
                        if (mIsGreyscale && mGrayScaledImage != null) {
                            DAOLayer.deleteEditImageSteps();
                            DAOLayer.updateImagePath(
                                    mHelper.getmCurrentImagePath(),
                                    mHelper.getBytes(mGrayScaledImage),
                                    mHelper.getmCurrentSite());
                            result = true;
                        } else if (myBitmap != null) {
                            DAOLayer.deleteEditImageSteps();
                            DAOLayer.updateImagePath(
                                    mHelper.getmCurrentImagePath(),
                                    mHelper.getBytes(myBitmap),
                                    mHelper.getmCurrentSite());
                            result = true;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError: " + e.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.toString());
                }

            }
            // Errors are only logged, so any exception or out-of-memory error during decoding,
            // filtering or writing shows up as a false result.
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading panel is visible for the
            // whole save.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

            // On failure the user gets an information dialog and stays on the screen with the
            // edits and stored steps kept.
            if (!result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Photoedit.this);

                builder.setTitle(R.string.info);

                builder.setMessage(R.string.edit_photo_not_save);

                builder.setNegativeButton(R.string.error_ok,

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {

                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();

            } else {
                // On success the steps are cleared again and the screen closes through the
                // activity's own back handling, skipping the slider and menu checks.
                DAOLayer.deleteEditImageSteps();
                Photoedit.super.onBackPressed();
            }

        }
    }
}
