package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.xjnibitmap.JniBitmapHolder;

public class BitmapUtil {

    // The picture at path, turned upright, fitted into exactly width x height over a blurred,
    // cropped copy of itself.
    public static JniBitmapHolder loadBitmapHolder(Context context, String path, int width, int height) {
        Bitmap picture = ScalingUtilities.checkBitmap(path);
        Bitmap background = ScalingUtilities.scaleCenterCrop(picture, width, height);
        if (background == picture)
            return new JniBitmapHolder(picture);
        return new JniBitmapHolder(ScalingUtilities.ConvetrSameSizeNew(context, picture, background, width, height));
    }
}
