package com.teldevio.home.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley queue of the app, made when the application starts. It is built on HurlStack
 * directly, as Volley.newRequestQueue also names the legacy Apache HTTP client.
 */
public class VolleyUtil {

    private static RequestQueue requestQueue;

    public static void initialize(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
