package com.brirovik.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader setup: the display options for service images, and the one-time
 * ImageLoader start that MainActivity runs.
 */
public class UIL_Image_options {

    // Downloaded images are kept in memory and on disk, so paging back does not fetch them again.
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void init(Context c) {
        // ImageLoader is started only once, so calling this on every activity create is harmless.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(c));
        }
    }
}
