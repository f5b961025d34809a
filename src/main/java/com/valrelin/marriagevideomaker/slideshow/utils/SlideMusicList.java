/*
 * Keeps one process-wide ordered list of SlideMusic entries that callers add to, read, remove from
 * or replace through the shared instance. getMusicList returns the live list, not a copy, so
 * changes made through it show up everywhere.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import java.util.ArrayList;
import java.util.List;

public class SlideMusicList {

    private static volatile SlideMusicList slidemusiclist;
    private List<SlideMusic> list_music = new ArrayList<>();

    private SlideMusicList(){
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static synchronized SlideMusicList SlideMusicData(){
        if (slidemusiclist == null){
            synchronized (SlideMusicList.class){
                if (slidemusiclist == null){
                    slidemusiclist = new SlideMusicList();
                }
            }
        }
        return slidemusiclist;
    }

    public void SetMusicData(SlideMusic mData){
        list_music.add(mData);
    }

    /**
     * Adds the endtime of entries 0 to targetIndex-1: endtimes 150000 and 90000 with targetIndex 2
     * give 240000, and targetIndex 0 gives 0.
     */
    public long sumEndTimes(int targetIndex) {
        long sum = 0;
        for (int i = 0; i < targetIndex; i++) {
            sum += list_music.get(i).endtime;
        }
        return sum;
    }

    public SlideMusic removeMusicData(int index){
        SlideMusic mdata = null;
        // Returns null without removing anything when the list is empty or index is past the last
        // entry.
        if (list_music.size() != 0 && index <= list_music.size()-1)
            mdata = list_music.remove(index);
        return mdata;
    }

    public int GetMusicListSize(){
        return list_music.size();
    }

    public List<SlideMusic> getMusicList(){
        return list_music;
    }

    public boolean isMusicListEmpty(){
        return list_music.isEmpty();
    }

    public SlideMusic GetMusicData(int position){
      return list_music.get(position);
    }

    public void ClearMusicList(){
        list_music.clear();
    }

    public void replaceMusicList(List<SlideMusic> mList){
        list_music.clear();
        list_music.addAll(mList);
    }


}
