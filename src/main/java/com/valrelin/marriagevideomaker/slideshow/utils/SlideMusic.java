/*
 * Holds one music track's title, file path and timing values.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

public class SlideMusic{

    public String musicpath;
    public String title;
    public long starttime,endtime,duration;

    public SlideMusic(String title,String musicpath, long starttime, long duration) {
        this.title = title;
        this.musicpath = musicpath;
        this.starttime = starttime;
        this.duration = duration;
        // endtime is duration minus starttime: 180000 and 30000 give 150000.
        this.endtime = duration - starttime;
    }
}
