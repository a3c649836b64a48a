package com.huawei.gallery.app;

import android.content.DialogInterface;

import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

/**
 * Handles the data-access confirmation for downloading mFileDataList as built by the download
 * thread.
 */
class PhotoShareTimeBucketHost$2 implements DialogInterface.OnClickListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$2(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Any other button queues nothing.
        if (whichButton == -1) {
            int result = DownLoadContext.getInstance().addDownLoadTask(this.this$0.mFileDataList, this.this$0.mMediaSet.getAlbumType(), true);
            // Codes 114 or 110 also show the login-invalid dialog. Message 12 carries the result
            // regardless.
            if (PhotoShareUtils.isServiceTokenInvalidSupport() && (result == 114 || result == 110)) {
                PhotoShareUtils.showLoginInvalidDialog(this.this$0.getActivity(), R.string.photoshare_download_fail_tips, BrandCustUtils.getStringId(R.string.download_st_error_info), R.string.cancel);
            }
            this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(12, result, 0));
        }
    }
}
