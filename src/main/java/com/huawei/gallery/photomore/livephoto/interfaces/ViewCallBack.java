/*
 * View-side contract that receives analysis results, and the live-photo entry list together with
 * its analysis flags.
 */
package com.huawei.gallery.photomore.livephoto.interfaces;

import com.huawei.gallery.photomore.livephoto.model.bean.AnalyzedInfo;
import com.huawei.gallery.photomore.livephoto.model.bean.LivePhotoBean;

import java.util.List;

public interface ViewCallBack {
    void analyzedResult(AnalyzedInfo analyzedInfo);

    void loadData(List<LivePhotoBean> livePhotoBeans, boolean analyzed, boolean analyzing);
}
