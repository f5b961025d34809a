/*
 * Plain record for one gallery image: id, file path, modification time, content Uri, album and
 * folder names, a selection count and a failure flag, with getters, setters and a readable
 * toString.
 */
package com.valrelin.marriagevideomaker.slideshow.data;

import android.net.Uri;
import android.text.TextUtils;

public class ImageData {
    public long imageid;
    public String imagePath;
    public long datemodified;
    /**
     * Selection count; both constructors start it at zero.
     */
    public int countselectimage;
    public Uri imageuri;
    public String albumName;
    public String folderName;
    /**
     * False for every new instance until a caller sets it.
     */
    public boolean imageFailed = false;


    public ImageData(long id, String path, long dm, Uri uri) {
        this.countselectimage = 0;
        imageid = id;
        imagePath = path;
        datemodified = dm;
        imageuri = uri;
    }

    public ImageData() {
        countselectimage = 0;
    }

    public void setAlbumName(String name) {
        albumName = name;
    }

    public int GetCountSelectImage() {
        return countselectimage;
    }

    public void SetCountSelectImage(int p) {
        countselectimage = p;
    }

    public String GetImagePath() {
        return imagePath;
    }

    public void SetImagePath(String path) {
        imagePath = path;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long GetDateModified() {
        return datemodified;
    }

    public void SetDateModified(long p) {
        datemodified = p;
    }

    public long GetImageID() {
        return imageid;
    }

    public void SetImageID(long p) {
        imageid = p;
    }

    @Override
    public String toString() {
        // TextUtils.isEmpty covers both null and "", so an image without a path prints the default
        // Object form instead of the summary.
        if (TextUtils.isEmpty(imagePath))
            return super.toString();
        return "ImageData { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + countselectimage + " }";
    }
}
