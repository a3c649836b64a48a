/*
 * Starts the geo service for a caller's context, optionally only while the phone is charging with
 * the screen off, and not at all when GalleryUtils.forbidWithNetwork() is true.
 * startGeoServiceDelay reads the phone state and network rule, then runs a GeoServiceStarter
 * directly on the calling thread. isSyncingMedia queries the merged-media sync URI and reports
 * whether a cursor came back. Here its result feeds just the log message in the forbidden-network
 * branch.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.phonestatus.PhoneState;

public class GeoServiceUtil {

    private static final int DELAY_FOR_START = 1000;
    private static final String SYNC_FLAG = "6";
    private static final String TAG = "GeoServiceUtil";

    // This is Utility class, can't new instance.
    private GeoServiceUtil() {
    }

    public static void startGeoServiceDelay(final Context context,
            final boolean needMeetCondition) { // when "needMeetCondition" is true, the device must be
                                               // charging with the screen off, otherwise the
                                               // service is not started.
        if (context != null) {
            GalleryLog.debug(TAG, "delayStartGeoService from :" + context.toString());
            final boolean isChargeIn = PhoneState.isChargeIn(context);
            final boolean isScreenOff = PhoneState.isScreenOff(context);
            // When needMeetCondition is false, the charge and screen readings above are taken but
            // never block the start.
            if (needMeetCondition && (!isChargeIn || !isScreenOff)) {
                GalleryLog.debug(TAG, "Condition not matchchargeIn:" + isChargeIn + ", ScreenOff:"
                        + isScreenOff);
                return;
            }
            final boolean forbidWithNetwork = GalleryUtils.forbidWithNetwork();
            if (!forbidWithNetwork) {
                // run() is called directly, so GeoService.Companion.startGeoService executes
                // synchronously before this method returns.
                new GeoServiceStarter(context).run();
            } else {
                // isSyncingMedia runs a provider query here solely to build the log text. Its
                // answer does not change the decision not to start.
                GalleryLog.debug(TAG, "condition fail forbidWithNetwork:" + forbidWithNetwork
                        + ", isSyncingMedia:" + isSyncingMedia(context.getContentResolver()));
            }
        } else {
            GalleryLog.debug(TAG, "delayStartGeoService context is null");
        }
    }

    public static boolean isSyncingMedia(final ContentResolver contentResolver) {
        GalleryLog.debug(TAG, "isSyncingMedia :");
        boolean bFind = false;
        if (contentResolver != null) {
            Cursor cursor = null;
            try {
                // The URI is SYNC_URI with SYNC_FLAG appended as a path segment. Any non-null
                // cursor, even one with zero rows, makes the result true. A null resolver or a
                // null cursor gives false.
                cursor = contentResolver.query(
                        MergedMedia.SYNC_URI.buildUpon().appendPath(SYNC_FLAG).build(),
                        null, null, null, null);
                if (cursor != null) {
                    bFind = true;
                }
            } finally {
                // The finally block closes the cursor even when query throws. The exception still
                // propagates to the caller.
                Utils.closeSilently(cursor);
            }
        }
        return bFind;
    }

    /**
     * Wraps the start call as a Runnable bound to one context. The context must not be null for
     * the service to start.
     */
    private static class GeoServiceStarter implements Runnable {
        private Context mContext;

        GeoServiceStarter(final Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            if (mContext == null) {
                GalleryLog.error(TAG, "context is null, or isSyncingMedia, can't start service.");
                return;
            }

            GeoService.Companion.startGeoService(mContext);

        }
    }
}
