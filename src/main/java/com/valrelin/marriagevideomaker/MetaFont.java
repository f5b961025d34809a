/*
 * A TextView that, when inflated with XML attributes, swaps its typeface for a font loaded from
 * the app's assets at GeneralValues.FontStyle. Each constructor lets the superclass finish setup
 * and then calls applyCustomFont; the code-only constructor passes null, so those views keep the
 * default typeface.
 */
package com.valrelin.marriagevideomaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

    private static final int[] ATTRS = new int[]{android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor};

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context) {
        super(context);
        applyCustomFont(null);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, ATTRS);
            // Each inflated view loads the asset anew; a missing asset path makes createFromAsset
            // throw during inflation.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), GeneralValues.FontStyle));
            // Recycling returns the TypedArray to the shared pool, so it must not be read
            // afterwards.
            array.recycle();
        }
    }
}
