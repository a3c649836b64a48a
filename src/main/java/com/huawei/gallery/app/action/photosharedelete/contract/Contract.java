/*
 * Declares the delete action's contract: the view shows a delete dialog built from a Bundle, and
 * the presenter performs the confirmed delete.
 */
package com.huawei.gallery.app.action.photosharedelete.contract;

import android.os.Bundle;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface PhotoShareDeleteActionView extends ActionContract.View {
        void showDeleteDialog(Bundle args);
    }

    interface PhotoShareDeleteFeaturePresenter {
        void doDelete();
    }
}
