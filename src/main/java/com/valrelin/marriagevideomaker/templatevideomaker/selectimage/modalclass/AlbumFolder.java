/*
 * Gallery album model: a name, a checked flag and a list of AlbumFile entries added through
 * addAlbumFile.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass;

import java.util.ArrayList;

// An album (a folder of pictures) of the gallery.
public class AlbumFolder {
    private String name;
    private boolean checked;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, not a copy, so adapters holding it see later additions.
     */
    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
