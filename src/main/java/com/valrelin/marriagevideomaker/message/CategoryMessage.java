/*
 * A serializable category whose name starts as the empty string and is read through getName.
 */
package com.valrelin.marriagevideomaker.message;

import java.io.Serializable;

public class CategoryMessage implements Serializable {
    private String name = "";

    public CategoryMessage() {
    }

    public String getName() {
        return name;
    }
}
