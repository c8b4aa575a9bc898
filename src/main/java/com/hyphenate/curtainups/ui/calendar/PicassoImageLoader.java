/*
 * Adapts one image URL to ScrollGalleryView's MediaLoader. Both the full image and the thumbnail
 * load through Picasso, and each success is passed on to the gallery's callback.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * One gallery picture loaded from its URL with Picasso.
 */
public class PicassoImageLoader implements MediaLoader {
    private final String url;

    public PicassoImageLoader(String url) {
        this.url = url;
    }

    @Override
    public boolean isImage() {
        // Every item from this loader is a picture.
        return true;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
        Picasso.get().load(url).into(imageView, reportTo(callback));
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
        // fit() sizes the image to the thumbnail view, and centerCrop() fills that view, cropping
        // the overflow.
        Picasso.get().load(url).fit().centerCrop().into(thumbnailView, reportTo(callback));
    }

    private static Callback reportTo(final SuccessCallback callback) {
        return new Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                // On failure the gallery's callback is not called; only the stack trace is
                // printed.
                e.printStackTrace();
            }
        };
    }
}
