package com.huawei.gallery.app.timebucket.utils;

import com.android.gallery3d.util.GalleryUtils;

/**
 * Layout constants of the timeline shared by the timebucket and timeline views.
 */
public final class Constants {
    /**
     * Top and bottom blank left for the fast scroll bar on TV (home vision) screens, 48 dp.
     */
    public static final int TV_SCROLLBAR_VERTICAL_MARGIN = GalleryUtils.dpToPixel(48);

    private Constants() {
    }
}
