/*
 * Model-side contract delivering analysis results to one listener and entries to another.
 */
package com.huawei.gallery.photomore.livephoto.interfaces;

public interface ModelCallBack {
    void analyzedLivePhoto(AnalyzedResultListener analyzedResultListener);

    void getData(LoadDataListener loadDataListener);
}
