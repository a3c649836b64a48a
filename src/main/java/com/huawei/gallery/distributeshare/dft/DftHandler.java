/*
 * Routes messages posted to a background looper to a shared DftUtils. Message 101 stores one
 * record and message 102 uploads and clears the stored records of one event id. Both take their
 * input from the Bundle the message carries.
 */
package com.huawei.gallery.distributeshare.dft;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;

class DftHandler extends Handler {
    private static final String TAG = "DistributedDftUtils";
    /**
     * These ids must equal the constants of the same names in DftUtils, which builds every message
     * this handler receives.
     */
    private static final int MSG_SEND_SINGLE_REPORT = 101;
    private static final int MSG_SEND_ALL_REPORT = 102;

    final DftUtils mDftUtils;

    DftHandler(DftUtils utils, Looper looper) {
        super(looper);
        mDftUtils = utils;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            GalleryLog.error(TAG, " handleMessage failed for null msg");
            return;
        }
        Bundle bundle = message.getData();
        // An empty Bundle holds no EventId, so routing it would read 0 and match no range; it is
        // dropped here with a log instead.
        if (bundle == null || bundle.size() == 0) {
            GalleryLog.error(TAG, "bundle is null.");
            return;
        }
        switch (message.what) {
            case MSG_SEND_SINGLE_REPORT:
                mDftUtils.singleReport(bundle);
                break;
            case MSG_SEND_ALL_REPORT:
                mDftUtils.uploadEvent(bundle);
                break;
            default:
                GalleryLog.error(TAG, " handleMessage wrong message id");
        }
    }
}
