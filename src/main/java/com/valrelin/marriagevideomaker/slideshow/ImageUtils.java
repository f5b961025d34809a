package com.valrelin.marriagevideomaker.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

public class ImageUtils {
    public static final boolean assertionsEnabled;
    
    static {
    	assertionsEnabled = true;
    }

    public static Bitmap loadRotatedBitmap(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        Bitmap decodeFile;
        try {
            decodeFile = BitmapFactory.decodeFile(str, new BitmapFactory.Options());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            decodeFile = null;
        }
        try {
            String attribute = new ExifInterface(str).getAttribute(ExifInterface.TAG_ORIENTATION);
            int parseInt = attribute != null ? Integer.parseInt(attribute) : 1;
            int i = (parseInt == 6 ? 90 : 0) + (parseInt == 3 ? 180 : 0);
            if (parseInt == 8) {
                i += 270;
            }
            Matrix matrix = new Matrix();
            try {
                if (!assertionsEnabled && decodeFile == null) {
                    throw new AssertionError();
                }
                matrix.setRotate((float) i, ((float) decodeFile.getWidth()) / 2.0f, ((float) decodeFile.getHeight()) / 2.0f);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                return Bitmap.createBitmap(decodeFile, 0, 0, options.outWidth, options.outHeight, matrix, true);
            } catch (OutOfMemoryError e3) {
                e3.printStackTrace();
                return null;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            return null;
        }
    }
    
    public static Bitmap scaleBitmapToCanvas(Bitmap bitmap, int canvasWidth, int canvasHeight, float canvasXTranslation, float canvasTranslationY) {
        Bitmap processedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        float bitmapWidth = (float) bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();

        Canvas canvas = new Canvas(processedBitmap);
        float scaleFactor = ((float) canvasWidth) / bitmapWidth;
        float height = (((float) canvasHeight) - (bitmapHeight * scaleFactor)) / 2.0f;
        float translationY;
        float translationX;
        if (height >= 0.0f) {
            translationX = 0.0f;
            translationY = height;
        } else {
            scaleFactor = ((float) canvasHeight) / bitmapHeight;
            translationX = (((float) canvasWidth) - (bitmapWidth * scaleFactor)) / 2.0f;
            translationY = 0.0f;
        }
        Matrix matrix = new Matrix();
		matrix.postTranslate(canvasXTranslation * translationX, canvasTranslationY + translationY);
        Log.d("translation", "xTranslation :" + translationX +" yTranslation :"+translationY);
        matrix.preScale(scaleFactor, scaleFactor);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        
        return processedBitmap;
    }

}
