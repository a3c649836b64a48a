/*
 * Shows the shared-photo delete confirmation dialog and passes a confirm click on to the
 * presenter. showDeleteDialog hands the args bundle and the shared click listener to
 * PhotoShareUtils. It keeps the returned change listener, if any, so the click handler can read
 * the dialog's checkbox state. On the positive button, the presenter's doDelete runs, and then the
 * checkbox state is saved to shared preferences.
 */
package com.huawei.gallery.app.action.photosharedelete.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySharePreferenceUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.DialogOnChangeListener;
import com.huawei.gallery.app.action.photosharedelete.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.Optional;

/**
 * PhotoShareDeleteView
 *
 */
public class PhotoShareDeleteView implements Contract.PhotoShareDeleteActionView {
    static final String TAG = LogTags.getAppTag(PhotoShareDeleteView.class.getSimpleName());
    Contract.PhotoShareDeleteFeaturePresenter mPresenter;
    DialogOnChangeListener mOnChangeListener;

    private Activity mActivity;
    /**
     * Only the positive button acts; clicks on other buttons have no effect.
     */
    private DialogInterface.OnClickListener mDeleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                GalleryLog.debug(TAG, "onClick");
                // Defaults to true when no change listener came back with the dialog, so the
                // preference is then saved as checked.
                boolean checkBoxClicked = true;
                if (null != mOnChangeListener) {
                    checkBoxClicked = mOnChangeListener.isChecked();
                }
                if (mPresenter != null) {
                    mPresenter.doDelete();
                }
                // Saved after doDelete, and saved whether or not a presenter is attached.
                GallerySharePreferenceUtils.setDeletedAllDeviceCheckBox(checkBoxClicked);
            }
        }
    };

    public PhotoShareDeleteView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        // Presenters of any other type are ignored, and the previous one, or null, stays in place.
        if (presenter instanceof Contract.PhotoShareDeleteFeaturePresenter) {
            mPresenter = (Contract.PhotoShareDeleteFeaturePresenter) presenter;
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void showDeleteDialog(Bundle args) {
        GalleryLog.debug(TAG, "showDeleteDialog");
        Optional<DialogOnChangeListener> dialog = PhotoShareUtils
                .showDeleteAlertDialog(mActivity, mDeleteClickListener, args);
        // Reset on every call so that a listener from an earlier dialog is never read for a new
        // one.
        if (!dialog.isPresent()) {
            mOnChangeListener = null;
        } else {
            mOnChangeListener = dialog.get();
        }
    }
}
