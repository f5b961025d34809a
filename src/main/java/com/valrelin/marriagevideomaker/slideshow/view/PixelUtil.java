/*
 * Converts dp to pixels and back with the factor xdpi / 160, rounding each result to the nearest
 * integer.
 */
package com.valrelin.marriagevideomaker.slideshow.view;

import android.content.Context;

public class PixelUtil {
    private PixelUtil() {
    }

    public static int dpToPx(Context context, int i) {
        return Math.round(((float) i) * getDensity(context));
    }

    public static int pxToDp(Context context, int i) {
        return Math.round(((float) i) / getDensity(context));
    }

    private static float getDensity(Context context) {
        // At an xdpi of 320 the factor is 2, so dpToPx(10) gives 20 and pxToDp(25) rounds 12.5 up
        // to 13.
        return context.getResources().getDisplayMetrics().xdpi / 160.0f;
    }
}
