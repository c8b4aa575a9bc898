/*
 * Loads each tile's picture with Picasso from a local file path; fit() waits until the ImageView
 * is measured and scales to that size, and centerCrop fills the tile.
 */
package com.hyphenate.curtainups.imageuploadview;

import android.content.Context;
import android.widget.ImageView;

import com.hyphenate.curtainups.imageuploadview.lib.ImageLoaderInterface;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads ImageUploadView's pictures with Picasso, cropped to the tile.
 */
public class ImageLoaderUtil implements ImageLoaderInterface {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Picasso.get().load(new File(path)).fit().centerCrop().into(imageView);
    }
}
