// Stand-in for android-gpuimage-plus's CGENativeLibrary (org.wysaid), a GL filter renderer that is
// not rebuilt here: no filter is drawn, so no texture is ever loaded through the callback.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }
}
