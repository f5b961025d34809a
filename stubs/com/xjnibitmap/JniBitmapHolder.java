// Replacement for JniBitmapHolder (com.xjnibitmap), which keeps a bitmap in native memory: this one
// keeps it on the Java heap.
package com.xjnibitmap;

import android.graphics.Bitmap;

public class JniBitmapHolder {
    private final Bitmap bitmap;

    public JniBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
