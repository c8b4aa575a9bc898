package com.hyphenate.curtainups.imageuploadview.lib;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a picture file into an ImageUploadView tile (which has its final size).
 */
public interface ImageLoaderInterface {
    void displayImage(Context context, String path, ImageView imageView);
}
