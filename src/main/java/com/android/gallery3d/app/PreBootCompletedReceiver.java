/*
 * Listens for the pre-boot-completed broadcast and responds by running one query against the cloud
 * album version content URI. The returned rows are never read, so the query is run only for its
 * own effect. An SQLException is logged and swallowed, and the cursor is closed afterwards.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;

public class PreBootCompletedReceiver extends BroadcastReceiver {
    private static final String ACTION_PRE_BOOT_COMPLETED = "android.intent.action.PRE_BOOT_COMPLETED";
    private static final String TAG = LogTags.getAppTag("PreBootCompletedReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Bail out early so a malformed delivery is logged instead of failing on a null
        // dereference.
        if (context == null || intent == null) {
            GalleryLog.error(TAG, "context or intent is null !");
            return;
        }
        if (ACTION_PRE_BOOT_COMPLETED.equals(intent.getAction())) {
            checkGalleryDBForOTA(context);
        }
    }

    private void checkGalleryDBForOTA(Context context) {
        GalleryLog.debug(TAG, "called checkGalleryDBForOTA");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalleryCloudAlbumVersion.URI, null, null, null, null);
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "checkGalleryDBForOTA SQLException.");
        } finally {
            // Runs on success, on a caught SQLException and on any other exception, so a cursor
            // that was opened is always released.
            Utils.closeSilently(cursor);
        }
    }
}
