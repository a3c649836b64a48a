/*
 * Schedules delayed retries of the classify sync after it fails, through one lazily created shared
 * instance. Each failure code outside three excluded codes raises a counter that picks the wait
 * from a two-entry table, and a successful sync resets the counter through
 * clearClassifySyncRetryCount.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class CloudClassifySyncRetryHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("CloudClassifySyncRetryHelper"));
    /**
     * Waits in milliseconds (150000 is 2.5 minutes, 300000 is 5 minutes), indexed by the retry
     * count minus one, so the table needs at least INVALID_TOKEN_MAX_RETRY_COUNT entries.
     */
    private static final long[] INVALID_TOKEN_RETRY_WAIT_TIMES = {150000L, 300000L};
    private static final int INVALID_TOKEN_MAX_RETRY_COUNT = 2;
    private static CloudClassifySyncRetryHelper sInstance;

    private int mInvalidTokenRetryCount = 0;

    private CloudClassifySyncRetryHelper() {
    }

    public static synchronized CloudClassifySyncRetryHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CloudClassifySyncRetryHelper();
        }
        return sInstance;
    }

    /**
     * handle classify sync sdk error
     */
    public void handleClassifySyncError(int resultCode) {
        // Codes 2010, 2012 and 411 end the flow without a retry and leave the counter unchanged.
        switch (resultCode) {
            case 2010:
            case 2012:
            case 411:
                // no retry
                break;
            default:
                // Example: the first failure sets the count to 1 and waits 150000 ms, the second
                // sets 2 and waits 300000 ms, and the third and later only log until the counter
                // is cleared.
                mInvalidTokenRetryCount++;
                if (mInvalidTokenRetryCount > INVALID_TOKEN_MAX_RETRY_COUNT) {
                    LOG.d("classify sync retry more than 2 times, no retry");
                } else {
                    CloudSyncSdkSyncHelper.startClassifySyncDelay(INVALID_TOKEN_RETRY_WAIT_TIMES[mInvalidTokenRetryCount - 1]);
                }
                break;
        }
    }

    /**
     * clear classify sync retry counts when classify sync succeeded
     */
    public void clearClassifySyncRetryCount() {
        if (mInvalidTokenRetryCount > 0) {
            LOG.d("clear classify sync retry counts");
            mInvalidTokenRetryCount = 0;
        }
    }

}
