/*
 * Bitmap helpers for the slideshow: one decodes a picture file and turns it upright by its EXIF
 * orientation, and the other fits a bitmap inside a fixed-size canvas while keeping its aspect
 * ratio.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

public class ImageUtils {

    public static Bitmap loadRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without decoding pixels; those sizes
        // become the crop size for the rotated copy.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        try {
            String attribute = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = attribute != null ? Integer.parseInt(attribute) : ExifInterface.ORIENTATION_NORMAL;
            // Only the three rotation tags produce a turn, for example ROTATE_90 gives 90 degrees;
            // mirrored or unknown values give 0.
            int degrees = (orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 0) + (orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees += 270;
            }
            Matrix matrix = new Matrix();
            try {
                matrix.setRotate(degrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If decoding failed, bitmap is null: the inner catch only logs the setRotate
                // failure, then createBitmap throws and the outer catch returns null.
                return Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static Bitmap scaleBitmapToCanvas(Bitmap bitmap, int canvasWidth, int canvasHeight, float canvasXTranslation, float canvasTranslationY) {
        Bitmap processedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        Canvas canvas = new Canvas(processedBitmap);
        // Fits by width first: a 1000x500 bitmap in a 720x720 canvas scales by 0.72 to 360 high,
        // leaving a 180 gap above and below.
        float scaleFactor = ((float) canvasWidth) / bitmapWidth;
        float height = (((float) canvasHeight) - (bitmapHeight * scaleFactor)) / 2.0f;
        float translationY;
        float translationX;
        if (height >= 0.0f) {
            translationX = 0.0f;
            translationY = height;
        } else {
            // When the width fit overflows the height, it fits by height: 500x1000 in 720x720
            // scales by 0.72 to 360 wide, leaving 180 on each side.
            scaleFactor = ((float) canvasHeight) / bitmapHeight;
            translationX = (((float) canvasWidth) - (bitmapWidth * scaleFactor)) / 2.0f;
            translationY = 0.0f;
        }
        Matrix matrix = new Matrix();
		// The horizontal gap is multiplied by canvasXTranslation (1 centres, 0 aligns left), while
		// canvasTranslationY is added to the vertical gap; preScale makes the scale apply before
		// this translation.
		matrix.postTranslate(canvasXTranslation * translationX, canvasTranslationY + translationY);
        Log.d("translation", "xTranslation :" + translationX +" yTranslation :"+translationY);
        matrix.preScale(scaleFactor, scaleFactor);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        
        // Canvas area that the bitmap does not cover stays transparent.
        return processedBitmap;
    }

}
