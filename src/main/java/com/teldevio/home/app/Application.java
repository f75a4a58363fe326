/*
 * Sets up shared services once per process, in order: the image loader, then Volley, then the web
 * API. Each gets the application context, which is not tied to any one activity.
 */
package com.teldevio.home.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.VolleyUtil;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(getApplicationContext());
        VolleyUtil.initialize(getApplicationContext());
        WebAPI.initServerAPI(getApplicationContext());
    }

    /**
     * ImageLoader must be initialized before any display call. Decoded images are kept at up to
     * 800x600 in memory, with only one size per image, and five loader threads run at priority
     * NORM_PRIORITY - 2, which is 3.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(800, 600)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(1024 * 1024 * 2)
                )
                .memoryCacheSize(1024 * 1024 * 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple()).writeDebugLogs()

                .build();
        ImageLoader.getInstance().init(config);
    }
}
