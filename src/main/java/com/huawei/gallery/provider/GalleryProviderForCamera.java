/*
 * Serves a camera app with two call methods and one capability query. The call methods forward
 * extras to FastDeleteHelper when a file write is done or has timed out, and query answers a
 * single flag. Insert, update, delete and getType are stubs that return 0 or null. The UriMatcher
 * is filled once in the static block, so query accepts only the supportSecurityCameraLauncherTime
 * path under AUTHORITY.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.ui.FastDeleteHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class GalleryProviderForCamera extends ContentProvider {
    /**
     * Public so callers can use the same method strings that call switches on.
     */
    public static final String CAMERA_WRITE_FILE_DONE = "writeFileDone";
    public static final String CAMERA_WRITE_FILE_OVERTIME = "writeFileOverTime";
    private static final String AUTHORITY = "com.huawei.gallery.provider.GalleryProviderForCamera";
    private static final String TAG = LogTags.getAppTag("GalleryProviderForCamera");
    private static final String SUPPORT_SECURITY_CAMERA_LAUNCHER_TIME =
            "supportSecurityCameraLauncherTime";
    private static final int SECURITY_CAMERA_LAUNCHER_TIME = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, SUPPORT_SECURITY_CAMERA_LAUNCHER_TIME,
                SECURITY_CAMERA_LAUNCHER_TIME);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns FastDeleteHelper's bundle for the two known methods and null for an empty or unknown
     * method name; extras are passed on unchecked.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(method)) {
            GalleryLog.error(TAG, " receive the call, method is null!");
            return null;
        }
        GalleryLog.debug(TAG, "receive the call, method: " + method);
        switch (method) {
            case CAMERA_WRITE_FILE_DONE:
                return FastDeleteHelper.processWriteDone(extras);
            case CAMERA_WRITE_FILE_OVERTIME:
                return FastDeleteHelper.processOverTime(extras);
            default:
                GalleryLog.debug(TAG, "receive the call, unknown method.");
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int uriType = URI_MATCHER.match(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {
                SUPPORT_SECURITY_CAMERA_LAUNCHER_TIME
        });
        switch (uriType) {
            case SECURITY_CAMERA_LAUNCHER_TIME:
                cursor.addRow(new Object[] {
                        true
                });
                return cursor;
            default:
                throw new IllegalArgumentException("UNKOWN_URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
