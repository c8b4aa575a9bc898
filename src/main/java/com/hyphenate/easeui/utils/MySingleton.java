package com.hyphenate.easeui.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the whole app: HttpURLConnection network, disk cache in the app's
 * cache folder (what Volley.newRequestQueue builds, without its legacy Apache HTTP branch).
 */
public class MySingleton {
    private static MySingleton instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private MySingleton(Context appContext) {
        this.appContext = appContext;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /** A new application (a restarted app, or a new test) gets a new queue. */
    public static synchronized MySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new MySingleton(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
