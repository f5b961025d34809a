/*
 * Serializable description of one video entry: an ID, thumbnail, video and zip URL strings, a
 * length, width, height, and int hide and premium values, each with a plain getter and setter.
 * Unlike VideoData, the length here is a primitive int, so an unset value reads as 0 rather than
 * falling back to a default.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.model;

import java.io.Serializable;

public class VideoDetails implements Serializable {
    /**
     * These fields have no access modifier, so other classes in this model package can read and
     * write them directly, bypassing the setters.
     */
    String VideoID;
    String ThumbURLs;
    String VideoURLs;
    String ZipURLs ;
    int VideoSecond ;
    int Width;
    int Height;
    int Hide;
    int Premium;


    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public String getThumbURLs() {
        return ThumbURLs;
    }

    public void setThumbURLs(String thumbURLs) {
        ThumbURLs = thumbURLs;
    }

    public String getVideoURLs() {
        return VideoURLs;
    }

    public void setVideoURLs(String videoURLs) {
        VideoURLs = videoURLs;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int videoSecond) {
        VideoSecond = videoSecond;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getHide() {
        return Hide;
    }

    public void setHide(int hide) {
        Hide = hide;
    }

    public void setPremium(int Premium) {
        this.Premium = Premium;
    }

    public int getPremium() {
        return Premium;
    }
}
