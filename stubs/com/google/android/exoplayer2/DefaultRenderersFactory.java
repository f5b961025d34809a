// Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player: only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public @interface ExtensionRendererMode {
    }

    public DefaultRenderersFactory(Context context) {
    }

    // no decoders here, with or without extensions
    public DefaultRenderersFactory setExtensionRendererMode(int mode) {
        return this;
    }
}
