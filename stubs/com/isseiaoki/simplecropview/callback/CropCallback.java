// Replacement for SimpleCropView (com.isseiaoki.simplecropview): see CropImageView.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
