/*
 * Declares the pull-back view, which shows a confirm dialog and a bubble tip, and the presenter
 * callback the view invokes on confirmation.
 */
package com.huawei.gallery.app.action.pullback.contract;

import android.os.Handler;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface PullbackActionView extends ActionContract.View {
        void showPullbackDialog();

        void showBlockAlbumBubbleTips(Handler handler);

        void hideBlockAlbumBubbleTips();
    }

    interface PullbackFeaturePresenter {
        void doPullback();
    }
}
