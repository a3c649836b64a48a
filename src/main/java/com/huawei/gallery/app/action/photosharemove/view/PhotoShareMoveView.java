/*
 * Asks the user to confirm moving photo-share items, then shows a non-cancelable progress dialog
 * while the presenter carries out the move. showMoveDialog first checks the network for
 * mSourceType. If there is no connection, it shows a toast and stops; otherwise it opens the alert
 * wired to mDeleteClickListener. Confirming that alert shows the progress dialog (except for
 * source type 22) and calls the presenter's doMove. The presenter is attached via setPresenter and
 * later ends the progress with dismissProgressDialog, which shares mProgressDialog with
 * showProgressDialog.
 */
package com.huawei.gallery.app.action.photosharemove.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.action.photosharemove.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

public class PhotoShareMoveView implements Contract.PhotoShareMoveActionView {
    static final String TAG = LogTags.getAppTag("PhotoShareMoveView");

    private ProgressDialog mProgressDialog;
    Activity mActivity;
    Contract.PhotoShareMoveFeaturePresenter mPresenter;
    /**
     * Passed both to the network check and to doMove; the value 22 also suppresses the moving
     * progress dialog.
     */
    int mSourceType;

    private DialogInterface.OnClickListener mDeleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int button) {
            // Only the positive button acts; any other button leaves the move unstarted.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                GalleryLog.debug(TAG, "onClick mSourceType = " + mSourceType);
                // For source type 22 no progress dialog is created here, so a later
                // dismissProgressDialog finds nothing new to close.
                if (mSourceType != 22) {
                    String progressMsg = mActivity.getString(R.string.photoshare_moving_classify);
                    showProgressDialog(progressMsg);
                }
                // mPresenter stays null until setPresenter receives a
                // PhotoShareMoveFeaturePresenter, so the move is skipped instead of throwing.
                if (null != mPresenter) {
                    mPresenter.doMove(mSourceType);
                }
            }
        }
    };

    public PhotoShareMoveView(Activity activity, int type) {
        mActivity = activity;
        mSourceType = type;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        // Presenters of any other type are ignored, leaving the previous mPresenter unchanged.
        if (presenter instanceof Contract.PhotoShareMoveFeaturePresenter) {
            mPresenter = (Contract.PhotoShareMoveFeaturePresenter) presenter;
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void showMoveDialog() {
        GalleryLog.debug(TAG, "showMoveDialog");
        // When offline, a short toast is shown and the method returns before the alert, so no move
        // can start.
        if (!NetworkUtils.isNetworkConnected(mActivity, mSourceType)) {
            int tip = R.string.photoshare_toast_nonetwork;
            ContextedUtils.showToastQuickly(mActivity, tip, Toast.LENGTH_SHORT);
            return;
        }
        PhotoShareUtils.showDeleteTagFileAlertDialog(mActivity, mDeleteClickListener);
    }

    @Override
    public void showProgressDialog(String msg) {
        GalleryLog.debug(TAG, "showProgressDialog");
        // Each call replaces mProgressDialog, so only the most recently shown dialog can be
        // dismissed later.
        mProgressDialog = new ProgressDialog(mActivity);
        // Not cancelable, so the dialog stays up until dismissProgressDialog is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when no dialog is showing; nulling the field afterwards makes a repeated
        // call a no-op.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            GalleryLog.debug(TAG, "dismissProgressDialog");
        }
    }
}
