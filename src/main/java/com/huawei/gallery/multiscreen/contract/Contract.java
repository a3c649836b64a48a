/*
 * Groups the multi-screen presenter and view interfaces. The action presenter and view extend the
 * generic action contract, while the feature presenter is a separate play and refresh interface.
 */
package com.huawei.gallery.multiscreen.contract;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface MultiScreenActionPresenter extends ActionContract.Presenter {
    }

    interface MultiScreenFeaturePresenter {
        /**
         * 播放图片接口
         */
        void play();

        void refresh();
    }

    interface MultiScreenActionView extends ActionContract.View {
        void showDeviceListDialog();

        void popPushCheckDialog(boolean isCastedBefore, Runnable yesAction);
    }
}
