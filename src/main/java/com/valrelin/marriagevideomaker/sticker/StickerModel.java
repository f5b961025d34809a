/*
 * Wraps one string in a serializable object whose value starts empty and has no setter.
 */
package com.valrelin.marriagevideomaker.sticker;

import java.io.Serializable;

public class StickerModel implements Serializable {
    private String turl;
    public String getTurl() {
        return turl;
    }

    /**
     * Starts at an empty string, not null, so getTurl on a new instance returns non-null.
     */
    public StickerModel() {
        this.turl = "";
    }
}
