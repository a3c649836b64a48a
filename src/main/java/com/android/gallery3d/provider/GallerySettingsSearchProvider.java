/*
 * Answers, through the call method, whether a given settings entry title should be searchable; the
 * standard query and write methods are final and return null or zero, so call is the only path
 * that yields data. call checks the argument and extras, dispatches on the method name, and wraps
 * the boolean from checkResIsSupportToSearch in a Bundle under IS_SUPPORT. That check compares the
 * title with localized string resources and combines photo-share, cloud-switch, user and
 * system-property state.
 */
package com.android.gallery3d.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.SystemPropertiesManager;

public class GallerySettingsSearchProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.gallery3d.provider.GallerySettingsSearchProvider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final String DATA_KEY = "NETWORK_MSG_KEY";
    public static final String DATA_KEY_REF = "data_key_reference";
    public static final String DYNAMIC_SUMMARY_KEY = "dynamic_summary_on";
    public static final String GET_DYNAMIC_SEARCH_DATA_METHOD = "getDynamicSearchData";
    public static final String IS_SUPPORT = "IS_SUPPORT";
    public static final String IS_SUPPORT_TO_SEARCH_METHOD = "checkResIsSupportToSearch";
    private static final String TAG = "GallerySettingsSearchProvider";

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        GalleryLog.debug(TAG, " call method = " + method + " ; arg = " + arg + " ; extras = " + extras);
        // Stays null for every rejected request, so callers get a null Bundle rather than
        // IS_SUPPORT false when arg is empty, extras is null or the method name is unknown.
        Bundle bundle = null;
        if (TextUtils.isEmpty(arg)) {
            GalleryLog.debug(TAG, "arg is empty.");
        } else if (extras == null) {
            GalleryLog.debug(TAG, "bundle extras is null.");
        } else if (IS_SUPPORT_TO_SEARCH_METHOD.equals(method)) {
            boolean isSupport = checkResIsSupportToSearch(arg);
            bundle = new Bundle();
            bundle.putBoolean(IS_SUPPORT, isSupport);
        } else {
            GalleryLog.debug(TAG, "this method is not support. method = " + method);
        }
        return bundle;
    }

    // Decides whether the settings entry with the given title may appear in search results.
    protected boolean checkResIsSupportToSearch(String title) {
        GalleryLog.debug(TAG, "checkResIsSupportToSearch title = " + title);
        boolean isSupportToSearch;
        // Base flag: true only when photo share is supported, the package from
        // getHiDiskPackageName is installed and the current user is the owner; it is computed for
        // every title, even those whose branch ignores it.
        if (PhotoShareUtils.isSupportPhotoShare() && PhotoShareUtils.isAppExist(getContext(), PhotoShareUtils.getHiDiskPackageName()) && GalleryUtils.isOwnerUser()) {
            isSupportToSearch = true;
        } else {
            isSupportToSearch = false;
        }
        // Titles are compared with strings from the current resources, so a match depends on the
        // device language; a null title would throw here, though call already rejects empty
        // arguments.
        if (title.equals(getContext().getResources().getString(R.string.mecloud_gallery_data_sync)) || title.equals(getContext().getResources().getString(R.string.network_dialog_title))) {
            GalleryLog.debug(TAG, "title is network_dialog_title or mecloud_gallery_data_sync. isSupportPhotoShare = " + isSupportToSearch);
            return isSupportToSearch;
        } else if (title.equals(getContext().getResources().getString(R.string.auto_sync_album_tip_cloud)) || title.equals(getContext().getResources().getString(R.string.free_local_space))) {
            boolean isCloudPhotoOn = PhotoShareUtils.isCloudPhotoSwitchOpen();
            GalleryLog.debug(TAG, "title is auto_sync_album_tip or free_local_space. isSupportPhotoShare = " + isSupportToSearch + ", isCloudPhotoOn = " + isCloudPhotoOn);
            // For example, photo share available but the cloud photo switch off gives false for
            // these two titles.
            if (!isSupportToSearch || !isCloudPhotoOn) {
                isSupportToSearch = false;
            }
            return isSupportToSearch;
        } else if (!title.equals(getContext().getResources().getString(R.string.browse_info_display_time_and_location))) {
            return true;
        } else {
            // The display page shows this merged entry only where time and location are not kept
            // apart (DisplayFragment).
            boolean isSupportTimeAndLocation = !SystemPropertiesManager.getInstance().notDisplayTimeAndLocation();
            GalleryLog.debug(TAG, "title is browse_info_display_time_and_location. isSupportTimeAndLocation = " + isSupportTimeAndLocation);
            return isSupportTimeAndLocation;
        }
    }
}
