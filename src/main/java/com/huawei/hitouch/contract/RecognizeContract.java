/*
 * Defines the two-way contract for a text-detection bubble shown over a viewed photo. The
 * presenter starts, stops and judges detection for a media item and handles user actions. The view
 * shows, hides and sets up the bubble and a close-service dialog.
 */
package com.huawei.hitouch.contract;

import android.app.Activity;
import android.content.res.Configuration;

import com.android.gallery3d.data.MediaItem;

public interface RecognizeContract {
    interface Presenter {
        void jumpToHiTouch();
        void stopRecognize();
        void setView(View view);
        void startRecognize(MediaItem mediaItem);
        void closeHiTouchPopViewSwitch();
        boolean isPopViewCanShow();
        void countCloseNum();
    }

    interface View {
        void showPopView();
        void hidePopView(boolean unregisterListener);
        void initPopView(Activity activity);
        void setPresenter(Presenter presenter);
        void configurationChanged(Configuration newConfig);
        void showCloseServiceDialog();
        void dismissCloseServiceDialog();
        boolean isShowPopView();
    }
}
