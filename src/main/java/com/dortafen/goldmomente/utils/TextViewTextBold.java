/*
 * A TextView that renders its text in fonts/Arial Bold.ttf from the app's assets. Every
 * constructor calls init, which loads the font afresh for each instance. The asset must exist, or
 * Typeface.createFromAsset throws when the view is built.
 */
package com.dortafen.goldmomente.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTextBold extends TextView {

	public TextViewTextBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewTextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewTextBold(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface fontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial Bold.ttf");
        setTypeface(fontBold);
    }
}
