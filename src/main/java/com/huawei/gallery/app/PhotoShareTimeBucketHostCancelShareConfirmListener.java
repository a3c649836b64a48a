/*
 * Confirm listener for cancelling a received shared album. Only the right button acts: it shows a
 * progress dialog, registers the host's cancel callback, then asks the cloud SDK to cancel the
 * album's share. A zero return leaves the callback to report the outcome. Any other code is
 * reported at once as message 10, the same message the callback sends, so the handler sees one
 * kind of result either way.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.ui.PhotoShareAlertDialogFragment;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

class PhotoShareTimeBucketHostCancelShareConfirmListener implements PhotoShareAlertDialogFragment.OnDialogButtonClickListener {
    final Action action;
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostCancelShareConfirmListener(PhotoShareTimeBucketHost host, Action action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public void onDialogLeft() {
    }

    /**
     * The right (positive) button.
     */
    @Override
    public void onDialogRight() {
        this.host.showProgressDialog(this.host.getActivity().getString(this.action.textResID));
        // Registration comes before the request so the callback is already in place when the reply
        // is dispatched.
        CloudCallbackDispatcher.getInstance().registerCancelReceivedShareCallback(this.host.mCancelReceivedShareCallback);
        int resultCode = CloudAlbumSdkHelper.cancelReceivedShare(this.host.mMediaSet.getAlbumInfo().getShareInfo());
        // A nonzero code means the request did not start. The callback is removed so none stays
        // registered, and the code is sent to the handler directly.
        if (resultCode != 0) {
            CloudCallbackDispatcher.getInstance().unregisterCancelReceivedShareCallback();
            // Codes 114 or 110 show the login-invalid dialog, with 0 passed as the title resource,
            // but only where token checking is supported.
            if (PhotoShareUtils.isServiceTokenInvalidSupport() && (resultCode == 114 || resultCode == 110)) {
                PhotoShareUtils.showLoginInvalidDialog(this.host.getActivity(), 0, BrandCustUtils.getStringId(R.string.add_delete_friends_error_info), R.string.cancel);
            }
            this.host.mHandler.sendMessage(this.host.mHandler.obtainMessage(10, resultCode, 0));
        }
    }
}
