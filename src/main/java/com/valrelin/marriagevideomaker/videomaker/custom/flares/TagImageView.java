/*
 * An ImageView that records in drawImageRect where its drawable lands in view coordinates, and
 * skips drawing when the bitmap is missing or recycled.
 */
package com.valrelin.marriagevideomaker.videomaker.custom.flares;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TagImageView extends ImageView {

    public RectF drawImageRect = new RectF();

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectF getDrawImageRect() {
        return this.drawImageRect;
    }

    /**
     * Each call replaces drawImageRect with a new RectF. The drawable bounds, with right and
     * bottom one larger, go through the image matrix and are shifted by left and top padding. For
     * bounds (0,0,99,49), scale 2, translation (10,20) and padding 8 left and 4 top, the result is
     * (18,24,218,124). Without a drawable the rect is empty.
     */
    public void invalidate() {
        super.invalidate();
        RectF rect = new RectF();
        Matrix m = getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);
        if (this.getDrawable() != null) {
            Rect bounds = getDrawable().getBounds();
            float[] f = {
                    bounds.left,
                    bounds.top,
                    bounds.right + 1,
                    bounds.bottom + 1
            };
            m.mapPoints(f);
            rect.set(f[0], f[1], f[2], f[3]);
            rect.left = rect.left + ((float) getPaddingLeft());
            rect.right = rect.right + ((float) getPaddingLeft());
            rect.top = rect.top + ((float) getPaddingTop());
            rect.bottom = rect.bottom + ((float) getPaddingTop());
        }
        this.drawImageRect = rect;
    }

    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable must be a BitmapDrawable. Drawing a recycled bitmap throws, so such
            // frames stay blank.
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                super.onDraw(canvas);
            }
        }
    }
}
