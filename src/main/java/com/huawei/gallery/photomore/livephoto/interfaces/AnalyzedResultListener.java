/*
 * Callback that receives the AnalyzedInfo produced or updated by live-photo analysis.
 */
package com.huawei.gallery.photomore.livephoto.interfaces;

import com.huawei.gallery.photomore.livephoto.model.bean.AnalyzedInfo;

public interface AnalyzedResultListener {
    void onAnalyzedResult(AnalyzedInfo analyzedInfo);
}
