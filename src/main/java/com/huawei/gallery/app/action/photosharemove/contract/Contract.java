/*
 * Declares what the move action's view must show (move choice, progress dialog) and what its
 * presenter must do: move items for a given type.
 */
package com.huawei.gallery.app.action.photosharemove.contract;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface PhotoShareMoveActionView extends ActionContract.View {
        void showMoveDialog();

        void showProgressDialog(String title);

        void dismissProgressDialog();
    }

    interface PhotoShareMoveFeaturePresenter {
        void doMove(int type);
    }
}
