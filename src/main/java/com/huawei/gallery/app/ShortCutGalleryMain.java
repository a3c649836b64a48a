/*
 * GalleryMain subclass that only adds a debug log on creation. It also makes isInMultiWindowMode
 * return false, so any inherited check of that method sees the window as not in multi-window mode.
 */
package com.huawei.gallery.app;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class ShortCutGalleryMain extends GalleryMain {
    private static final String TAG = LogTags.getShortcutTag("ShortCutGalleryMain");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryLog.debug(TAG, "onCreate");
    }

    @Override
    public boolean isInMultiWindowMode() {
        // always report not in multi-window mode
        return false;
    }
}
