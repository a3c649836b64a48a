/*
 * Called when a download ends, with its items, a path map and an error flag.
 */
package com.huawei.gallery.app.materialselect.downloadmodel;

import com.android.gallery3d.data.MediaItem;

import java.util.List;
import java.util.Map;

public interface DownloadListener {
    void onDownloadFinishCallback(List<MediaItem> list, Map<String, String> map, boolean hasError);
}
