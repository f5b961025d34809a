// Replacement for EasyImage (pl.aprilapps.easyphotopicker): openGallery starts the system's pick-image
// intent; handleActivityResult copies the picked image into the app's cache and hands it on as a
// MediaFile. Only the members this app calls.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EasyImage {
    private static final int PICK_PICTURE_FROM_GALLERY = 34961;
    private final boolean allowMultiple;

    private EasyImage(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, PICK_PICTURE_FROM_GALLERY);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != PICK_PICTURE_FROM_GALLERY)
            return;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        try {
            File copy = new File(activity.getCacheDir(), "EasyImage_" + System.currentTimeMillis() + ".jpg");
            // Only data.getData() is read, so a multi-pick that arrives as ClipData gives one file
            // or an error here, while EasyImage returns every picked file.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(copy)}, MediaSource.GALLERY);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
        }
    }

    public static class Builder {
        private boolean allowMultiple;

        public Builder(Context context) {
        }

        /**
         * This flag and setFolderName are ignored in this stub; EasyImage uses them to copy images
         * into a public gallery folder.
         */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setFolderName(String folderName) {
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(allowMultiple);
        }
    }
}
