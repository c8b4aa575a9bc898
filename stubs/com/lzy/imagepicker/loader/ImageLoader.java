// Stand-in for the ImagePicker library (com.lzy.imagepicker): the image-loading hook the app supplies.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Loads a picture file into a picker cell; the app backs it with its image library. */
public interface ImageLoader {
    /** Shows the image file at path in imageView, decoded at about width x height pixels. */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Frees cached pictures; called when the picker closes. */
    void clearMemoryCache();
}
