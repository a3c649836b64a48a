package com.huawei.gallery.photoshare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.gallery.app.DialogOnChangeListener;
import com.huawei.gallery.app.PhotoShareAlbumActivity;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryTagInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.photos.R;
import com.huawei.util.GalleryFileUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The shared helpers of the cloud album part: the state of the cloud and home storage (HDC) sync
 * as the gallery keeps it, the SQL conditions on the gallery_media and gallery_album tables that
 * tell synced, cloud and uploading items apart, the folders under ".photoShare" where the cloud
 * pictures live, the change notifications of the shared and people albums, and the dialogs and
 * checks of the cloud album screens.
 *
 * <p>Whether the user is signed in to the cloud and has the cloud album switched on is read from
 * CloudStateUtils, which caches what the cloud album provider and the settings last said. The
 * home storage switch, the shared album switch and the notification keys are kept in the
 * gallery's own preferences.
 */
public class PhotoShareUtils {
    /**
     * Relative bucket ids (GalleryUtils.getBucketId of the folder relative to the storage root) of
     * the albums that the cloud and the album lists treat specially.
     */
    public static final int CAMERA_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId(ConstantUtils.CAMERA_PATH);
    public static final int SCREEN_SHOT_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId("/Pictures/Screenshots");
    public static final int BLUETOOTH_SHARE_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId(ConstantUtils.BLUETOOTH);
    public static final int HUAWEI_SHARE_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId(ConstantUtils.HUAWEI_SHARE);
    public static final int WLAN_DIRECT_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId(ConstantUtils.WLAN_DIRECT);

    /**
     * gallery_media rows that the cloud knows: they carry a cloud unique id.
     */
    public static final String SYNCED_ITEM_CLAUSE = columnValueValid("uniqueId");

    /**
     * gallery_media rows that the cloud or the home storage device knows.
     */
    public static final String ANY_SYNCED_ITEM_CLAUSE = "(" + SYNCED_ITEM_CLAUSE + " OR hdc_unique_id > 0)";

    public static final String HASH_VALID = columnValueValid("hash");

    public static final String ALBUM_ID_VALID_CLAUSE = columnValueValid("albumId");

    /**
     * gallery_media rows that are in a cloud album: synced and with a cloud album id.
     */
    public static final String CLOUD_ITEM_CLAUSE = "(" + SYNCED_ITEM_CLAUSE + " AND " + ALBUM_ID_VALID_CLAUSE + ")";

    /**
     * gallery_media rows that can be shown: a local file, or a cloud row with at least its
     * thumbnail downloaded (thumbType ranks 0 none, 1 thumbnail, 2 LCD image, 3 original).
     */
    public static final String PLACEHOLDER_FILTER = "(local_media_id != -1 OR thumbType >= 1)";

    public static final String PHOTO_DOWNLOADED_THUMB = columnValueValid("localThumbPath");

    public static final String PHOTO_DOWNLOADED_BIG_THUMB = columnValueValid("localBigThumbPath");

    /**
     * gallery_media rows in the camera and screenshot albums, which are always uploaded.
     */
    public static final String DEFAULT_UPLOAD_ALBUM_CLAUSE = "(albumId IN ('default-album-1','default-album-2')"
            + " OR relative_bucket_id IN ('" + CAMERA_RELATIVE_BUCKET_ID + "','" + SCREEN_SHOT_RELATIVE_BUCKET_ID
            + "'))";

    /**
     * gallery_album rows other than the camera and screenshot albums.
     */
    public static final String DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE = "(albumId NOT IN ('default-album-1',"
            + "'default-album-2') AND relativeBucketId NOT IN ('" + CAMERA_RELATIVE_BUCKET_ID + "','"
            + SCREEN_SHOT_RELATIVE_BUCKET_ID + "'))";

    /**
     * gallery_media rows of the albums that are uploaded to the cloud; the camera album always is.
     */
    public static final String INCLUDE_UPLOAD_ALBUM_CLAUSE = includeAlbumsClause("uploadStatus = 1");

    /**
     * gallery_media rows of the albums that are copied to the home storage device; the camera album
     * always is.
     */
    public static final String INCLUDE_HDC_UPLOAD_ALBUM_CLAUSE = includeAlbumsClause("hdcUploadStatus = 1");

    /**
     * gallery_media rows of the uploaded albums that the cloud already has, so their files can go.
     */
    public static final String UPLOAD_CLOUD_EXIST_ALBUM_CLAUSE = "relative_bucket_id IN (SELECT relativeBucketId"
            + " FROM gallery_album WHERE uploadStatus = 1 AND cloud = 1)";

    /**
     * Rows of the home storage file table that are not on the device yet.
     */
    public static final String NOT_COPY_HDC_ITEM_CLAUSE = "unique_id = 0 AND media_type IN (1,3)";

    /**
     * Folder of the downloaded cloud thumbnails, under ".photoShare" of the storage root.
     */
    public static final String PHOTOSHARE_THUMB_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/.photoShare/thumb/thumb";

    private static final String TAG = LogTags.getCloudTag("PhotoShareUtils");
    private static final int STATE_ON = CloudStateUtils.ON_STATE;

    /**
     * isCloudAndHDCStatus: neither sync is on, only the cloud, both, only the home storage device.
     */
    private static final int SYNC_NONE = 0;
    private static final int SYNC_CLOUD = 1;
    private static final int SYNC_CLOUD_AND_HDC = 2;
    private static final int SYNC_HDC = 11;

    /**
     * Bits of the cloud sync strategy state that tell the service token expired (0x200) or became
     * invalid (0x40).
     */
    private static final int SERVICE_TOKEN_BITS = 0x200 | 0x40;

    private static final int CHECK_INVALID = -1;
    private static final int CHECK_VALID = 0;
    private static final int CHECK_DUPLICATE = 1;
    private static final int MAX_SHARE_NAME_LENGTH = 82;
    private static final Pattern INVALID_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|]");

    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_VIDEO = 4;
    private static final int FILE_TYPE_PNG = 5;
    private static final int MEDIA_TYPE_DB_VIDEO = 3;

    private static final int FOLDER_SHARE_ALBUMS = 1;
    private static final int FOLDER_PEOPLE_ALBUMS = 2;
    private static final int CONTENT_SHARE_ALBUM = 1;
    private static final int CONTENT_PEOPLE_ALBUM = 2;
    private static final int CONTENT_ALBUM = 3;

    private static final String KEY_SMART_STORE_SYNC_SWITCH = "SMART_STORE_SYNC_SWITCH_KEY";
    private static final String KEY_SHARE_ALBUM_SYNC = "key-share-album-sync";
    private static final String KEY_NOTIFICATION_INFO_ID = "key-photoshare-notification-ids";
    private static final String HIDISK_PACKAGE = "com.huawei.hidisk";
    private static final String HIDISK_TV_PACKAGE = "com.huawei.hidisk.tv";
    private static final String GALLERY_DETAIL_ACTION = "com.huawei.hicloud.action.GALLERY_DETAIL";
    private static final String SHARE_FILE_PROVIDER = "content://com.huawei.android.internal.app.fileProvider";

    private static final List<CloudSdkListener> CLOUD_SDK_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<PhotoShareMemberChangeListener> RECEIVER_LISTENERS = new CopyOnWriteArrayList<>();
    private static final Object NOTIFICATION_LOCK = new Object();
    private static final Object BULK_LOCK = new Object();

    private static volatile Boolean sSmartStoreSyncSwitch;
    private static volatile int sServiceTokenState = -1;
    private static volatile boolean sIsServiceTokenInvalidSupport;
    private static volatile boolean sIsCloudCopySupport;
    private static volatile boolean sIsCloudVideoPlaySupport;
    private static volatile boolean sIsMemoryOptimizeSupport;
    private static volatile ArrayList<String> sShareItemList = new ArrayList<>();
    private static JobBulk sThumbBulk;
    private static JobBulk sLcdBulk;

    private PhotoShareUtils() {
    }

    /**
     * The listener of the result of a complaint about a shared file; it is called once and then
     * removed.
     */
    public interface CloudSdkListener {
        void reportCallbackResult(boolean success);
    }

    /**
     * The listener of changes of the receivers of the shared albums.
     */
    public interface PhotoShareMemberChangeListener {
        void onChange();
    }

    // ------------------------------------------------------------------ SQL conditions

    /**
     * The condition that a column holds a value: "(col IS NOT NULL AND col != '')".
     */
    public static String columnValueValid(String column) {
        return "(" + column + " IS NOT NULL AND " + column + " != '')";
    }

    private static String includeAlbumsClause(String albumCondition) {
        return "relative_bucket_id IN (SELECT relativeBucketId FROM gallery_album WHERE " + albumCondition
                + " OR relativeBucketId = '" + CAMERA_RELATIVE_BUCKET_ID + "')";
    }

    /**
     * gallery_media rows of the albums that an open sync uploads: the cloud albums while the cloud
     * sync is on, the home storage albums while that sync is on, no row while both are off.
     */
    public static String getIncludeAllUploadAlbumClause() {
        boolean isCloudOpen = isHiCloudLoginAndCloudPhotoSwitchOpen();
        boolean isHdcOpen = isSmartStoreSyncSwitchOpen();
        if (isCloudOpen && isHdcOpen) {
            return "(" + INCLUDE_UPLOAD_ALBUM_CLAUSE + " OR " + INCLUDE_HDC_UPLOAD_ALBUM_CLAUSE + ")";
        }
        if (isCloudOpen) {
            return INCLUDE_UPLOAD_ALBUM_CLAUSE;
        }
        return isHdcOpen ? INCLUDE_HDC_UPLOAD_ALBUM_CLAUSE : "(1 = 0)";
    }

    /**
     * The rows of a classification table to delete when the cloud data is cleared: those whose
     * file is no longer in gallery_media, and for merge_tag the tags without faces left.
     */
    public static String buildClearSelection(String table) {
        if ("merge_tag".equals(table)) {
            return "NOT EXISTS (SELECT 1 FROM merge_face WHERE merge_face.tag_id = merge_tag.tag_id)";
        }
        return "NOT EXISTS (SELECT 1 FROM gallery_media WHERE gallery_media.hash = " + table + ".hash)";
    }

    // ------------------------------------------------------------------ sync state

    public static boolean isHiCloudLogin() {
        return CloudStateUtils.isHiCloudLogin() == STATE_ON;
    }

    public static boolean isCloudPhotoSwitchOpen() {
        return CloudStateUtils.isCloudAlbumOpen() == STATE_ON;
    }

    public static boolean isHiCloudLoginAndCloudPhotoSwitchOpen() {
        return isHiCloudLogin() && isCloudPhotoSwitchOpen();
    }

    public static boolean isCloudNormandyVersion() {
        return CloudStateUtils.isCloudNormandyVersion(false);
    }

    /**
     * The switch of the sync with the home storage device, as the gallery last stored it.
     */
    public static boolean isSmartStoreSyncSwitchOpen() {
        Boolean isOpen = sSmartStoreSyncSwitch;
        if (isOpen == null) {
            isOpen = SharePreferenceUtils.getBoolean(getAppContext(), KEY_SMART_STORE_SYNC_SWITCH, false);
            sSmartStoreSyncSwitch = isOpen;
        }
        return isOpen;
    }

    public static void setSmartStoreSyncSwitch(boolean isOpen) {
        GalleryLog.info(TAG, "setSmartStoreSyncSwitch " + isOpen);
        sSmartStoreSyncSwitch = isOpen;
        SharePreferenceUtils.putBoolean(getAppContext(), KEY_SMART_STORE_SYNC_SWITCH, isOpen);
    }

    /**
     * True while the photos sync with the cloud or with the home storage device.
     */
    public static boolean isDataSyncOpen() {
        return isHiCloudLoginAndCloudPhotoSwitchOpen() || isSmartStoreSyncSwitchOpen();
    }

    /**
     * 0 when no sync is on, 1 the cloud sync only, 11 the home storage sync only, 2 both.
     */
    public static int isCloudAndHDCStatus() {
        boolean isCloudOpen = isHiCloudLoginAndCloudPhotoSwitchOpen();
        boolean isHdcOpen = isSmartStoreSyncSwitchOpen();
        if (isCloudOpen && isHdcOpen) {
            return SYNC_CLOUD_AND_HDC;
        }
        if (isCloudOpen) {
            return SYNC_CLOUD;
        }
        return isHdcOpen ? SYNC_HDC : SYNC_NONE;
    }

    /**
     * True while no general album data was ever synchronized: the version row is missing or holds
     * no latest version.
     */
    public static boolean hasNeverSynchronizedCloudData() {
        Optional<GalleryCloudAlbumVersion> version = GalleryCloudAlbumVersion.query();
        Long latestVersion = version.map(value -> value.getValues()
                .getAsLong(GalleryCloudAlbumVersion.ColumnName.LATEST_VERSION)).orElse(null);
        boolean isNever = latestVersion == null || latestVersion == -1;
        GalleryLog.info(TAG, "hasNeverSynchronizedCloudData " + isNever);
        return isNever;
    }

    /**
     * The switch of the shared albums sync on the album list; on until the user turns it off.
     */
    public static boolean isShareAlbumSyncOpen(Context context) {
        return SharePreferenceUtils.getBoolean(context, KEY_SHARE_ALBUM_SYNC, true);
    }

    public static void updateShareAlbumSyncState(Context context, boolean isOpen) {
        SharePreferenceUtils.putBoolean(context, KEY_SHARE_ALBUM_SYNC, isOpen);
    }

    /**
     * Remembers the sync strategy state the cloud album service last reported; its token bits
     * answer queryServiceTokenState.
     */
    public static void setServiceTokenState(int syncStrategyState) {
        sServiceTokenState = syncStrategyState;
    }

    /**
     * The service token bits (0x200 expired, 0x40 invalid) of the sync strategy state, taken from
     * the last report or else asked of the sync state; 0 while the state is unknown.
     */
    public static int queryServiceTokenState() {
        int state = sServiceTokenState;
        if (state == -1) {
            state = CloudSyncState.getSyncStrategyState();
        }
        return state == -1 ? 0 : state & SERVICE_TOKEN_BITS;
    }

    public static boolean isServiceTokenInvalid() {
        return queryServiceTokenState() != 0;
    }

    public static boolean isServiceTokenInvalidSupport() {
        return sIsServiceTokenInvalidSupport;
    }

    public static void updateServiceTokenInvalidSupport(boolean isSupport) {
        sIsServiceTokenInvalidSupport = isSupport;
    }

    public static void updateCloudCopySupport(boolean isSupport) {
        sIsCloudCopySupport = isSupport;
        GalleryLog.info(TAG, "cloud copy support " + sIsCloudCopySupport);
    }

    public static void updateCloudVideoPlaySupport(boolean isSupport) {
        sIsCloudVideoPlaySupport = isSupport;
    }

    public static boolean isMemoryOptimizeSupport() {
        return sIsMemoryOptimizeSupport;
    }

    public static void updateMemoryOptimizeSupport(boolean isSupport) {
        sIsMemoryOptimizeSupport = isSupport;
    }

    /**
     * A cloud video can play from its address in the cloud when the service supports it.
     */
    public static boolean isSupportCloudVideoPlay(MediaItem item) {
        return sIsCloudVideoPlaySupport && item != null && item.isContainCloud()
                && item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO;
    }

    public static boolean isOnlyCloudVideoItem(MediaItem item) {
        return item != null && item.isOnlyCloudItem() && item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO;
    }

    // ------------------------------------------------------------------ support

    /**
     * The cloud album works where the cloud drive app that runs its service is installed.
     */
    public static boolean isSupportPhotoShare() {
        return isAppExist(getAppContext(), getHiDiskPackageName());
    }

    /**
     * The cloud album is also limited to the owner user of the device.
     */
    public static boolean isSupportPhotoShareFeature(Context context) {
        return context != null && isSupportPhotoShare() && GalleryUtils.isOwnerUser();
    }

    public static boolean isSupportShareAlbum() {
        return isSupportPhotoShare();
    }

    /**
     * Items can be shared to a cloud shared album while the account is signed in with the cloud
     * album and the shared albums sync on.
     */
    public static boolean isSupportShareToCloud() {
        return isSupportShareAlbum() && isHiCloudLoginAndCloudPhotoSwitchOpen()
                && isShareAlbumSyncOpen(getAppContext());
    }

    public static String getHiDiskPackageName() {
        return CommonUtil.getSpecifiedPackageNameByPm(getAppContext(), HIDISK_PACKAGE, HIDISK_TV_PACKAGE);
    }

    public static boolean isAppExist(Context context, String packageName) {
        return context != null && !TextUtils.isEmpty(packageName) && CommonUtil.isAppInstalled(context, packageName);
    }

    public static boolean isIntentNotAvailable(Intent intent, Context context) {
        if (intent == null || context == null) {
            return true;
        }
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Context getAppContext() {
        return GalleryUtils.getContext();
    }

    // ------------------------------------------------------------------ folders

    /**
     * The storage root, without a separator at the end.
     */
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The storage root, with a separator at the end.
     */
    public static String getExternalStorage() {
        return getExternalStorageDir() + File.separator;
    }

    public static String getPhotoSharePath() {
        return getExternalStorage() + ".photoShare";
    }

    public static String getPhotoShareThumbPath() {
        return getPhotoSharePath() + "/thumb/thumb";
    }

    public static String getPhotoShareLcdPath() {
        return getPhotoSharePath() + "/thumb/lcd";
    }

    public static String getPhotoShareDownloadPath() {
        return getPhotoSharePath() + "/download";
    }

    public static String getPhotoShareHeadPicPath() {
        return getPhotoSharePath() + "/headPic";
    }

    public static String getPhotoShareDataBasePath() {
        return getPhotoSharePath() + "/database";
    }

    public static String getPhotoShareNoMediaPath() {
        return getPhotoSharePath() + "/.nomedia";
    }

    /**
     * The copies of the files shared into a cloud shared album from other apps; each is deleted
     * after its upload.
     */
    public static String getPhotoShareInnerSharePath() {
        return getPhotoSharePath() + "/innerShare";
    }

    /**
     * The originals downloaded from the shared albums, one folder per album.
     */
    public static String getPhotoShareLocalPath() {
        return getExternalStorage() + "PhotoShareDownload";
    }

    /**
     * The file that marks a clearing of the cloud data in progress, in the app's own files.
     */
    public static String getCloudDataClearingPath() {
        Context context = getAppContext();
        File dir = context == null ? new File(getPhotoSharePath()) : context.getFilesDir();
        return new File(dir, "cloud_data_clearing").getPath();
    }

    public static boolean isThumbOrLcdFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith(getPhotoShareThumbPath()) || path.startsWith(getPhotoShareLcdPath());
    }

    /**
     * The folder of a file relative to the storage root, such as "/DCIM/Camera".
     */
    public static String getRelativePath(String filePath) {
        return PhotoShareDataUtils.getRelativePath(filePath);
    }

    /**
     * Copies a file that another app shared through its file provider into the inner share folder
     * and returns the copy's path; the uri itself when it can't be read.
     */
    public static String getCacheFilePath(Activity activity, String uriString) {
        if (activity == null || TextUtils.isEmpty(uriString) || !uriString.startsWith(SHARE_FILE_PROVIDER)) {
            return uriString;
        }
        Uri uri = Uri.parse(uriString);
        File dir = new File(getPhotoShareInnerSharePath());
        if (!dir.exists() && !dir.mkdirs()) {
            GalleryLog.error(TAG, "getCacheFilePath can't make the inner share folder");
            return uriString;
        }
        File target = new File(dir, getDisplayName(activity, uri));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return uriString;
            }
            GalleryFileUtils.readDataUtilEndToWrite(in, out, new byte[8192]);
        } catch (IOException | SecurityException e) {
            GalleryLog.error(TAG, "getCacheFilePath copy failed: " + e.getClass().getSimpleName());
            return uriString;
        }
        return target.getPath();
    }

    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "getDisplayName failed: " + e.getClass().getSimpleName());
        } finally {
            Utils.closeSilently(cursor);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // The name may not climb out of the folder.
        return TextUtils.isEmpty(name) ? "shared_" + System.currentTimeMillis() : new File(name).getName();
    }

    // ------------------------------------------------------------------ media

    /**
     * The cloud file type of a gallery_media row or a media store row: 4 for a video, 5 for a PNG
     * image, 1 for every other image.
     */
    public static int convertFileType(ContentValues values) {
        if (values == null) {
            return FILE_TYPE_IMAGE;
        }
        Integer mediaType = values.getAsInteger("media_type");
        String mimeType = values.getAsString("mime_type");
        if ((mediaType != null && mediaType == MEDIA_TYPE_DB_VIDEO)
                || (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("video/"))) {
            return FILE_TYPE_VIDEO;
        }
        if ("image/png".equalsIgnoreCase(mimeType)) {
            return FILE_TYPE_PNG;
        }
        return FILE_TYPE_IMAGE;
    }

    public static int convertFileType(GalleryMedia media) {
        return media == null ? FILE_TYPE_IMAGE : convertFileType(media.getLocalValues());
    }

    /**
     * The shared bulk of a kind, JobBulk.TYPE_THUMB or JobBulk.TYPE_LCD; other kinds get the
     * thumbnail bulk.
     */
    public static JobBulk getBulk(int type) {
        synchronized (BULK_LOCK) {
            if (type == JobBulk.TYPE_LCD) {
                if (sLcdBulk == null) {
                    sLcdBulk = new JobBulk(JobBulk.TYPE_LCD);
                }
                return sLcdBulk;
            }
            if (sThumbBulk == null) {
                sThumbBulk = new JobBulk(JobBulk.TYPE_THUMB);
            }
            return sThumbBulk;
        }
    }

    /**
     * Keeps the file paths to share into a new cloud shared album until the album is created.
     */
    public static void cacheShareItemList(List<String> items) {
        sShareItemList = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public static ArrayList<String> getShareItemList() {
        return new ArrayList<>(sShareItemList);
    }

    // ------------------------------------------------------------------ change notifications

    /**
     * Tells the album lists that shared albums (1) or people albums (2) were added, renamed or
     * removed.
     */
    public static void notifyPhotoShareFolderChanged(int type) {
        switch (type) {
            case FOLDER_SHARE_ALBUMS:
                notifyChange(GalleryShareInfo.URI);
                break;
            case FOLDER_PEOPLE_ALBUMS:
                notifyChange(GalleryFaceAlbum.URI);
                notifyChange(GalleryTagInfo.URI);
                break;
            default:
                GalleryLog.warning(TAG, "notifyPhotoShareFolderChanged unknown type " + type);
                break;
        }
    }

    /**
     * Tells the album pages that the files of a shared album (1), of a people album (2) or of any
     * album of this part (3) changed; id names the album.
     */
    public static void notifyPhotoShareContentChange(int type, String id) {
        GalleryLog.debug(TAG, "notifyPhotoShareContentChange " + type + " " + id);
        switch (type) {
            case CONTENT_SHARE_ALBUM:
                notifyChange(GalleryShareFileInfo.URI);
                break;
            case CONTENT_PEOPLE_ALBUM:
                notifyChange(GalleryFace.URI);
                break;
            case CONTENT_ALBUM:
                notifyChange(GalleryShareFileInfo.URI);
                notifyChange(GalleryFace.URI);
                break;
            default:
                GalleryLog.warning(TAG, "notifyPhotoShareContentChange unknown type " + type);
                break;
        }
    }

    public static void notifyPhotoShareTagContentChanged(String categoryId, String tagId) {
        GalleryLog.debug(TAG, "notifyPhotoShareTagContentChanged " + categoryId + " " + tagId);
        notifyChange(GalleryFace.URI);
        notifyChange(GalleryFaceAlbum.URI);
    }

    /**
     * Tells the download list that the state of the downloads changed.
     */
    public static void updateNotify() {
        notifyChange(GalleryDownloadMedia.URI);
    }

    private static void notifyChange(Uri uri) {
        Context context = getAppContext();
        if (context == null) {
            GalleryLog.error(TAG, "notifyChange without context " + uri);
            return;
        }
        context.getContentResolver().notifyChange(uri, null);
    }

    public static void addListener(CloudSdkListener listener) {
        if (listener != null) {
            CLOUD_SDK_LISTENERS.add(listener);
        }
    }

    public static void removeListener(CloudSdkListener listener) {
        CLOUD_SDK_LISTENERS.remove(listener);
    }

    /**
     * A copy, so that a listener can be removed while the list is walked.
     */
    public static List<CloudSdkListener> getCloudSdkListener() {
        return new ArrayList<>(CLOUD_SDK_LISTENERS);
    }

    public static List<PhotoShareMemberChangeListener> getReceiverListener() {
        return new ArrayList<>(RECEIVER_LISTENERS);
    }

    // ------------------------------------------------------------------ notifications

    /**
     * The notification id, and the request code of its intent, of a notification key.
     */
    public static int getNotifyId(String key) {
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Keeps the key of a posted notification, so that it can be cancelled after a restart too.
     */
    public static void addNotificationInfoId(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (NOTIFICATION_LOCK) {
            List<String> keys = getNotificationInfoId();
            if (!keys.contains(key)) {
                keys.add(key);
                SharePreferenceUtils.putString(getAppContext(), KEY_NOTIFICATION_INFO_ID,
                        new JSONArray(keys).toString());
            }
        }
    }

    public static List<String> getNotificationInfoId() {
        List<String> keys = new ArrayList<>();
        synchronized (NOTIFICATION_LOCK) {
            String stored = SharePreferenceUtils.getString(getAppContext(), KEY_NOTIFICATION_INFO_ID, "");
            if (TextUtils.isEmpty(stored)) {
                return keys;
            }
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.getString(i));
                }
            } catch (JSONException e) {
                GalleryLog.error(TAG, "stored notification keys are not readable");
            }
        }
        return keys;
    }

    public static void clearNotificationInfoId() {
        synchronized (NOTIFICATION_LOCK) {
            SharePreferenceUtils.remove(getAppContext(), KEY_NOTIFICATION_INFO_ID);
        }
    }

    /**
     * The name the gallery gives a shared album of its own, the default album for the TV; 0 for
     * every other album.
     */
    public static int getResId(String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            return 0;
        }
        int count = GalleryDatabaseUtils.queryCount(GalleryShareInfo.URI, "shareId = ? AND defaultTvAlbum = 1",
                new String[] {shareId});
        return count > 0 ? R.string.photoshare_tv : 0;
    }

    /**
     * True while the screen that answers the invitation to this shared album is in front.
     */
    public static boolean isDealingInvite(String shareId) {
        Activity activity = ResumedActivity.getInstance().getActivity();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(shareId)) {
            return false;
        }
        Intent intent = activity.getIntent();
        return intent != null && shareId.equals(intent.getStringExtra("shareid"));
    }

    // ------------------------------------------------------------------ names

    /**
     * A shared album name is valid when it is not empty and holds none of \ / : * ? " < > |. An
     * invalid name is reported with a toast.
     */
    public static boolean isShareNameValid(Context context, String name) {
        boolean isValid = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())
                && !INVALID_NAME_CHARS.matcher(name).find();
        if (!isValid && context != null) {
            Toast.makeText(context, R.string.photoshare_name_invalid, Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Checks a new name of a people album: -1 when it is not a valid name (a toast tells), 1 when
     * another people album has it, 0 when it can be used, which includes the album's own name.
     */
    public static int checkInputValid(Activity activity, String newName, String oldName) {
        if (!isShareNameValid(activity, newName) || !PhotoShareDataUtils.checkCharValid(newName, activity)) {
            return CHECK_INVALID;
        }
        if (newName.equals(oldName)) {
            return CHECK_VALID;
        }
        Context context = activity == null ? getAppContext() : activity.getApplicationContext();
        if (context instanceof GalleryApp
                && LocalFaceSetOperation.getAllPortraitTagName((GalleryApp) context).contains(newName)) {
            return CHECK_DUPLICATE;
        }
        return CHECK_VALID;
    }

    /**
     * False when the name in the editor is longer than a shared album name may be.
     */
    public static boolean validCharCountOfEditText(Activity activity, CharSequence text, int start, int before,
            int count, int length) {
        return length <= MAX_SHARE_NAME_LENGTH;
    }

    // ------------------------------------------------------------------ screens and dialogs

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager manager = view.getContext().getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.showSoftInput(view, 0);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = view.getContext().getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A dialog that asks before a download, with a download and a cancel button; empty when there
     * is no screen to show it on.
     */
    public static Optional<AlertDialog> getPhotoShareDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        if (!canShowDialog(context)) {
            return Optional.empty();
        }
        return Optional.of(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.photoshare_download_short, listener)
                .setNegativeButton(android.R.string.cancel, listener).create());
    }

    /**
     * Tells that the cloud account must sign in again and offers to do it. A title of 0 shows
     * none.
     */
    public static void showLoginInvalidDialog(Context context, int titleId, int messageId, int negativeId) {
        if (!canShowDialog(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageId)
                .setPositiveButton(R.string.photoshare_login, (dialog, which) -> CloudAlbumSdkHelper.reLogin())
                .setNegativeButton(negativeId, null);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.show();
    }

    /**
     * Asks before deleting items of a cloud album page. For the albums that sync with the cloud a
     * check box, checked at first, chooses to delete the cloud copies too; its listener is
     * returned. data holds the keys "key_recycle_selected_count" and
     * "key_recycle_is_hicloudalbum".
     */
    public static Optional<DialogOnChangeListener> showDeleteAlertDialog(Context context,
            DialogInterface.OnClickListener listener, Bundle data) {
        if (!canShowDialog(context)) {
            return Optional.empty();
        }
        Bundle args = data == null ? new Bundle() : data;
        int count = Math.max(1, args.getInt("key_recycle_selected_count", 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getQuantityString(R.plurals.photoshare_delete_items, count, count))
                .setPositiveButton(R.string.photoshare_delete, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        DialogOnChangeListener changeListener = null;
        if (args.getBoolean("key_recycle_is_hicloudalbum", false)) {
            changeListener = new DialogOnChangeListener(null);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(R.string.photoshare_delete_cloud_copies);
            checkBox.setChecked(changeListener.isChecked());
            checkBox.setOnCheckedChangeListener(changeListener);
            builder.setView(checkBox);
        }
        builder.show();
        return Optional.ofNullable(changeListener);
    }

    /**
     * Asks before taking items out of a people album.
     */
    public static void showDeleteTagFileAlertDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.photoshare_remove_tag_file_message)
                .setPositiveButton(R.string.photoshare_remove_tag_file_button, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }

    /**
     * Tells how many of the files to share were left out because the album has them already.
     */
    public static void showSameFileTips(int sameCount) {
        Context context = getAppContext();
        if (context == null || sameCount <= 0) {
            return;
        }
        String text = context.getResources().getQuantityString(R.plurals.photoshare_same_file_tips, sameCount,
                sameCount);
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    private static boolean canShowDialog(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * Signs in to the cloud: the cloud album service shows its sign-in; without the service the
     * cloud drive app's gallery page opens.
     */
    public static void login(Context context) {
        if (CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.reLogin();
            return;
        }
        startCloudGalleryPage(context);
    }

    /**
     * Opens the cloud drive app's gallery page, where the cloud space is managed.
     */
    public static void startUpdateCloudStorage(Context context) {
        startCloudGalleryPage(context);
    }

    private static void startCloudGalleryPage(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(GALLERY_DETAIL_ACTION);
        intent.setPackage(getHiDiskPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "no cloud gallery page: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Makes sure the cloud album service runs, so that a download the user allowed on mobile data
     * can start.
     */
    public static void startOpenNetService(Context context) {
        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
        }
    }

    /**
     * Opens the shared album with this name, the one just created.
     */
    public static void goToCreatedShare(String shareName, Activity activity) {
        if (activity == null || TextUtils.isEmpty(shareName)) {
            return;
        }
        List<GalleryShareInfo> shares = GalleryShareInfo.query("shareName = ?", new String[] {shareName}, null);
        if (shares.isEmpty()) {
            GalleryLog.warning(TAG, "goToCreatedShare finds no album");
            return;
        }
        String shareId = shares.get(shares.size() - 1).getValues().getAsString("shareId");
        Intent intent = new Intent(activity, PhotoShareAlbumActivity.class);
        Bundle data = new Bundle();
        data.putString("media-path", "/photoshare/all/share/" + shareId);
        data.putString("shareId", shareId);
        data.putString("shareName", shareName);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    // ------------------------------------------------------------------ device names

    /**
     * The name of the device the photos sync with: the home storage device or the cloud.
     */
    public static String getDeviceNameBySwitch(boolean isHdc) {
        return GalleryUtils.getString(isHdc ? R.string.list_only_smart_storage : R.string.gallery_cloud);
    }

    /**
     * The name of the devices whose sync is on; the cloud while none is.
     */
    public static String getDeviceNameByCloudAndHdcIsOpen() {
        switch (isCloudAndHDCStatus()) {
            case SYNC_HDC:
                return getDeviceNameBySwitch(true);
            case SYNC_CLOUD_AND_HDC:
                Context context = getAppContext();
                return context == null ? getDeviceNameBySwitch(false)
                        : context.getString(R.string.photoshare_device_name_both, getDeviceNameBySwitch(false),
                        getDeviceNameBySwitch(true));
            default:
                return getDeviceNameBySwitch(false);
        }
    }

    /**
     * The home storage device once one is bound to the gallery, else the cloud.
     */
    public static String getDeviceNameByHdcIsBuy() {
        return getDeviceNameBySwitch(HdcUtils.isSmartStoreBind());
    }
}
