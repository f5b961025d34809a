package com.valrelin.marriagevideomaker.sticker;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeStickerModel implements Serializable {

    private ArrayList<CategorySticker> categoryBackgrounds;
    private String name;
    private ArrayList<StickerModel> backgroundModels;

    public ArrayList<StickerModel> getBackgroundModels() {
        return backgroundModels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategorySticker> getCategoryBackgrounds() {
        return categoryBackgrounds;
    }

    public void setBackgroundModels(ArrayList<StickerModel> backgroundModels) {
        this.backgroundModels = backgroundModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryBackgrounds(ArrayList<CategorySticker> categoryBackgrounds) {
        this.categoryBackgrounds = categoryBackgrounds;
    }
}
