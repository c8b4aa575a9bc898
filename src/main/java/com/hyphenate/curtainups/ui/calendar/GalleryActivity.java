/*
 * Shows a swipeable, zoomable gallery of the image sources passed in the "images" extra, with
 * thumbnails of size 100, loading each one through PicassoImageLoader. Tapping an image closes the
 * activity.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.hyphenate.curtainups.R;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {
    private ScrollGalleryView galleryView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        galleryView = findViewById(R.id.scroll_gallery_view);
        // The built view replaces the reference found in the layout, and every later call goes to
        // the built instance.
        galleryView = ScrollGalleryView.from(galleryView).settings(
                GallerySettings.from(getSupportFragmentManager())
                        .thumbnailSize(100)
                        .enableZoom(true)
                        .build())
                .build();
        galleryView.addOnImageClickListener(new ScrollGalleryView.OnImageClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // The intent must carry the "images" list, because the loop dereferences it; media appear
        // in list order.
        for (String image : images) {
            galleryView.addMedia(new PicassoImageLoader(image));
        }
    }
}
