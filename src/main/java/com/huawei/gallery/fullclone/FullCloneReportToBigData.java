/*
 * Builds a short brace-wrapped text message for each full-clone reporting event and passes it with
 * the event id to ReportToBigDataUtils. The overloads default missing amount and error values to
 * 0. The main method picks a message layout per id, delegating result, SD and data-sync-show ids
 * to a helper. Show events for network and login report an empty message. Ids outside the known
 * set are not reported.
 */
package com.huawei.gallery.fullclone;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;

/**
 * Data reporting class
 */
public class FullCloneReportToBigData {
    private static final String TAG =
            LogTags.getGalleryFullCloneTag(FullCloneReportToBigData.class.getSimpleName());

    public static final int FULL_CLONE_PERCENT_ID = 500;
    public static final int FULL_CLONE_RESULT_ID = 501;
    public static final int FULL_CLONE_SD_ID = 502;
    public static final int FULL_CLONE_DATA_SYNC_SHOW_ID = 507;
    public static final int FULL_CLONE_DATA_SYNC_ACTION_ID = 508;
    public static final int FULL_CLONE_FAILURE_BY_EXCEPTION = 100;
    public static final int FULL_CLONE_FAILURE_BY_DIFFERENT_ACCOUNT = 101;
    public static final int FULL_CLONE_FAILURE_BY_NO_DATABASE = 102;
    public static final int FULL_CLONE_NETWORK_SHOW_ID = 503;
    public static final int FULL_CLONE_NETWORK_ACTION_ID = 504;
    public static final int FULL_CLONE_HW_LOGIN_SHOW_ID = 505;
    public static final int FULL_CLONE_HW_LOGIN_ACTION_ID = 506;
    public static final String BIG_DATA_MSG_PREFIX = "{";
    public static final String BIG_DATA_MSG_SUFFIX = "}";

    private FullCloneReportToBigData() {
    }

    /**
     * Reports with amount 0 and error type 0.
     */
    public static void reportFullClone(int id) {
        reportFullClone(id, 0);
    }

    /**
     * Report the full clone action by id.
     *
     * @param id     Event Id.
     * @param amount Amount.
     */
    public static void reportFullClone(int id, int amount) {
        // Error type defaults to 0, which for the percent event means a percentage of 0.
        reportFullClone(id, amount, 0);
    }

    /**
     * Report the full clone action by id.
     *
     * @param id
     *         Event Id.
     * @param amount
     *         Amount.
     * @param errorType
     *         Error Type when occurred.
     */
    public static void reportFullClone(int id, int amount, int errorType) {
        // Stays empty for events that carry no details; those are still reported with msg "".
        String msg = "";
        switch (id) {
            case FULL_CLONE_PERCENT_ID:
                // Here amount is sent as the time and the third argument as the percentage, e.g.
                // (500, 12, 80) gives "{Time:12,Pect:80}".
                msg = BIG_DATA_MSG_PREFIX + "Time:" + amount + ",Pect:" + errorType;
                break;
            case FULL_CLONE_RESULT_ID:
            case FULL_CLONE_SD_ID:
            case FULL_CLONE_DATA_SYNC_SHOW_ID:
                msg = reportFullCloneResult(id, amount, errorType);
                break;
            // Show events leave msg empty but fall through to the report below.
            case FULL_CLONE_NETWORK_SHOW_ID:
            case FULL_CLONE_HW_LOGIN_SHOW_ID:
                break;
            case FULL_CLONE_NETWORK_ACTION_ID:
                msg = BIG_DATA_MSG_PREFIX + "Network:" + amount;
                break;
            case FULL_CLONE_HW_LOGIN_ACTION_ID:
                msg = BIG_DATA_MSG_PREFIX + "HwLogin:" + amount;
                break;
            case FULL_CLONE_DATA_SYNC_ACTION_ID:
                msg = BIG_DATA_MSG_PREFIX + "DataSync:" + amount;
                break;
            default:
                // Unknown ids return before logging, so nothing is sent.
                return;
        }
        // The closing brace is added only to built messages, so empty messages stay "".
        if (!msg.isEmpty()) {
            msg += BIG_DATA_MSG_SUFFIX;
        }
        GalleryLog.debug(TAG, "id:" + id + " msg:" + msg);

        ReportToBigDataUtils.reportFullClone(id, msg);
    }

    /**
     * Traced: id 501, amount 0, errorType 102 gives "{FullClone:0,Fail:102"; any non-zero amount
     * omits the Fail part. The caller then appends "}".
     */
    private static String reportFullCloneResult(int id, int amount, int errorType) {
        String msg;
        if (id == FULL_CLONE_RESULT_ID) {
            msg = BIG_DATA_MSG_PREFIX + "FullClone:" + amount;
            if (amount == 0) {
                msg += ",Fail:" + errorType;
            }
        } else if (id == FULL_CLONE_SD_ID) {
            // Amount carries the new SD value and errorType the old SD value, e.g. (502, 1, 0)
            // gives "{NewSd:1,OldSd:0".
            msg = BIG_DATA_MSG_PREFIX + "NewSd:" + amount + ",OldSd:" + errorType;
        } else {
            // FULL_CLONE_DATA_SYNC_SHOW_ID.
            msg = "";
        }
        return msg;
    }
}
