/*
 * Contract for models that download not-yet-local media items and report completion to a listener.
 */
package com.huawei.gallery.app.materialselect.model;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.app.materialselect.downloadmodel.DownloadListener;

import java.util.List;

public interface ISelectModel {
    boolean startDownload(List<MediaItem> list, DownloadListener downloadListener);
}
