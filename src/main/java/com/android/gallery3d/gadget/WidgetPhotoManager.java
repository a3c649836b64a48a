package com.android.gallery3d.gadget;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * State the photo widgets and cards follow: whether the screen is off (no photo changes then) and
 * whether the gallery is locked by the system's app lock (the cards then hide their photos).
 */
public final class WidgetPhotoManager {
    private static final String TAG = LogTags.getAppTag("WidgetPhotoManager");

    /**
     * Secure settings where the system's app lock keeps its switch and its locked packages
     * (separated by ';').
     */
    private static final String APP_LOCK_STATUS = "app_lock_func_status";
    private static final String APP_LOCK_LIST = "app_lock_list";
    private static final String SEPARATOR = ";";

    private static final WidgetPhotoManager INSTANCE = new WidgetPhotoManager();

    private volatile boolean mIsScreenOff;

    private WidgetPhotoManager() {
    }

    public static WidgetPhotoManager getInstance() {
        return INSTANCE;
    }

    public void setScreenOff(boolean isScreenOff) {
        GalleryLog.debug(TAG, "screen off: " + isScreenOff);
        mIsScreenOff = isScreenOff;
    }

    /**
     * True when the app lock is on and the gallery is among the locked apps.
     */
    public static boolean isAppWidgetLock(Context context) {
        if (context == null) {
            return false;
        }
        if (Settings.Secure.getInt(context.getContentResolver(), APP_LOCK_STATUS, 0) != 1) {
            return false;
        }
        String lockList = Settings.Secure.getString(context.getContentResolver(), APP_LOCK_LIST);
        if (TextUtils.isEmpty(lockList)) {
            return false;
        }
        for (String pkg : lockList.split(SEPARATOR)) {
            if (context.getPackageName().equals(pkg.trim())) {
                return true;
            }
        }
        return false;
    }
}
