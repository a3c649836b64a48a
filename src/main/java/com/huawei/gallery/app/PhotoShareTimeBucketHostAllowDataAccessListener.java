/*
 * Handles clicks on the dialog whose listener the download thread passes to the network check.
 * Only the positive button acts: it queues the host's mFileDataList, which the download thread has
 * already filled, and reports the result code to the host's handler as message 12.
 */
package com.huawei.gallery.app;

import android.content.DialogInterface;

import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

class PhotoShareTimeBucketHostAllowDataAccessListener implements DialogInterface.OnClickListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostAllowDataAccessListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // The last argument is true here, while the download thread's own attempt passes
            // false.
            int result = DownLoadContext.getInstance().addDownLoadTask(this.host.mFileDataList, this.host.mMediaSet.getAlbumType(), true);
            // Result codes 114 or 110 show the login-invalid dialog only where the service-token
            // check is supported. The code is still sent to the handler afterwards.
            if (PhotoShareUtils.isServiceTokenInvalidSupport() && (result == 114 || result == 110)) {
                PhotoShareUtils.showLoginInvalidDialog(this.host.getActivity(), R.string.photoshare_download_fail_tips, BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
            }
            this.host.mHandler.sendMessage(this.host.mHandler.obtainMessage(12, result, 0));
        }
    }
}
