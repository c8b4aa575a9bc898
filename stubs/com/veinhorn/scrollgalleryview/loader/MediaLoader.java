// Stand-in for the ScrollGalleryView library's media loader type: loads one medium into the gallery's views.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one gallery item: the full picture for its page and a small one for the thumbnail strip. */
public interface MediaLoader {
    /** Only images are shown; the stand-in has no video player. */
    boolean isImage();

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);

    /** Called by the loader once the picture is in the view. */
    interface SuccessCallback {
        void onSuccess();
    }
}
