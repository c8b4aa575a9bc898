// Stand-in for the ScrollGalleryView library: a ViewPager of images above a strip of thumbnails.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.builder.GallerySettings;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable full-size images with a thumbnail strip below (tap a thumbnail to jump to it). Set up
 * with from(view).settings(...).build(), then addMedia per image.
 */
public class ScrollGalleryView extends LinearLayout {
    /** Called when a full-size image is tapped. */
    public interface OnImageClickListener {
        void onClick();
    }

    private final List<MediaLoader> media = new ArrayList<>();
    private final List<OnImageClickListener> clickListeners = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout thumbnails;
    private GallerySettings settings = new GallerySettings();

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static ScrollGalleryView from(ScrollGalleryView view) {
        return view;
    }

    public ScrollGalleryView settings(GallerySettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * In this stub build only returns the view and pages are plain views, whereas the library
     * builds its pages as fragments through the fragment manager it receives in the gallery
     * settings.
     */
    public ScrollGalleryView build() {
        return this;
    }

    public ScrollGalleryView addOnImageClickListener(OnImageClickListener listener) {
        clickListeners.add(listener);
        return this;
    }

    /** Adds a page and a thumbnail for an image; other media are skipped. */
    public ScrollGalleryView addMedia(MediaLoader loader) {
        // Videos and other non-image media are dropped in this stub, while the library can also
        // show videos.
        if (!loader.isImage()) {
            return this;
        }
        final int position = media.size();
        media.add(loader);
        adapter.notifyDataSetChanged();
        if (settings.getThumbnailSize() > 0) {
            int size = (int) (settings.getThumbnailSize() * getResources().getDisplayMetrics().density);
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setPadding(4, 4, 4, 4);
            thumb.setOnClickListener(v -> pager.setCurrentItem(position));
            thumbnails.addView(thumb, new LayoutParams(size, size));
            loader.loadThumbnail(getContext(), thumb, () -> { });
        }
        return this;
    }

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(v -> {
                for (OnImageClickListener l : clickListeners) {
                    l.onClick();
                }
            });
            if (settings.isZoomEnabled()) {
                enableZoom(image);
            }
            ProgressBar progress = new ProgressBar(getContext());
            page.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            media.get(position).loadMedia(getContext(), image, () -> progress.setVisibility(GONE));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    /** Pinch zoom (1x to 4x) around the fingers; the pager does not swipe while zoomed in. */
    private void enableZoom(final ImageView image) {
        // This stub zooms by pinch only, from 1x to 4x, unlike the library, whose pages are
        // PhotoView images with their own gestures.
        final ScaleGestureDetector detector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        float scale = Math.max(1f, Math.min(image.getScaleX() * d.getScaleFactor(), 4f));
                        image.setPivotX(d.getFocusX());
                        image.setPivotY(d.getFocusY());
                        image.setScaleX(scale);
                        image.setScaleY(scale);
                        return true;
                    }
                });
        image.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            v.getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || v.getScaleX() > 1f);
            return false;
        });
    }
}
