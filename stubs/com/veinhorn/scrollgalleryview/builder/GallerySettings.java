// Stand-in for the ScrollGalleryView library's gallery settings and their builder.
package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

/** Thumbnail size (dp) and pinch zoom for a ScrollGalleryView; set by chained calls, then build(). */
public class GallerySettings {
    private int thumbnailSize;
    private boolean zoomEnabled;

    /** Pages are plain views in the stand-in, so the fragment manager is not needed. */
    public static GallerySettings from(FragmentManager fragmentManager) {
        return new GallerySettings();
    }

    public GallerySettings thumbnailSize(int sizeDp) {
        thumbnailSize = sizeDp;
        return this;
    }

    public GallerySettings enableZoom(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public GallerySettings build() {
        return this;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
}
