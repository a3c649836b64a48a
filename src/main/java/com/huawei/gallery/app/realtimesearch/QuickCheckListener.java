/*
 * Callback that reports whether a quick check found a given keyword.
 */
package com.huawei.gallery.app.realtimesearch;

import com.android.gallery3d.app.GalleryContext;

public interface QuickCheckListener {
    void onQuickCheckResult(GalleryContext galleryContext, String keyWord, boolean isExist);
}
