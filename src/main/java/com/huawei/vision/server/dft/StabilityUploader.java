/*
 * Uploads the two stored stability lists, algorithm and policy, each as its own monitoring event
 * when upload is permitted for that event id. upload tries each event on its own and combines the
 * results. doUpload opens the stream, reads the list under the matching key and sets SUBTYPE,
 * REASON and COUNT from each subType:reason:count item. It then sends the event, clears the list
 * and records the upload time. The list is also cleared when the stream cannot be opened or an
 * item is malformed.
 */
package com.huawei.vision.server.dft;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.HwLogExceptionWrapperUtils;
import com.huawei.android.util.IMonitorEx;

/**
 * Gallery Dft stability uploader.
 *
 */
public class StabilityUploader {
    private static final int STABILITY_ALGO = 907015708;
    private static final int STABILITY_POLICY = 907015709;
    private static final String STABILITY_ALGO_KEY = "stability-algo";
    private static final String STABILITY_POLICY_KEY = "stability-policy";

    /**
     * upload stability metrics.
     *
     * @return 0: success, -1: upload not permitted, -2: failed
     */
    public static int upload() {
        // Set once either event is permitted; a skipped event keeps its result at 0, so it cannot
        // make the status fail.
        boolean isReadyUpload = false;

        // upload algo stability metrics
        int ret1 = 0;
        if (DftUtils.permitUpload(DftManager.getContext(), STABILITY_ALGO)) {
            ret1 = doUpload(STABILITY_ALGO);
            isReadyUpload = true;
        }

        // upload policy stability metrics
        int ret2 = 0;
        if (DftUtils.permitUpload(DftManager.getContext(), STABILITY_POLICY)) {
            ret2 = doUpload(STABILITY_POLICY);
            isReadyUpload = true;
        }

        // Example: if algo is permitted and sent but policy is not permitted, ret1 and ret2 are
        // both 0 and the status is 0; if neither is permitted, the status is -1.
        int status = -1;
        if (isReadyUpload) {
            status = (ret1 == 0 && ret2 == 0) ? 0 : -2;
        }

        GalleryLog.d("StabilityUploader", "upload status: " + String.valueOf(status));
        return status;
    }

    private static int doUpload(int event) {
        // Any event other than STABILITY_ALGO maps to the policy key.
        String key = (event == STABILITY_ALGO) ? STABILITY_ALGO_KEY : STABILITY_POLICY_KEY;

        IMonitorEx.EventStreamEx stream = HwLogExceptionWrapperUtils.openEventStream(event);

        // check support DFT stability or not
        if (stream == null) {
            GalleryLog.e("StabilityUploader", "dft stability " + key + "is not support on the device, need updating rom");
            DftUtils.clearLocalData(key);
            return -2;
        }

        // no data and there is support DFT, return success
        String recordStr = DftUtils.readStringValueByKey(DftManager.getContext(), key);
        if (DftManager.canPrintLog()) {
            GalleryLog.d("StabilityUploader", "stabilityString = " + recordStr + " preferenceName = " + key);
        }

        if ("".equals(recordStr)) {
            HwLogExceptionWrapperUtils.closeEventStream(stream);
            return 0;
        }

        String[] recordSplit = recordStr.split(",");
        for (int i = 0; i < recordSplit.length; i++) {
            String[] recordItemSplit = recordSplit[i].split(":");
            // A malformed item closes the stream without sending and discards the whole stored
            // list, including its well-formed items.
            if (recordItemSplit.length <= 2) {
                // recordItem error
                HwLogExceptionWrapperUtils.closeEventStream(stream);
                DftUtils.clearLocalData(key);
                return -2;
            }

            // Each item sets the same three parameter names on the one stream, and parseIntSafely
            // is given -1 as its default.
            HwLogExceptionWrapperUtils.setParam(stream, "SUBTYPE", Utils.parseIntSafely(recordItemSplit[0], -1));
            HwLogExceptionWrapperUtils.setParam(stream, "REASON", recordItemSplit[1]);
            HwLogExceptionWrapperUtils.setParam(stream, "COUNT", Utils.parseIntSafely(recordItemSplit[2], -1));
        }

        HwLogExceptionWrapperUtils.sendAndClose(stream);

        // clear upload data
        DftUtils.clearLocalData(key);
        DftUtils.setLastUploadTime(DftManager.getContext(), event);
        return 0;
    }
}
