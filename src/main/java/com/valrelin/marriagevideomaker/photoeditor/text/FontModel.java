package com.valrelin.marriagevideomaker.photoeditor.text;

public class FontModel {
    public String ffile;    // font file name
    public String filePath = "";
    public String name;    // font name to be displayed on screen

    public String getFfile() {
        return ffile;
    }

    public void setFfile(String str) {
        ffile = str;
    }

    public String getName() {
        return name;
    }


    public String getFilePath() {
        return filePath;
    }
}
