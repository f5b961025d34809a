// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: it keeps its media items and
// play state and reports ready once prepared, without decoding anything. Only the members this app calls.
package com.google.android.exoplayer2.ui;

public class StyledPlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
