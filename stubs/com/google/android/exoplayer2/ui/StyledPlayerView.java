// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: it keeps its media items and
// play state and reports ready once prepared, without decoding anything. Only the members this app calls.
// The view holds a surface that the app listens to for taps; the player it shows is kept.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout {
    private final View surface;
    private Player player;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
    }

    public void setUseController(boolean useController) {
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public View getVideoSurfaceView() {
        return surface;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
