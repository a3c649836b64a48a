/*
 * Reads and turns on the camera's GPS switch. It prefers a settings store when camera metadata
 * says that store is supported, and otherwise uses the camera preference content provider. The
 * reader falls back to the provider when the settings value is empty. The writer uses only one of
 * the two stores, chosen by the same metadata check.
 */
package com.android.gallery3d.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.MetaDataQueryUtils;

public class QuickCameraConfigUtils {
    private static final String AUTHORITY = "content://com.huawei.camera.preferenceprovider";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("QuickCameraConfigUtils"));
    private static final String GPS_SWITCH = "gps_switch";
    /**
     * Base provider URI. quickQuery appends the column name as a path segment, so the GPS query
     * goes to .../quickcamera/gps_switch, while update writes to this base URI itself.
     */
    private static final Uri CAMERA_URI = Uri.parse(AUTHORITY + "/quickcamera");
    private static final String ON = "on";

    private QuickCameraConfigUtils() {
    }

    /**
     * Returns the named column's value from the first row of the provider result. It returns null
     * when the URI fails the legality check, when the cursor is null or empty, or when the query
     * throws.
     */
    private static String quickQuery(Context context, String columnName) {
        Uri cameraUri = CAMERA_URI.buildUpon().appendPath(columnName).build();
        if (!SafetyVerifyUtils.isProviderUriLegal(cameraUri, context)) {
            LOG.e("quickQuery invalid uri");
            return null;
        }
        Cursor cursor = null;
        String value = null;
        try {
            cursor = context.getContentResolver().query(cameraUri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex(columnName);
                value = cursor.getString(index);
            }
            LOG.d("query result : " + columnName + " is " + value);
        } catch (SQLException e) {
            LOG.w("quickQuery SQLException , columnName is  " + columnName);
        } catch (Exception e) {
            LOG.w("quickQuery Exception: ");
        } finally {
            // Runs on every path, including after a caught exception, so the cursor is closed
            // whenever one was opened.
            Utils.closeSilently(cursor);
        }
        return value;
    }

    private static int update(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        return GalleryDatabaseUtils.update(resolver, CAMERA_URI, values, null, null);
    }

    public static boolean isCameraUseGps(Context context) {
        if (context == null) {
            LOG.d("isCameraUseGPS input args error context is null");
            return false;
        }
        if (MetaDataQueryUtils.queryMetaDataSupportCameraSettings(context)) {
            String value = SettingsUtils.getSettingStringInfoByKey(context, GPS_SWITCH, "");
            // An empty settings value falls through to the provider query rather than counting as
            // off.
            if (!TextUtils.isEmpty(value)) {
                return ON.equals(value);
            }
        }
        // ON.equals is null-safe, so a null from quickQuery gives false.
        return ON.equals(quickQuery(context, GPS_SWITCH));
    }

    /**
     * Only ever writes "on". Returns 0 for a null context, 1 after a settings write, and otherwise
     * the count returned by GalleryDatabaseUtils.update.
     */
    public static int openCameraUseGps(Context context) {
        if (context == null) {
            LOG.d("openCameraUseGPS input args error context is null");
            return 0;
        }
        if (MetaDataQueryUtils.queryMetaDataSupportCameraSettings(context)) {
            SettingsUtils.setSettingsStringInfo(context, GPS_SWITCH, ON);
            return 1;
        }
        ContentValues cValues = new ContentValues();
        cValues.put(GPS_SWITCH, ON);
        return update(context, cValues);
    }
}
