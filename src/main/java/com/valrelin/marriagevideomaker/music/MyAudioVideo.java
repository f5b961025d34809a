/*
 * A plain holder for one item's path, display name and duration.
 */
package com.valrelin.marriagevideomaker.music;

public class MyAudioVideo {
    public String music_path;
    public String display_name;
    public long duration;

    public MyAudioVideo() {
    }
}
