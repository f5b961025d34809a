/*
 * Extends the platform VideoView with a paused flag and position polling. start and resume post a
 * runnable to a Handler. While a listener is set and playback is running, the runnable reports
 * getCurrentPosition() and reposts itself every progressListeningDelay milliseconds. pause,
 * stopPlayback, or the runnable finding no listener or no playback remove it and clear the posted
 * flag.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Map;

public class VideoView extends android.widget.VideoView {

    /**
     * True only after pause(); a new source, start, resume or stopPlayback clears it.
     */
    private boolean paused = false;
    /**
     * Keeps repeated start/resume calls from posting parallel polling loops.
     */
    private boolean progressHandlerHasProgressRunnable = false;

    public Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Milliseconds between reports; 30 gives about 33 callbacks per second.
     */
    public int progressListeningDelay = 30;
    public ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public VideoView(Context context) {
        super(context);
        setup();
    }
    
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // A no-argument Handler binds to the constructing thread's looper, so polling and
        // callbacks run on that thread.
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // When playback ends or no listener is set, the loop stops itself. A listener set
                // after that only gets updates after the next start or resume.
                if (progressListener != null && isPlaying()) {
                    progressListener.onProgress(getCurrentPosition());
                    progressHandler.postDelayed(this, progressListeningDelay);
                } else {
                    stopListeningProgress();
                }
            }
        };
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        paused = false;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        paused = false;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        paused = false;
    }

    @Override
    public void start() {
        super.start();
        paused = false;
        startListeningProgress();
    }

    @Override
    public void resume() {
        super.resume();
        paused = false;
        startListeningProgress();
    }
    
    @Override
    public void pause() {
        super.pause();
        paused = true;
        stopListeningProgress();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        paused = false;
        stopListeningProgress();
    }

    private void startListeningProgress() {
        if (! progressHandlerHasProgressRunnable) {
            progressHandler.post(progressRunnable);
            progressHandlerHasProgressRunnable = true;
        }
    }
    /**
     * Removes any pending run, so no report arrives after this returns. It is public so callers
     * can stop reports without pausing.
     */
    public void stopListeningProgress() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandlerHasProgressRunnable = false;
    }

    public void setProgressListeningDelay(int delay) {
        // The new delay applies from the next repost; any run already scheduled keeps its old
        // timing.
        progressListeningDelay = delay;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public boolean isPaused() {
        return paused;
    }
}
