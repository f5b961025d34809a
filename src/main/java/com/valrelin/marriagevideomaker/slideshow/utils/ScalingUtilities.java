/*
 * Bitmap helpers for the slideshow: scaling an image to fill a target size by cropping its
 * overflow, drawing an image scaled to fit onto the result of FastBlur.Blur on a background, and
 * decoding an image file upright using its EXIF orientation. The methods are static, share no
 * state and can be called in any order.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ScalingUtilities {


    /**
     * Uses the larger of the two scale factors so the image covers the whole target, then centres
     * it so the overflow is cut equally from both sides. For example, 200x100 to 100x100 gives
     * scales 0.5 and 1, so scale 1, left -50 and top 0, which trims 50 pixels from each side.
     * Returns the same instance when the size already matches, and null if anything throws.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        try {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            if (sourceWidth == newWidth && sourceHeight == newHeight) {
                return source;
            }

            float xScale = ((float) newWidth) / sourceWidth;
            float yScale = ((float) newHeight) / sourceHeight;
            float scale = Math.max(xScale, yScale);

            float scaledWidth = scale * sourceWidth;
            float scaledHeight = scale * sourceHeight;

            float left = (newWidth - scaledWidth) / 2;
            float top = (newHeight - scaledHeight) / 2;

            RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

            Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
            Canvas canvas = new Canvas(dest);
            // A null source rect means the whole source is drawn, stretched into targetRect; the
            // parts outside the dest bounds are clipped.
            canvas.drawBitmap(source, null, targetRect, null);
            return dest;

        }catch (Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * The result is the bitmap returned by FastBlur.Blur, with the image drawn on top of it,
     * fitted inside width x height from its top-left corner.
     */
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap bitmap, Bitmap background, int width, int height) {
        Bitmap blurBitmap = FastBlur.Blur(context, background, 25, true);

        Canvas canvas = new Canvas(blurBitmap);
        Paint paint = new Paint();

        float widthbm = bitmap.getWidth();
        float heightbm = bitmap.getHeight();

        float scaleWidth = (float) width / widthbm;
        float scaleHeight = (float) height / heightbm;

        float dy = 0, dx = 0;
        // First tries fitting by width; if the scaled height would overflow, it fits by height and
        // centres horizontally instead. For example, a 100x200 image in 400x400 gives scaleWidth
        // 4, whose height of 800 overflows, so it uses scale 2 and dx = (400 - 200) / 2 = 100.
        if ((height - heightbm * scaleWidth) / 2 < 0) {
            dy = 0;
            dx = (width - widthbm * scaleHeight) / 2;
            scaleWidth = scaleHeight;
        } else {
            dy = (height - heightbm * scaleWidth) / 2;
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(dx, dy);
        // preScale after postTranslate still applies the scale first and the offset second, so dx
        // and dy stay in target pixels.
        matrix.preScale(scaleWidth, scaleWidth);

        canvas.drawBitmap(bitmap, matrix, paint);

        return blurBitmap;
    }


    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass only fills bounds.outWidth and outHeight without decoding pixels; those sizes
        // then set the crop for createBitmap below.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        if (bm == null)
            return null;
        try {
            Log.d("llllllllllll",path);
            ExifInterface exif = new ExifInterface(path);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = 0;
            if (orientString != null) {
                try {
                    orientation = Integer.parseInt(orientString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            }
            int rotationAngle = 0;
            // EXIF orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; a missing,
            // non-numeric or other value leaves the angle at 0, so no rotation is applied.
            if (orientation == 8) rotationAngle = 270;
            if (orientation == 3) rotationAngle = 180;
            if (orientation == 6) rotationAngle = 90;

            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
            return rotatedBitmap;
        }catch (IOException e){
            return null;
        }


    }
}
