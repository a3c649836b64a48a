/*
 * Exposes gallery cloud-sync settings and actions to another process through ContentProvider.call,
 * while the insert, delete, update and query methods change nothing and return empty or zero
 * values. A caller picks an action by method name: reading the mobile-data preference with
 * localized dialog strings, setting that preference, starting a cloud album sync, asking how much
 * local space could be freed, or reading whether data sync is open. A sync request registers
 * mCloudSyncCallback, and observers of PROVIDER_URI learn that the sync finished through a change
 * notification on that URI, not through the returned Bundle.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.LocalFileCleaner;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.media.services.PictureColdHotAlgorithmImpl;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.photos.R;

public class GalleryForCloudProvider extends ContentProvider {
    private static final String KEY_CLEAN_FILE_SIZE = "clean_file_size";
    private static final String KEY_IS_DATA_SYNC_OPEN = "is_data_sync_open";
    private static final String KEY_IS_MOBILE_DATA_ON = "is_mobile_data_on";
    private static final String KEY_MOBILE_DATA_SWICH = "mobile_data_swich";
    private static final String KEY_STRING_CANCEL = "string_cancel";
    private static final String KEY_STRING_CLEAN_FILE_DISABLED_SUB = "string_clean_file_disabled_sub";
    private static final String KEY_STRING_CLEAN_FILE_SUB = "string_clean_file_sub";
    private static final String KEY_STRING_CLEAN_FILE_TITLE = "string_clean_file_title";
    private static final String KEY_STRING_MOBILE_DATA = "string_mobile_data";
    private static final String KEY_STRING_MOBILE_DATA_MSG = "string_mobile_data_msg";
    private static final String KEY_STRING_MOBILE_DATA_SUMMARY = "string_mobile_data_summary";
    private static final String KEY_STRING_OK = "string_ok";
    private static final String KEY_STRING_SYNC_ALBUM = "string_sync_album";
    private static final Uri PROVIDER_URI = Uri.parse("content://com.huawei.gallery.provider.GalleryProviderForCloud");
    private static final String METHOD_GET_DATA_STATUS = "getDataStatus";
    private static final String METHOD_GET_FILE_SIZE = "getFileSize";
    private static final String METHOD_GET_GALLERY_DATA = "getGalleryData";
    private static final String METHOD_SET_MOBILE_DATA = "setMobileData";
    private static final String METHOD_SYNC_CLOUD_DATA = "syncCloudData";
    private static final String TAG = "GalleryForCloudProvider";
    /**
     * Set when the download part of a sync finishes so that the later onSyncDone sends no second
     * notification; reset at the start of each sync request and after onSyncDone.
     */
    boolean mIsDownloadSyncDataSuccess = false;
    /**
     * Each sync run produces one change notification: on download success if that comes, otherwise
     * on sync done.
     */
    private final CloudLocalSyncService.CloudSyncCallbacks mCloudSyncCallback = new CloudLocalSyncService.CloudSyncCallbacks() {
        public void onDownloadSyncDataSuccess() {
            GalleryLog.debug(GalleryForCloudProvider.TAG, "cloud files download syn done ...");
            GalleryForCloudProvider.this.mIsDownloadSyncDataSuccess = true;
            GalleryForCloudProvider.this.notifyChangeForCloud();
        }

        public void onSyncDone() {
            GalleryLog.debug(GalleryForCloudProvider.TAG, "cloud files syn done ...");
            if (!GalleryForCloudProvider.this.mIsDownloadSyncDataSuccess) {
                GalleryForCloudProvider.this.notifyChangeForCloud();
            }
            GalleryForCloudProvider.this.mIsDownloadSyncDataSuccess = false;
        }
    };

    /**
     * Delete, insert, update and query are stubs; only call carries behavior.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return "";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return Uri.parse("");
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * Unknown method names, setMobileData and syncCloudData all return Bundle.EMPTY, so callers
     * must check for keys rather than expect a filled result.
     */
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_GET_GALLERY_DATA.equals(method)) {
            return getBundleForCloud();
        }
        SafeBundle safeBundle;
        if (METHOD_SET_MOBILE_DATA.equals(method)) {
            safeBundle = new SafeBundle(extras);
            // Empty extras leave the cloud state and preference untouched. The key read here is
            // the same string as KEY_MOBILE_DATA_SWICH, and the preference written is what
            // getBundleForCloud reports as is_mobile_data_on.
            if (!safeBundle.isEmpty()) {
                boolean enable = safeBundle.getBoolean("mobile_data_swich");
                CloudStateUtils.updateCloudState(getContext(), enable);
                SharePreferenceUtils.putBoolean(getContext(), "key-mobile-data-sync", enable);
                CloudAlbumSdkHelper.initCloudAlbumSdk();
            }
            return Bundle.EMPTY;
        } else if (METHOD_SYNC_CLOUD_DATA.equals(method)) {
            GalleryLog.debug(TAG, "begin sync cloud files ... ");
            this.mIsDownloadSyncDataSuccess = false;
            // If a sync is already running and its download has finished, observers are notified
            // at once without registering the callback or starting another sync.
            if (CloudLocalSyncService.isCloudSyncWorking() && CloudLocalSyncService.isCloudDownloadSyncDone()) {
                getContext().getContentResolver().notifyChange(PROVIDER_URI, null);
                return Bundle.EMPTY;
            }
            CloudLocalSyncService.registerCloudSyncCallback(this.mCloudSyncCallback);
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(16);
            return Bundle.EMPTY;
        } else if (METHOD_GET_FILE_SIZE.equals(method)) {
            // Hot values are refreshed before evaluating which pictures could be cleaned; an
            // absent evaluation gives a bundle with no clean_file_size key.
            PictureColdHotAlgorithmImpl.updatePictureHotValue(getContext());
            LocalFileCleaner.CleanFileInfo needCleanFileInfo = LocalFileCleaner.evaluateNeedCleanPictures(getContext()).orElse(null);
            if (needCleanFileInfo == null) {
                return Bundle.EMPTY;
            }
            long syncCloudFileSize = needCleanFileInfo.getCleanFileSize();
            GalleryLog.debug(TAG, "get sync cloud files size " + syncCloudFileSize);
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_CLEAN_FILE_SIZE, syncCloudFileSize);
            return bundle;
        } else if (!METHOD_GET_DATA_STATUS.equals(method)) {
            return Bundle.EMPTY;
        } else {
            boolean isDataSyncOpen = PhotoShareUtils.isDataSyncOpen();
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_IS_DATA_SYNC_OPEN, isDataSyncOpen);
            return bundle;
        }
    }

    private String getStringById(int id) {
        return getContext().getResources().getString(id);
    }

    /**
     * Notifies observers of PROVIDER_URI and then drops the sync callback, so each later
     * syncCloudData call must register it again, which it does.
     */
    final void notifyChangeForCloud() {
        getContext().getContentResolver().notifyChange(PROVIDER_URI, null);
        CloudLocalSyncService.unRegisterCloudSyncCallback(this.mCloudSyncCallback);
    }

    /**
     * Builds the values for the mobile-data and free-space dialogs: the stored mobile-data
     * preference, false if it was never set, plus strings resolved from the app's resources.
     */
    private Bundle getBundleForCloud() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_MOBILE_DATA_ON, SharePreferenceUtils.getBoolean(getContext(), "key-mobile-data-sync", false));
        bundle.putString(KEY_STRING_SYNC_ALBUM, getStringById(R.string.auto_sync_album_tip_cloud));
        bundle.putString(KEY_STRING_MOBILE_DATA, getStringById(R.string.mobile_data_sync_dialog_switch));
        bundle.putString(KEY_STRING_MOBILE_DATA_SUMMARY, getStringById(R.string.mobile_data_sync_prefs_message));
        bundle.putString(KEY_STRING_MOBILE_DATA_MSG, getStringById(R.string.mobile_data_sync_dialog_msg));
        bundle.putString(KEY_STRING_OK, getStringById(R.string.ok));
        bundle.putString(KEY_STRING_CANCEL, getStringById(R.string.cancel));
        bundle.putString(KEY_STRING_CLEAN_FILE_TITLE, getStringById(R.string.free_local_space));
        bundle.putString(KEY_STRING_CLEAN_FILE_SUB, getStringById(R.string.free_local_space_coldhot_dialog));
        bundle.putString(KEY_STRING_CLEAN_FILE_DISABLED_SUB, getStringById(R.string.free_local_spcae_disable_by_cloud_stop));
        return bundle;
    }
}
