/*
 * Reads the logged-in cloud account's user id and account name from a content provider and caches
 * them in static fields. The first getter call, or any call made while the cache is not yet marked
 * initialized, triggers setLoginStatus to query again. Nothing in this class clears the cache
 * after it is marked initialized, except a later direct call to setLoginStatus.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;

public class LoginAccountUtils {
    private static final String TAG = LogTags.getCloudTag("LoginAccountUtils");

    private static final Uri QUERY_ACCOUNT_INFO_URI =
            Uri.parse("content://com.huawei.android.cg.albumProvider/queryUid");

    /**
     * The provider returns one value per row, in column VALUE_INDEX: the user id in row 0 and the
     * account name in row 1.
     */
    private static final int USER_ID_POSITION = 0;

    private static final int ACCOUNT_NAME_POSITION = 1;

    private static final int VALUE_INDEX = 0;

    private static String sUserId = null;

    private static String sAccountName = null;

    /**
     * Stays false after a query exception or a missing context, so the next getter call queries
     * again.
     */
    private static boolean sIsInitialized = false;

    private LoginAccountUtils() {
    }

    public static String getUserId() {
        // getUserId makes sure the cloud album SDK is bound before reading the account;
        // getAccountName does not.
        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
        }
        if (!sIsInitialized) {
            setLoginStatus();
        }
        return sUserId;
    }

    public static void setLoginStatus() {
        GalleryLog.error(TAG, "setLoginAccount start");
        Context context = GalleryUtils.getContext();
        if (null != context) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(QUERY_ACCOUNT_INFO_URI, null, null, null, null);
                if (null != cursor) {
                    // Each field is overwritten only when its row exists, so a cursor with fewer
                    // rows keeps any value cached earlier.
                    if (cursor.moveToPosition(USER_ID_POSITION)) {
                        sUserId = cursor.getString(VALUE_INDEX);
                    }
                    if (cursor.moveToPosition(ACCOUNT_NAME_POSITION)) {
                        sAccountName = cursor.getString(VALUE_INDEX);
                    }
                    // Only the lengths of the values are logged, never the values themselves.
                    GalleryLog.warning(TAG, "sUserId length=" + (null != sUserId ? sUserId.length() : 0)
                            + ",sAccountName length=" + (null != sAccountName ? sAccountName.length() : 0));
                } else {
                    GalleryLog.error(TAG, "cursor is null or moveToNext false ");
                    // A null cursor clears both cached values.
                    sUserId = null;
                    sAccountName = null;
                }
                // 云空间已登录但未取到用户ID时不标记已初始化，下次调用时重新查询
                if (!(TextUtils.isEmpty(sUserId) && CloudStateUtils.isHiCloudLogin() == 1)) {
                    sIsInitialized = true;
                }
            } catch (SQLiteException exception) {
                GalleryLog.error(TAG, "query loginAccount SQLException");
            } catch (Exception exception) {
                GalleryLog.error(TAG, "query loginAccount Exception");
            } finally {
                Utils.closeSilently(cursor);
            }
        } else {
            GalleryLog.error(TAG, "setLoginAccount Context is null!");
        }
    }

    public static String getAccountName() {
        if (!sIsInitialized) {
            setLoginStatus();
        }
        return sAccountName;
    }
}
