/*
 * Serializable, getter-only description of a frame: integer dimensions, flags and counters, plus
 * id and URL strings. With no setters and no constructor arguments, non-default values can arrive
 * only through deserialization or reflection.
 */
package com.valrelin.marriagevideomaker.photoframe;

import java.io.Serializable;

public class FrameModel implements Serializable {
    private int w;
    private int h;
    private int hide;
    private int premium;
    private int views;
    private int order;

    /**
     * These fields start as empty strings, so a freshly built instance returns empty text rather
     * than null.
     */
    private String id = "";
    private String turl = "";
    private String zurl = "";
    private String size = "";

    public String getTurl() {
        return turl;
    }

    public String getZUrl() {
        return zurl;
    }

    public String getSize() {
        return size;
    }

    public String getId() {
        return id;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getHide() {
        return hide;
    }

    public int getPremium() {
        return premium;
    }

    public int getViews() {
        return views;
    }

    public int getOrder() {
        return order;
    }
}
