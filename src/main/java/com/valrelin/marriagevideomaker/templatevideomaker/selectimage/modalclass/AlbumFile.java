/*
 * Holds one gallery item's path, bucket, MIME type, date, location and size, filled through
 * setters. Of these, only the path is read back here, and the add date decides the order.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass;

// A picture of the gallery; albums list the newest first.
public class AlbumFile implements Comparable<AlbumFile> {
    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;

    public AlbumFile() {
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Compares the other item's date against this one, which reverses the natural order, so
     * sorting puts the newest first: dates 200 and 100 sort as 200, then 100.
     */
    @Override
    public int compareTo(AlbumFile other) {
        return Long.compare(other.addDate, addDate);
    }
}
