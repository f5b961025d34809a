/*
 * Serializable holder for one video entry: its remote URL, duration, an int premium value, a
 * directory path, a file path and a category. Fields are public, so callers can write them
 * directly or through the paired accessors; Category has no accessor.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.model;

import java.io.Serializable;

public class VideoData implements Serializable {
    public String VideoUrl;
    public Integer duration;
    public int premium;
    public String DirPath;
    public String Category ;
    public String videoPath;


    public void setDirPath(String dirPath) {
        this.DirPath = dirPath;
    }
    public String getDirPath() {
        return this.DirPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoSecond(Integer duration) {
        this.duration = duration;
    }
    public Integer getVideoSecond() {
        // A duration that was never set (null) reads as 10, so this never returns null; passing
        // null to the setter restores that default.
        return this.duration == null? 10 : this.duration;

    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public int getPremium() {
        return premium;
    }

    public void setVideoUrl(String videoUrl) {
        this.VideoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return this.VideoUrl;
    }


}
