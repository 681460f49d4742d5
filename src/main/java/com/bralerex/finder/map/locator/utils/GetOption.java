package com.bralerex.finder.map.locator.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GetOption {

    public static ImageLoaderConfiguration getConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context).build();
    }

    /**
     * Icons stay in memory: the home map's info window redraws itself once its icon has loaded,
     * and that redraw then finds the icon at once.
     */
    public static DisplayImageOptions getOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }
}
