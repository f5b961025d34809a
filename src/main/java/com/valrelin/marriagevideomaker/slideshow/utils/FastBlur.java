/*
 * Forwards to ImageBlur.blur without using the context; with canReuseInBitmap, a mutable source is
 * blurred in place.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrelin.marriagevideomaker.slideshow.ImageBlur;

public class FastBlur {

    public static Bitmap Blur(Context context, Bitmap source, int radius, boolean canReuseInBitmap) {
        return ImageBlur.blur(source, radius, canReuseInBitmap);
    }
}
