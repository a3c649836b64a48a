/*
 * Sends the stored performance rows as one monitoring event when upload is permitted for that
 * event id. upload gates on DftUtils.permitUpload and maps the internal result to a status.
 * uploadInternal opens an event stream, reads the rows kept under the performance key and adds
 * four array values per usable row. It then sends the event, clears the stored rows and records
 * the upload time. The stored rows are also cleared when the stream cannot be opened.
 */
package com.huawei.vision.server.dft;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.HwLogExceptionWrapperUtils;
import com.huawei.android.util.IMonitorEx;

/**
 * Gallery Dft performance record uploader.
 *
 */
public class PerfUploader {
    private static final int PERFORMANCE = 907015706;
    private static final String PREFERENCE_PERFORMANCE_KEY = "performance";
    private static final int MAX_ALGOTYPE_COUNT = 10;

    /**
     * upload DFT performance data.
     *
     * @return 0: success, -1: upload not permitted, -2: failed
     */
    public static int upload() {
        int result;
        // Stays -1 when upload is not permitted; a permitted attempt gives 0 only if
        // uploadInternal returned 0, and -2 otherwise.
        int status = -1;

        if (DftUtils.permitUpload(DftManager.getContext(), PERFORMANCE)) {
            result = uploadInternal();
            status = (result == 0) ? 0 : -2;
        }

        GalleryLog.d("PerfUploader", "upload status: " + String.valueOf(status));
        return status;
    }

    private static int uploadInternal() {
        IMonitorEx.EventStreamEx stream = HwLogExceptionWrapperUtils.openEventStream(PERFORMANCE);

        // check support DFT perf or not
        if (stream == null) {
            GalleryLog.e("PerfUploader", "dft perf is not support on the device, need updating rom");
            DftUtils.clearLocalData(PREFERENCE_PERFORMANCE_KEY);
            return -2;
        }

        // no data and there is support DFT, return success
        String perfStr = DftUtils.readStringValueByKey(DftManager.getContext(), PREFERENCE_PERFORMANCE_KEY);
        // An empty stored string means nothing was recorded, so the stream is closed unsent and no
        // upload time is written.
        if ("".equals(perfStr)) {
            HwLogExceptionWrapperUtils.closeEventStream(stream);
            return 0;
        }

        int[][] perfData = DftUtils.gen2dData(DftManager.getContext(), PREFERENCE_PERFORMANCE_KEY);
        if (perfData == null) {
            HwLogExceptionWrapperUtils.closeEventStream(stream);
            GalleryLog.e("PerfUploader", "perfData format is not valid");
            return -2;
        }
        int uploadAlgoNum = 0;
        for (int i = 0; i < perfData.length && uploadAlgoNum != MAX_ALGOTYPE_COUNT; i++) {
            // Rows with a zero picture count are skipped, which keeps the per-picture divisions
            // below from dividing by zero; the loop stops once ten rows have been added.
            if (perfData[i][1] == 0) {
                continue;
            }
            uploadAlgoNum++;
            HwLogExceptionWrapperUtils.fillArrayParam(stream, "ALGOTYPE", perfData[i][0]);
            HwLogExceptionWrapperUtils.fillArrayParam(stream, "PICNUMBERS", perfData[i][1]);
            // The averages are integer quotients: a row {5, 4, 210, 360} gives ALGOTYPE 5,
            // PICNUMBERS 4, ALGOPERPIC 52 and E2EPERPIC 90.
            HwLogExceptionWrapperUtils.fillArrayParam(stream, "ALGOPERPIC", perfData[i][2] / perfData[i][1]);
            HwLogExceptionWrapperUtils.fillArrayParam(stream, "E2EPERPIC", perfData[i][3] / perfData[i][1]);
        }
        GalleryLog.d("PerfUploader", "uploadAlgoNum = " + uploadAlgoNum);

        HwLogExceptionWrapperUtils.sendAndClose(stream);

        // clear upload data
        DftUtils.clearLocalData(PREFERENCE_PERFORMANCE_KEY);
        DftUtils.setLastUploadTime(DftManager.getContext(), PERFORMANCE);
        return 0;
    }
}
