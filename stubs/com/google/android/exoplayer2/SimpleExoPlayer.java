// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: it keeps its media items and
// play state and reports ready once prepared, without decoding anything. Only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<Player.Listener> listeners = new ArrayList<>();
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF, playbackState = STATE_IDLE;

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    /**
     * Empty here; ExoPlayer applies the attributes and, if handleAudioFocus, manages audio focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setMediaItems(List<MediaItem> items, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(items);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void prepare() {
        // READY comes on the next main-thread turn without loading anything; ExoPlayer waits until
        // its media has buffered.
        main.post(() -> {
            playbackState = mediaItems.isEmpty() ? STATE_ENDED : STATE_READY;
            for (Player.Listener listener : new ArrayList<>(listeners))
                listener.onPlaybackStateChanged(playbackState);
        });
    }

    public void release() {
        listeners.clear();
        main.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
    }
}
