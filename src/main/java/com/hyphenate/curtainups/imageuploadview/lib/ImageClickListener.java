package com.hyphenate.curtainups.imageuploadview.lib;

import java.util.ArrayList;

/**
 * Taps on an ImageUploadView: the add tile, a picture, a picture's delete mark.
 */
public interface ImageClickListener {
    void addImageClickListener();

    void showImageClickListener(ArrayList<ImageModel> imgList, int pos);

    void delImageClickListener(int delPos);
}
