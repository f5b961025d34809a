// Replacement for SimpleCropView (com.isseiaoki.simplecropview): see CropImageView.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri uri);

    void onError(Throwable e);
}
