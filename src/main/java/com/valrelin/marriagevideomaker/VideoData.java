/*
 * Pairs a media string with a video Uri in public mutable fields that the single constructor sets.
 */
package com.valrelin.marriagevideomaker;

import android.net.Uri;

import java.io.Serializable;

public class VideoData implements Serializable {

    public String Data;
    public Uri VideoUri;

    public VideoData(String mData, Uri mVideoUri) {
        Data = mData;
        VideoUri = mVideoUri;
    }

}
