// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: only the members this app calls.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
