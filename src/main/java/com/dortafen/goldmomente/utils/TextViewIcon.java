/*
 * A TextView that renders its text in the icon font fonts/icomoon.ttf from the app's assets. Every
 * constructor calls init, which loads the font again for each instance. The asset must exist, or
 * Typeface.createFromAsset throws.
 */
package com.dortafen.goldmomente.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIcon extends TextView{

	private static Typeface sTypeface;
	
	public TextViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIcon(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/icomoon.ttf");
        setTypeface(font);
    }
}
