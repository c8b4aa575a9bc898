package com.hyphenate.curtainups.imageuploadview.lib;

/**
 * One picked picture: its file path.
 */
public class ImageModel {
    private final String img;

    public ImageModel(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
