/*
 * Plays one slideshow music track through a single MediaPlayer, offset by a start time in
 * milliseconds. SetSlideMusic stores the offset and loads the file, and the MusicPrepared flag
 * then gates start, pause, seek and duration calls so that they do nothing on an unloaded player.
 * A completion listener sets MusicCompletion for callers to poll. StopMusic releases the player,
 * and a later SetSlideMusic creates a new one.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.valrelin.marriagevideomaker.R;

import java.io.File;
import java.io.IOException;

public class SlideMusicPlayer {

    private Context ctx;
    private long starttime;
    private MediaPlayer mediaplayer;
    private boolean MusicCompletion = false;
    private boolean MusicPrepared = false;

    public SlideMusicPlayer(Context ctx) {

        this.ctx = ctx;
    }

    /**
     * starttime has to be set before loading, because LoadMediaPlayer seeks to it right after
     * prepare.
     */
    public void SetSlideMusic(SlideMusic mSlideMusic){
        this.starttime = mSlideMusic.starttime;
        LoadMediaPlayer(mSlideMusic.musicpath);
    }

    public void SetMusicCompletion(){

        this.MusicCompletion = true;
    }

    public boolean isMusicCompletion(){
        return MusicCompletion;
    }

    public void PauseMusic(){

        if (mediaplayer !=null && mediaplayer.isPlaying() && MusicPrepared)
            mediaplayer.pause();
    }
    public void StartMusic(){

        if (mediaplayer !=null && !mediaplayer.isPlaying() && MusicPrepared)
            mediaplayer.start();
    }



    /**
     * Clears MusicPrepared before releasing so that later gated calls skip the player; stop on a
     * player in the wrong state throws IllegalStateException, which is caught here.
     */
    public void StopMusic(){
        try {
            if (mediaplayer !=null){
                MusicPrepared = false;
                mediaplayer.stop();
                mediaplayer.release();
                mediaplayer = null;
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }


    /**
     * Returns the full length of the file, not counting from starttime, or -1 before preparation.
     */
    public int getDuration(){

        if (mediaplayer != null && MusicPrepared) {
            return mediaplayer.getDuration();
        }
       return -1;
    }

    private void LoadMediaPlayer(String filepath) {

        // A reused player is stopped and reset back to the idle state, since setDataSource only
        // works there.
        if (mediaplayer ==null)
            mediaplayer = new MediaPlayer();
        else {
            mediaplayer.stop();
            mediaplayer.reset();
            MusicPrepared = false;
        }
        try {
            File file = new File(filepath);
            // If the file is missing, the player stays idle and unprepared, so the gated methods
            // do nothing until another file loads.
            if (!file.exists())
            {
                Toast.makeText(ctx, R.string.choose_other_file,Toast.LENGTH_SHORT).show();
                return;
            }
            MusicCompletion = false;
            mediaplayer.setDataSource(filepath);
            // prepare blocks until the player is ready, so the flag is set directly; the listener
            // is registered afterwards as a second route to the same flag.
            mediaplayer.prepare();
            SetMusicPrepared();
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                 SetMusicPrepared();
                }
            });
            mediaplayer.seekTo((int) starttime);
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                 SetMusicCompletion();
                }
            });
        }catch (IOException e) {
            // On a load failure the player is released and nulled, so GetCurrentPosition returns
            // -1 and the next load builds a fresh player.
            mediaplayer.release();
            mediaplayer = null;
            e.printStackTrace();
        }
    }

    public void SetMusicPrepared() {
        MusicPrepared = true;
    }

    private void loadResource(int resource) {
        // MediaPlayer.create returns an already prepared player, or null if creation fails.
        mediaplayer = MediaPlayer.create(ctx, resource);
        mediaplayer.seekTo((int) starttime);
    }

    /**
     * position is relative to starttime: with starttime 30000 and position 5000, the player seeks
     * to 35000 ms in the file.
     */
    public void SetSeekPosition(long position) {

        if (mediaplayer!=null && MusicPrepared)
        mediaplayer.seekTo((int) (starttime+position));
    }

    /**
     * Returns the absolute position in the file, including starttime, or -1 when there is no
     * player.
     */
    public int GetCurrentPosition() {

        if (mediaplayer != null){
            return mediaplayer.getCurrentPosition();
        }
        return -1;
    }
}
