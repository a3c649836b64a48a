/*
 * Keeps cloud sync and upload thresholds in static fields and decides whether uploading may go on,
 * based on power. The static initializer loads the first four thresholds from default
 * SharedPreferences, with constants as fallbacks. updateSyncLimitThreshold replaces them from
 * intent extras and writes them back under the same preference keys, so they are reloaded next
 * time. The thumbnail and LCD counts keep their constants. isAllowUploading checks charging and
 * then the battery level, and records a prompt status in CloudSyncState when it refuses.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.phonestatus.PowerStateReceiver;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.MyPrinter;

public class CloudSyncPowerSavingUtils {
    private static final String DEFAULT_AUTO_UPLOAD_MAX_SIZE_LONG = "DefaultAutoDownloadMaxNumLong";
    private static final int LIMIT_ALLOW_LCD_COUNT = 2000;
    private static final int LIMIT_ALLOW_SYNC_COUNT = 500;
    private static final int LIMIT_ALLOW_THUMB_COUNT = 500;
    private static final int LIMIT_SYNC_COUNT = 2000;
    private static final int LIMIT_UPLOAD_COUNT = 500;
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("CloudSyncPowerSavingUtils"));
    private static final MyPrinter LOG_POWER = new MyPrinter(LogTags.getCloudTag("Power"));
    private static final long ONE_GB = 1073741824;
    private static final int UPLOAD_LIMIT_SIZE = 2;
    private static int sLimitSyncCount = LIMIT_SYNC_COUNT;
    private static int sLimitAllowSyncCount = LIMIT_ALLOW_SYNC_COUNT;
    private static int sLimitUploadCount = LIMIT_UPLOAD_COUNT;
    /**
     * The default 2147483648 equals UPLOAD_LIMIT_SIZE × ONE_GB (2 × 1073741824). It is beyond int
     * range, hence long.
     */
    private static long sUploadLimitSize = 2147483648L;
    private static int sLimitAllowThumbCount = LIMIT_ALLOW_THUMB_COUNT;
    private static int sLimitAllowSyncLcdCount = LIMIT_ALLOW_LCD_COUNT;

    static {
        // Runs at class load, so GalleryUtils.getContext() must already be usable before any
        // member here is first touched.
        initThreshold();
    }

    private CloudSyncPowerSavingUtils() {
    }

    public static int getLimitAllowSyncLcdCount() {
        return sLimitAllowSyncLcdCount;
    }

    public static int getLimitAllowSyncThumbCount() {
        return sLimitAllowThumbCount;
    }

    /**
     * Charging always allows uploading. A battery level below 10 stops it with prompt 911, and 20
     * or more allows it. From 10 to 19, it goes on only if CloudSyncState says uploading
     * continues; otherwise it pauses with prompt 904. Example: 15% while not charging, with no
     * continue flag, returns false.
     */
    public static boolean isAllowUploading() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            LOG.e("context =null");
            return false;
        } else if (PowerStateReceiver.isCharging(context)) {
            return true;
        } else {
            int level = PhoneState.getBatteryLevelByService(context);
            if (level < 10) {
                LOG.i("stop upload.");
                CloudSyncState.updateSyncPromptStatus(911);
                return false;
            } else if (level >= 20) {
                return true;
            } else {
                if (CloudSyncState.isUploadContinue()) {
                    return true;
                }
                LOG.i("pause upload.");
                CloudSyncState.updateSyncPromptStatus(904);
                return false;
            }
        }
    }

    private static void initThreshold() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GalleryUtils.getContext());
        sLimitSyncCount = preferences.getInt("limit_sync_count", LIMIT_SYNC_COUNT);
        sLimitAllowSyncCount = preferences.getInt("limit_allow_sync_count", LIMIT_ALLOW_SYNC_COUNT);
        sLimitUploadCount = preferences.getInt("limit_upload_count", LIMIT_UPLOAD_COUNT);
        sUploadLimitSize = preferences.getLong("upload_limit_size", 2147483648L);
    }

    /**
     * Missing extras fall back to the constants, not to the current values, so an intent without a
     * key resets that threshold. The intent keys differ from the preference keys. apply() writes
     * asynchronously, while the static fields change at once.
     */
    public static void updateSyncLimitThreshold(Intent intent) {
        if (intent == null) {
            return;
        }
        SafeIntent intentNotNull = new SafeIntent(intent);
        sLimitSyncCount = intentNotNull.getIntExtra("DefaultAutoDownloadMaxNum", LIMIT_SYNC_COUNT);
        sLimitAllowSyncCount = intentNotNull.getIntExtra("DefaultAutoDownloadMaxNumLimit", LIMIT_ALLOW_SYNC_COUNT);
        sLimitUploadCount = intentNotNull.getIntExtra("DefaultAutoUploadMaxNum", LIMIT_UPLOAD_COUNT);
        sUploadLimitSize = intentNotNull.getLongExtra(DEFAULT_AUTO_UPLOAD_MAX_SIZE_LONG, 2147483648L);
        LOG.i("CloudSyncPowerSavingUtils updateSyncLimitThreshold: " + sLimitSyncCount + ", " + sLimitAllowSyncCount + ", " + sLimitUploadCount + ", " + sUploadLimitSize);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GalleryUtils.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("limit_sync_count", sLimitSyncCount);
        editor.putInt("limit_allow_sync_count", sLimitAllowSyncCount);
        editor.putInt("limit_upload_count", sLimitUploadCount);
        editor.putLong("upload_limit_size", sUploadLimitSize);
        editor.apply();
    }
}
