// Stand-in for android-gpuimage-plus's CGENativeLibrary (org.wysaid), a GL filter renderer that is
// not rebuilt here: it keeps the callback that would load a filter's textures.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
    }
}
