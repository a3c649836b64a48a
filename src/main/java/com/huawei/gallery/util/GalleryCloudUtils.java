/*
 * Throttles two cloud prompts, the space-full dialog and the cloud card tip, through
 * SharedPreferences; it also builds the space-full dialog, mirrors RecyclerView scroll state into
 * a shared flag and sends usage events. Each prompt keeps its own first-seen timestamp, show count
 * and optional long interval. The isValid check gates a show, and the matching update method
 * counts shows; once three are counted, the longer interval applies. The first check for a prompt
 * only records the timestamp and returns false.
 */
package com.huawei.gallery.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.photos.R;

import java.util.Optional;

public class GalleryCloudUtils {
    private static final int CLICK_TYPE_CANCEL = 1;
    private static final int CLICK_TYPE_ENABLE = 2;
    /**
     * Tip types passed to reportCloudEnhanceTip: tens digit 1 is the full-screen tip, 2 the card
     * tip, 3 the space-full dialog; a trailing 0 means shown, 1 cancel or close, 2 enable or
     * upgrade.
     */
    public static final int CLOUD_CARD_TIP_CANCEL = 21;
    public static final int CLOUD_CARD_TIP_ENABLE = 22;
    public static final int CLOUD_FULLSCREEN_TIP = 10;
    public static final int CLOUD_FULLSCREEN_TIP_CANCEL = 11;
    public static final int CLOUD_FULLSCREEN_TIP_ENABLE = 12;
    public static final int CLOUD_SPACE_FULL = 30;
    public static final int CLOUD_SPACE_FULL_CLOSE = 31;
    public static final int CLOUD_SPACE_FULL_UPGRADE = 32;
    public static final int DEFAULT_ITEM_COUNT = -1;
    /**
     * Event ids sent through ReportToBigDataUtils; the click events carry a JSON payload, the
     * others none.
     */
    private static final int EVENT_CLOUD_CARD_CLICK = 405;
    private static final int EVENT_CLOUD_FULLSCREEN_CLICK = 404;
    private static final int EVENT_CLOUD_FULLSCREEN_TIP = 403;
    private static final int EVENT_CLOUD_SPACE_FULL = 406;
    private static final int EVENT_CLOUD_SPACE_FULL_CLICK = 407;
    public static final String KEY_GALLERY_ITEM_COUNT = "key_galley_item_count";
    /**
     * 24 * 60 * 60 * 1000; being a long, it makes the interval product use long arithmetic.
     */
    public static final long ONE_DAY_MS = 86400000;
    public static final String TAG = "GalleryCloudUtils";

    private GalleryCloudUtils() {
    }

    /**
     * True once the interval has passed since the stored timestamp: 7 days while fewer than three
     * shows are counted, then the stored interval or 14 days. With count 3 and no stored interval,
     * 14 * ONE_DAY_MS = 1,209,600,000 ms must pass.
     */
    public static boolean isValidShowCloudDialog(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "isValidShowCloudDialog context is null");
            return false;
        }
        // Zero means no timestamp yet; this file never rewrites it afterwards, so the interval is
        // measured from the first check.
        long currentTimeStamp = SharePreferenceUtils.getLong(context, "key-cloud-space-full-time-stamp", 0);
        if (currentTimeStamp == 0) {
            SharePreferenceUtils.putLong(context, "key-cloud-space-full-time-stamp", System.currentTimeMillis());
            return false;
        }
        int intervals = 7;
        if (SharePreferenceUtils.getInt(context, "gallery_show_time_count", 0) >= 3) {
            intervals = SharePreferenceUtils.getInt(context, "gallery_show_time_interval", 14);
        }
        long intervalMs = ((long) intervals) * ONE_DAY_MS;
        // Math.abs makes a clock set backwards still count elapsed time by its size.
        if (Math.abs(System.currentTimeMillis() - currentTimeStamp) >= intervalMs) {
            return true;
        }
        return false;
    }

    /**
     * Counts up to 3 and then stops, the value that switches isValidShowCloudDialog to the longer
     * interval.
     */
    public static void updateCloudFullShowCount(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "updateCloudFullShowCount context is null");
            return;
        }
        int nowCount = SharePreferenceUtils.getInt(context, "gallery_show_time_count", 0);
        if (nowCount < 3) {
            SharePreferenceUtils.putInt(context, "gallery_show_time_count", nowCount + 1);
        }
    }

    /**
     * Same scheme as the dialog check with separate keys; after three card shows the default long
     * interval is 30 days.
     */
    public static boolean isValidShowCloudCardTip(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "isValidShowCloudCardTip context is null");
            return false;
        }
        long currentTimeStamp = SharePreferenceUtils.getLong(context, "key-cloud-space-use-time-stamp", 0);
        if (currentTimeStamp == 0) {
            SharePreferenceUtils.putLong(context, "key-cloud-space-use-time-stamp", System.currentTimeMillis());
            return false;
        }
        int intervals = 7;
        if (SharePreferenceUtils.getInt(context, "gallery_cloud_card_time_count", 0) >= 3) {
            intervals = SharePreferenceUtils.getInt(context, "gallery_cloud_card_time_interval", 30);
        }
        long intervalMs = ((long) intervals) * ONE_DAY_MS;
        if (Math.abs(System.currentTimeMillis() - currentTimeStamp) >= intervalMs) {
            return true;
        }
        return false;
    }

    public static void updateCloudCardShowCount(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "updateCloudCardShowCount context is null");
            return;
        }
        int nowCount = SharePreferenceUtils.getInt(context, "gallery_cloud_card_time_count", 0);
        if (nowCount < 3) {
            SharePreferenceUtils.putInt(context, "gallery_cloud_card_time_count", nowCount + 1);
        }
    }

    /**
     * The left listener is the negative Close button and the right the positive upgrade button;
     * any null argument yields an empty Optional. The dialog is created but not shown.
     */
    public static Optional<AlertDialog> createInsufficientCloudDialog(Context context, DialogInterface.OnClickListener leftClick, DialogInterface.OnClickListener rightClick) {
        if (context == null || leftClick == null || rightClick == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new AlertDialog.Builder(context).setTitle(context.getString(R.string.gallery_cloud_storage_space_full)).setMessage(context.getString(R.string.gallery_cloud_not_update_by_full)).setNegativeButton(context.getString(R.string.close), leftClick).setPositiveButton(context.getString(R.string.gallery_cloud_space_upgrade), rightClick).create());
    }

    /**
     * Scroll states 0, 1 and 2 are idle, dragging and settling, so the static scroll status is
     * true while the list moves and false once it stops. Each call adds another listener.
     */
    public static void addScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    if (newState == 0) {
                        GalleryMediaSetBase.setScrollStatus(false);
                    } else if (newState == 1 || newState == 2) {
                        GalleryMediaSetBase.setScrollStatus(true);
                    }
                }
            });
        }
    }

    /**
     * Maps a tip type to its event: 10 and 30 send the bare event, and other known types send
     * {"click":1} for cancel or close and {"click":2} for enable or upgrade, e.g. 12 reports event
     * 404 with {"click":2}. Unknown types report nothing.
     */
    public static void reportCloudEnhanceTip(int type) {
        JsonObject obj = new JsonObject();
        switch (type) {
            case 10:
                ReportToBigDataUtils.report(EVENT_CLOUD_FULLSCREEN_TIP);
                return;
            case CLOUD_FULLSCREEN_TIP_CANCEL /* 11 */:
                obj.addProperty("click", (Number) 1);
                ReportToBigDataUtils.report(EVENT_CLOUD_FULLSCREEN_CLICK, obj.toString());
                return;
            case CLOUD_FULLSCREEN_TIP_ENABLE /* 12 */:
                obj.addProperty("click", (Number) 2);
                ReportToBigDataUtils.report(EVENT_CLOUD_FULLSCREEN_CLICK, obj.toString());
                return;
            case CLOUD_CARD_TIP_CANCEL /* 21 */:
                obj.addProperty("click", (Number) 1);
                ReportToBigDataUtils.report(EVENT_CLOUD_CARD_CLICK, obj.toString());
                return;
            case CLOUD_CARD_TIP_ENABLE /* 22 */:
                obj.addProperty("click", (Number) 2);
                ReportToBigDataUtils.report(EVENT_CLOUD_CARD_CLICK, obj.toString());
                return;
            default:
                // Types 30 to 32 are handled in this inner switch, reached from the outer default.
                switch (type) {
                    case CLOUD_SPACE_FULL /* 30 */:
                        ReportToBigDataUtils.report(EVENT_CLOUD_SPACE_FULL);
                        return;
                    case CLOUD_SPACE_FULL_CLOSE /* 31 */:
                        obj.addProperty("click", (Number) 1);
                        ReportToBigDataUtils.report(EVENT_CLOUD_SPACE_FULL_CLICK, obj.toString());
                        return;
                    case CLOUD_SPACE_FULL_UPGRADE /* 32 */:
                        obj.addProperty("click", (Number) 2);
                        ReportToBigDataUtils.report(EVENT_CLOUD_SPACE_FULL_CLICK, obj.toString());
                        return;
                    default:
                        return;
                }
        }
    }
}
