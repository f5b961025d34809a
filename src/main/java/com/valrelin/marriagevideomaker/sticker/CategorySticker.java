/*
 * Serializable sticker category model whose name and turl start as empty strings and are read
 * through getters.
 */
package com.valrelin.marriagevideomaker.sticker;

import java.io.Serializable;

public class CategorySticker implements Serializable {
    private String name = "";
    private String turl = "";

    public CategorySticker() {
    }

    public String getName() {
        return name;
    }

    public String getTurl() {
        return turl;
    }
}
