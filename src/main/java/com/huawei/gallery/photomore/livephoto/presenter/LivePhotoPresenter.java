package com.huawei.gallery.photomore.livephoto.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.photomore.livephoto.interfaces.ViewCallBack;
import com.huawei.gallery.photomore.livephoto.model.LivePhotoAnalyze;

/**
 * Joins the live photo options card to its model: the model analyses the photo (or reads the
 * stored result) and the card gets the result and the option list on the main thread.
 */
public class LivePhotoPresenter {
    private final ViewCallBack mView;
    private final LivePhotoAnalyze mModel;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LivePhotoPresenter(Context context, ViewCallBack view) {
        mView = view;
        mModel = new LivePhotoAnalyze(context);
    }

    /**
     * Sets the photo to work on; bitmap stands in when the photo has no screen nail.
     */
    public void initData(MediaItem mediaItem, Bitmap bitmap) {
        mModel.initData(mediaItem, bitmap);
    }

    /**
     * Hands the current result and list to the card, keeps it told of their changes, and starts
     * the analysis when the photo has no stored result.
     */
    public void analyzeLivePhoto() {
        mModel.analyzedLivePhoto(info -> runOnMain(() -> mView.analyzedResult(info)));
        mModel.getData((beans, isAnalyzed, isAnalyzing) ->
                runOnMain(() -> mView.loadData(beans, isAnalyzed, isAnalyzing)));
        mModel.queryDatabase();
    }

    /**
     * The user picked the option at this position: the photo plays it from now on.
     */
    public void updateSelected(int selected) {
        mModel.updateSelected(selected);
    }

    public void clear() {
        mMainHandler.removeCallbacksAndMessages(null);
        mModel.clear();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
