/*
 * Holds one template record mapped from a child of the Firebase "Templates" node. Unset strings
 * read as "" and unset ints as 0, so a record with no hide value is shown and one with no order
 * value sorts as 0.
 */
package com.valrelin.marriagevideomaker.templatevideomaker;

import java.io.Serializable;

public class TemplateModel implements Serializable {
    private String id = "", turl = "", zurl = "", vurl = "", size = "";
    private int vsecond, w, h, premium,hide,views,order;

    /**
     * No-argument constructor that Firebase's getValue(TemplateModel.class) needs to create
     * instances.
     */
    public TemplateModel() {
    }

    public String getSize() {
        return size;
    }

    public String getTurl() {
        return turl;
    }

    public String getZurl() {
        return zurl;
    }

    public String getVurl() {
        return vurl;
    }

    public String getId() {
        return id;
    }

    public int getVsecond() {
        return vsecond;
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
