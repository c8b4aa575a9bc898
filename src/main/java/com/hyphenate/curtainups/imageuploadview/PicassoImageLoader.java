package com.hyphenate.curtainups.imageuploadview;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The image picker's loader: Picasso with a memory cache of its own, so the picker can empty it.
 */
public class PicassoImageLoader implements ImageLoader {
    private static Context loadedFor;
    private static LruCache cache;
    private static Picasso picasso;

    /** One Picasso for the running app; a new app (or test) gets a new one. */
    private static synchronized Picasso picasso(Context context) {
        Context appContext = context.getApplicationContext();
        if (picasso == null || loadedFor != appContext) {
            if (picasso != null) {
                picasso.shutdown();
            }
            loadedFor = appContext;
            cache = new LruCache(appContext);
            picasso = new Picasso.Builder(appContext).memoryCache(cache).build();
        }
        return picasso;
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        picasso(activity).load(new File(path)).resize(width, height).centerCrop().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
