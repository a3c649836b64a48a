/*
 * Stand-in for the video widget SDK's Glide module (com.huawei.vswidget.image.VideoAppGlideModule):
 * only the image cache directory it defines, the app's cache directory.
 */

package com.huawei.vswidget.image;

import android.content.Context;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;

/**
 * Where video images are cached.
 */
public final class VideoAppGlideModule {
    private VideoAppGlideModule() {
    }

    /**
     * The image cache root, without a trailing separator.
     */
    public static String a() {
        Context context = AppContext.getContext();
        return context == null ? System.getProperty("java.io.tmpdir") : context.getCacheDir().getPath();
    }
}
