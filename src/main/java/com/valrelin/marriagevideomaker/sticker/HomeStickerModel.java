/*
 * Holds one child node of the sticker database tree as filled by ListStickerActivity: the node key
 * as its name plus either the category list (for the "Category" node) or that node's stickers,
 * leaving the other list null.
 */
package com.valrelin.marriagevideomaker.sticker;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeStickerModel implements Serializable {

    private ArrayList<CategorySticker> categoryStickers;
    private String name;
    private ArrayList<StickerModel> stickerModels;

    public ArrayList<StickerModel> getStickerModels() {
        return stickerModels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategorySticker> getCategoryStickers() {
        return categoryStickers;
    }

    public void setStickerModels(ArrayList<StickerModel> stickerModels) {
        this.stickerModels = stickerModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryStickers(ArrayList<CategorySticker> categoryStickers) {
        this.categoryStickers = categoryStickers;
    }
}
