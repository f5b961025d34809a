// Replacement for EasyImage (pl.aprilapps.easyphotopicker): a picked image and its copy in the app's cache.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public class MediaFile {
    private final File file;

    MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
