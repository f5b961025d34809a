/*
 * Serializable holder pairing a frame identifier with a string of zip URLs, read and written
 * through plain getters and setters.
 */
package com.valrelin.marriagevideomaker.photoframe;

import java.io.Serializable;

public class FrameDetails implements Serializable {

    /**
     * These fields are package-private, so code in the same package can bypass the setters.
     */
    String FrameID;
    String ZipURLs;

    public String getFrameID() {
        return FrameID;
    }

    public void setFrameID(String frameID) {
        FrameID = frameID;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }
}
