/*
 * Decides whether an interrupted general album sync is retried and after how long, scheduling each
 * retry through CloudAlbumSyncHelper's delayed start. Separate static counters track network
 * errors, invalid lock tokens, upload server errors and service disconnects. Each allows up to
 * three backed-off attempts before giving up. The clear methods and setServiceConnectTime must be
 * called on success or on connect so the counters and the disconnect window start over.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashSet;

public class CloudAlbumSyncRetryHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("CloudAlbumSyncRetryHelper"));

    /**
     * Ten minutes, used while the device is charging.
     */
    private static final long LOCK_TOKEN_RETRY_SYNC_DELAY_TIME = 10 * 60 * 1000;
    /**
     * Three hours that must pass after the first retry of a token batch before a new batch may
     * start.
     */
    private static final long INVALID_TOKEN_RETRY_TIME_GAP = 3 * 60 * 60 * 1000;
    private static final int INVALID_TOKEN_MAX_RETRY_COUNT = 3;
    private static final int NETWORK_MAX_RETRY_COUNT = 3;
    private static final int NETWORK_ERROR_CODES_SIZE = 16;
    private static final HashSet<Integer> NETWORK_ERROR_CODES = new HashSet<>(NETWORK_ERROR_CODES_SIZE);
    /**
     * Counts network errors since the last clear; it keeps growing past the limit until
     * clearNetworkErrorRetryCount runs.
     */
    private static int sNetworkErrorCount = 0;
    /**
     * Waits of 5, 15 and 30 minutes, indexed by retry count minus one; also used for server
     * errors.
     */
    private static final long[] NETWORK_RETRY_WAIT_TIMES = new long[]{ 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000 };
    private static int sServerErrorCount = 0;
    private static int sInvalidTokenRetryCount = 0;
    private static long sInvalidTokenTime = 0;
    /**
     * A disconnect more than 30 minutes after the last connect is treated as fresh and resets the
     * rebind count.
     */
    private static final long SERVICE_DISCONNECT_GAP_TIME = 30 * 60 * 1000;
    private static final long SERVICE_REBIND_MAX_RETRY_COUNT = 3;
    private static final long[] SERVICE_REBIND_WAIT_TIMES = new long[]{ 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000 };
    private static long sServiceConnectTime = 0;
    private static int sServiceDisconnectCount = 0;

    static {
        NETWORK_ERROR_CODES.add(1001);
        NETWORK_ERROR_CODES.add(1003);
        NETWORK_ERROR_CODES.add(1006);
        NETWORK_ERROR_CODES.add(1009);
        NETWORK_ERROR_CODES.add(1012);
    }

    private CloudAlbumSyncRetryHelper() {
    }

    /**
     * Only the listed codes count. Attempts 1 to 3 schedule a sync after 5, 15 and 30 minutes. A
     * fourth returns false, and that check keeps the array index in range.
     */
    public static boolean handleNetworkErrorCode(int errorCode) {
        if (!NETWORK_ERROR_CODES.contains(errorCode)) {
            return false;
        }

        sNetworkErrorCount += 1;
        if (sNetworkErrorCount > NETWORK_MAX_RETRY_COUNT) {
            LOG.e("service rebind more than 3 time, no retry");
            return false;
        }

        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(
                NETWORK_RETRY_WAIT_TIMES[sNetworkErrorCount - 1], 102, true);
        return true;
    }

    public static void clearNetworkErrorRetryCount() {
        sNetworkErrorCount = 0;
    }

    public static boolean handleInValidLockTokenError(int errorCode) {
        if (errorCode != 34) {
            return false;
        }
        // While charging, retries every ten minutes without touching the counters. It uses the
        // delayed start that takes 1004 first, which clearInValidLockTokenRetryCount later
        // cancels.
        if (PhoneState.isChargeIn(GalleryUtils.getContext())) {
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(
                    1004, LOCK_TOKEN_RETRY_SYNC_DELAY_TIME, 18, true);
            return true;
        }

        long now = System.currentTimeMillis();
        if (sInvalidTokenRetryCount == 0) {
            sInvalidTokenTime = now;
        }

        // Example: three failures from t0 each retry after 10 seconds. A fourth at t0 plus one
        // hour gives false, while one at t0 plus three hours starts a new batch with the count set
        // to 1.
        if (sInvalidTokenRetryCount < INVALID_TOKEN_MAX_RETRY_COUNT) {
            LOG.i("restart general sync delay for invalid local token.");
            sInvalidTokenRetryCount += 1;
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(10000L, 18, true);
            return true;
        } else if (now - sInvalidTokenTime >= INVALID_TOKEN_RETRY_TIME_GAP) {
            LOG.i("restart general sync delay for invalid local token over time gap, first: "
                    + sInvalidTokenTime + ", 3rd: " + now);
            sInvalidTokenTime = now;
            sInvalidTokenRetryCount = 1;
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(10000L, 18, true);
            return true;
        }
        return false;
    }

    public static boolean handleUploadFileFailWithServerError() {
        // The error manager's count is cleared on both branches. After the third server error the
        // counter resets to 0, so a later failure starts the sequence again.
        if (CloudSyncErrorManager.getInstance().isUploadFileFailWithServerError()) {
            CloudSyncErrorManager.getInstance().cleanUploadFileFailWithServerErrorCount();
            sServerErrorCount = sServerErrorCount + 1;
            LOG.e("upload file fail with server error " + sServerErrorCount
                    + " time.");
            if (sServerErrorCount > NETWORK_MAX_RETRY_COUNT) {
                sServerErrorCount = 0;
                return false;
            }
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(
                    NETWORK_RETRY_WAIT_TIMES[sServerErrorCount - 1], 103, true);
            return true;
        } else {
            CloudSyncErrorManager.getInstance().cleanUploadFileFailWithServerErrorCount();
            sServerErrorCount = 0;
            return false;
        }
    }

    public static void clearInValidLockTokenRetryCount() {
        sInvalidTokenRetryCount = 0;
        sInvalidTokenTime = 0;
        CloudAlbumSyncHelper.getsInstance().cancelGeneralAlbumSyncDelay(1004);
    }

    public static void handleServiceDisconnect() {
        if (CloudAlbumSdkCallbackUtils.isGeneralCloudSyncComplete()) {
            LOG.i("service disconnect, no rebind by no undo jobs");
            return;
        }

        // sServiceConnectTime stays 0 until setServiceConnectTime runs, so an early disconnect
        // always takes this branch and schedules through the one-argument overload.
        if (System.currentTimeMillis() - sServiceConnectTime > SERVICE_DISCONNECT_GAP_TIME) {
            sServiceDisconnectCount = 0;
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(101);
            return;
        }

        // Quick repeated disconnects wait 5, 15 and then 30 minutes. From the fourth on, nothing
        // is scheduled until a disconnect arrives outside the window.
        sServiceDisconnectCount += 1;
        if (sServiceDisconnectCount > SERVICE_REBIND_MAX_RETRY_COUNT) {
            LOG.e("service rebind more than 3 time, no retry");
            return;
        }

        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(
                SERVICE_REBIND_WAIT_TIMES[sServiceDisconnectCount - 1], 101, true);
    }

    public static void setServiceConnectTime() {
        sServiceConnectTime = System.currentTimeMillis();
    }
}
