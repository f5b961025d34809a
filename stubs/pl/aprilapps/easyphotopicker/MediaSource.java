// Replacement for EasyImage (pl.aprilapps.easyphotopicker): where a picked image came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY
}
