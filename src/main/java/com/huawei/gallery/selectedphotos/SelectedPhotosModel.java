/*
 * Data source contract that SelectedPhotos drives: update first, then downloadCover and
 * syncLocalInfo, with getCovers read afterwards and listeners notified of progress.
 */
package com.huawei.gallery.selectedphotos;

import android.content.Context;
import android.graphics.Bitmap;

public interface SelectedPhotosModel {

    int BRAND_HUAWEI = 1;
    int BRAND_HONOR = 2;

    boolean isContentReady();

    String getTitle();

    String getSubtitle();

    Bitmap[] getCovers();

    String[] getPicDownloadUrls();

    String getUrl();

    boolean update(boolean isForce, Context context);

    void syncLocalInfo(Context context);

    void downloadCover();

    void addListener(SelectedPhotosModelListener listener);

    void removeListener(SelectedPhotosModelListener listener);
}
