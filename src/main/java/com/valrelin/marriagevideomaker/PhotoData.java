/*
 * Holds a media string and its Uri, optionally with pixel dimensions, in public mutable fields set
 * by either constructor.
 */
package com.valrelin.marriagevideomaker;

import android.net.Uri;

import java.io.Serializable;

public class PhotoData implements Serializable {
    public String Data;
    public Uri ImageVideoUri;
    public int Height;
    public int Width;

    /**
     * Width and Height stay 0 here, the int default.
     */
    public PhotoData(String mData, Uri mImageVideoUri) {
        Data = mData;
        ImageVideoUri = mImageVideoUri;
    }

    /**
     * Takes width before height, the reverse of the field order.
     */
    public PhotoData(String mData, Uri mImageVideoUri, int Width, int Height) {
        Data = mData;
        ImageVideoUri = mImageVideoUri;
        this.Height = Height;
        this.Width = Width;
    }
}
