// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: it keeps its media items and
// play state and reports ready once prepared, without decoding anything. Only the members this app calls.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        return getCause() instanceof IOException ? (IOException) getCause() : null;
    }
}
