/*
 * Describes one music track (id, title, file path, duration) and implements Parcelable so a track
 * can travel inside Intents or Bundles between Android components.
 */
package com.valrelin.marriagevideomaker.slideshow.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicData implements Parcelable {
    public MusicData() {
    }

    private long id;
    private String title;
    private String path;
    private long duration;

    public void SetId(long id) {
        this.id = id;
    }

    public long GetId() {
        return id;
    }

    public String GetTitle() {
        return title;
    }

    public void SetTitle(String n) {
        title = n;
    }

    public long GetMusicDuration() {
        return duration;
    }

    public void SetMusicDuration(long n) {
        duration = n;
    }


    public void SetMusicPath(String path) {
        this.path = path;
    }

    public String GetMusicPath() {
        return path;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them: id, title, path, duration;
     * changing one order without the other mixes up the values.
     */
    protected MusicData(Parcel in) {
        id = in.readLong();
        title = in.readString();
        path = in.readString();
        duration = in.readLong();
    }

    /**
     * Android uses this CREATOR to rebuild MusicData objects and arrays from a Parcel.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
    }

    /**
     * Fills all four fields at once, whereas the no-argument constructor leaves them at null and
     * zero.
     */
    public MusicData(long id, String title, String path, long duration) {
        super();
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }
}
