/*
 * Carries one image name with its height and width as a serializable value.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.crop;

import java.io.Serializable;

public class ImageCropModel implements Serializable {
    public int height;
    public String img_name;
    public int width;

    /**
     * Argument order is height, name, then width.
     */
    public ImageCropModel(int height, String img_name, int width) {
        this.height = height;
        this.img_name = img_name;
        this.width = width;
    }
}
