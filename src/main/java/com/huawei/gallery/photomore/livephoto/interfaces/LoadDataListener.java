/*
 * Receives live-photo entries plus flags for finished and running analysis.
 */
package com.huawei.gallery.photomore.livephoto.interfaces;

import com.huawei.gallery.photomore.livephoto.model.bean.LivePhotoBean;

import java.util.List;

public interface LoadDataListener {
    void onLoadData(List<LivePhotoBean> livePhotoBeans, boolean analyzed, boolean analyzing);
}
