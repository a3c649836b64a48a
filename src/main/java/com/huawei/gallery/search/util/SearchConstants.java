/*
 * Reads suggestion item counts from integer resources, choosing the resource by whether the device
 * has a full display. For the portrait count, multi-window mode overrides that choice entirely.
 * Both methods return 0 for a null context.
 */
package com.huawei.gallery.search.util;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;

public class SearchConstants {


    private static final String TAG = LogTags.getAppTag(SearchConstants.class
            .getSimpleName());


    public static int getSuggestionPortraitItemCount(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "getSuggestionPortraitItemCount invalid context.");
            return 0;
        }
        int totalCount = 0;
        // Full-display devices and other devices read different integer resources for the portrait
        // count.
        if (ProductShape.isFullDisplay()) {
            totalCount = context.getResources().getInteger(-2096824315);
        } else {
            totalCount = context.getResources().getInteger(-2096824318);
        }

        // This check comes after the display-shape choice, so in multi-window mode its resource
        // always wins whatever the display.
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            totalCount = context.getResources().getInteger(-2096824317);
        }
        return totalCount;
    }


    public static int getSearchSuggestionItemCount(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "getSuggestionPortraitItemCount invalid context.");
            return 0;
        }
        // Unlike the portrait count, this count has no multi-window override.
        if (ProductShape.isFullDisplay()) {
            return context.getResources().getInteger(-2096824316);
        } else {
            return context.getResources().getInteger(-2096824319);
        }

    }
}
