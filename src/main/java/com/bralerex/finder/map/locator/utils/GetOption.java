package com.bralerex.finder.map.locator.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GetOption {

    public static ImageLoaderConfiguration getConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context).build();
    }

    /**
     * No memory cache: the home map's info window redraws itself each time its icon has loaded,
     * and a cache hit would call back at once, redrawing without end.
     */
    public static DisplayImageOptions getOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(false).build();
    }
}
