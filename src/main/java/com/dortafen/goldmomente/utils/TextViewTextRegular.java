/*
 * A TextView that renders its text in fonts/Arial.ttf from the app's assets. Every constructor
 * calls init, which loads the font afresh for each instance. The asset must exist, or
 * Typeface.createFromAsset throws when the view is built.
 */
package com.dortafen.goldmomente.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTextRegular extends TextView{

	public TextViewTextRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewTextRegular(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial.ttf");
        setTypeface(font);
    }	
}
