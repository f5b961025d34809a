// Stand-in for android-gpuimage-plus's ImageGLSurfaceView (org.wysaid), a GL filter renderer that is
// not rebuilt here: it shows the bitmap as it is, whatever filter config it is given, and hands that
// bitmap back from getImageHandler().getResultBitmap(). Only the members this app calls.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageGLSurfaceView extends ImageView {

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FILL, DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public static class ImageHandler {
        private Bitmap result;

        public Bitmap getResultBitmap() {
            return result;
        }
    }

    private final ImageHandler imageHandler = new ImageHandler();

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        post(callback::surfaceCreated);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageHandler.result = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setFilterWithConfig(String config) {
    }

    public void setDisplayMode(DisplayMode mode) {
        setScaleType(mode == DisplayMode.DISPLAY_ASPECT_FIT ? ScaleType.FIT_CENTER
                : mode == DisplayMode.DISPLAY_ASPECT_FILL ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    public void queueEvent(Runnable event) {
        post(event);
    }

    public ImageHandler getImageHandler() {
        return imageHandler;
    }
}
