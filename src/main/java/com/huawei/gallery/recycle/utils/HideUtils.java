/*
 * Hides gallery media by moving each file into a per-storage hidden bin under a Base32 name that
 * encodes its media fields, then pointing its gallery_media row at the hidden album; recovery
 * moves files back to their folder or to Pictures/Recover and restores the album fields.
 * recoverLocalHiddenTable rebuilds or repairs hidden rows by decoding the names of files found in
 * the bins. Albums flagged hide = 1 are either merged into the hidden album or simply unhidden,
 * and two tip dialogs that reopen each other let the user choose. A singleton instance holds
 * per-batch recovery caches, the moving flag, a lock-guarded move state and those dialogs, so
 * every caller of getInstance shares them.
 */
package com.huawei.gallery.recycle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.filter.WhiteList;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.database.CloudTableOperateHelper;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.service.DataMigrationService;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.commonutils.Base32;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.photos.R;
import com.huawei.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class HideUtils {
    public static final int ALBUM_MODE = 1;
    public static final int BEGIN_MOVE_TO_HIDDEN_ALBUM = 2;
    /**
     * local_media_id value for which hiding and recovery skip the file rename and change only the
     * database row.
     */
    private static final int CLOUD_ONLY_ID = -1;
    /**
     * Column positions in the projection built by getFileInfoInTable: uniqueId 0, _data 1,
     * sourcePath 2, hdc_unique_id 3.
     */
    private static final int DEFAULT_DATA_INDEX = 1;
    public static final int DEFAULT_FLAG = 0;
    private static final int DEFAULT_HDC_UNIQUEID_INDEX = 3;
    public static final int DEFAULT_LOCAL_MEDIA_ID = 0;
    private static final int DEFAULT_SOURCE_PATH_INDEX = 2;
    private static final String DEFAULT_SURFIX = ".gallery";
    private static final int DEFAULT_UNIQUEID_INDEX = 0;
    private static final String EQUAL = "=?";
    /**
     * Keeps rows whose is_hw_burst is 0 or 1. Rows with value 2 are kept only when either their
     * sourceFileName stem or their _display_name stem, joined with bucket_id, has no row with
     * value 1 in default-album-4.
     */
    public static final String EXCLUDE_BURST_NOT_COVER_IN_SET = "( is_hw_burst = 0 OR is_hw_burst = 1 OR ( is_hw_burst = 2 AND  (bucket_id || substr(sourceFileName, 1, length(sourceFileName) - length('000.JPG')) NOT IN (SELECT bucket_id || substr(sourceFileName, 1, length(sourceFileName) - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1 AND albumId = 'default-album-4') OR bucket_id || substr(_display_name, 5, length(_display_name) - length('000.JPG') - 4) NOT IN (SELECT bucket_id || substr(_display_name, 5, length(_display_name) - length('000_COVER.JPG') - 4) FROM gallery_media WHERE is_hw_burst = 1 AND albumId = 'default-album-4')) ) ) AND (1=1)";
    public static final int FLAG_ON = 1;
    public static final String GALLERY_HIDDEN_BSELF_RECOVER_DIR = "/Pictures/Recover";
    public static final String GALLERY_HIDE_ALBUM_ID = "default-album-4";
    public static final String GALLERY_HIDE_ALBUM_NAME = ".hiddenAlbum";
    public static final String GALLERY_HIDE_BIN_DIR = "/Pictures/hiddenAlbum/";
    public static final String GALLERY_HIDE_RECOVER_ALBUM_NAME = ".Recover";
    public static final String HIDDEN_ALBUM_LPATH = "/Pictures/hiddenAlbum";
    public static final String HIDDEN_ALBUM_WHERE_CLAUSE = "hide = 1 AND albumId != ?";
    public static final String HIDDEN_FILE_NAME_SEPARATOR = "|";
    /**
     * local_media_id stored on rows whose file now sits in a hidden bin; recovery later replaces
     * it with -1.
     */
    public static final int HIDDEN_LOCAL_ID = -4;
    private static final int HIDDEN_TIME_KEY = 3;
    public static final int HIDE_FLAG = 1;
    public static final String HIDE_FLAG_KEY = "hideFlag";
    public static final int HIDE_RECOVERY_FLAG = 2;
    /**
     * The recycleFlag filter here is the same one moveToHiddenAlbum appends to its own media
     * query.
     */
    public static final String HIDE_WHERE_CLAUSE = "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1) AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    private static final int INITIAL_CAPACITY = 16;
    public static final int INIT_STATE = -1;
    private static final String INVALID_UNIQUE_ID = "0";
    private static final int INVALID_VALUE = -1;
    public static final int LIST_ALBUM_MODE = -1;
    private static final int LOCAL_MEDIA_ID_KEY = 2;
    private static final int MEDIA_ITEM_GET_TYPE_TWO = 2;
    /**
     * Keys 0 to 7 of the field map behind a hidden file name. getHiddenNameFromMap writes fields
     * in key order, so these numbers are also the field positions after decoding.
     */
    private static final int MEDIA_TYPE_KEY = 0;
    private static final int MIME_TYPE_KEY = 6;
    private static final String MPG_FORMAT = ".mpg";
    private static final int NAME_KEY = 4;
    public static final int NEED_MOVE_TO_HIDDEN_ALBUM = 1;
    public static final String NULL_UNIQUE_ID = "null";
    public static final String ORDER_BY = "showDateToken DESC, _display_name DESC, _id DESC";
    private static final int ORIENTATION_KEY = 1;
    public static final int PICTURE_MODE = 0;
    private static final int SURFIX_KEY = 5;
    private static final int UNIQUE_ID_KEY = 7;
    /**
     * Bucket id of the relative path /Pictures/hiddenAlbum, computed once at class load; hidden
     * rows and the hidden album row are matched on it.
     */
    public static final String GALLERY_HIDE_RELATIVE_BUCKET_ID = String.valueOf(GalleryUtils.getBucketId(HIDDEN_ALBUM_LPATH));
    public static final String GALLERY_RECOVER_ALBUM_RELATIVE_BUCKET_ID = GalleryUtils.getBucketIdByString(GALLERY_HIDDEN_BSELF_RECOVER_DIR);
    private static final String TAG = LogTags.getAppTag("HideUtils");
    /**
     * Delete URI carrying param_delete_file=skip_all, used by updateRecoverFile to drop the record
     * of an old path.
     */
    private static final Uri EXTERNAL_FILE_URI_SKIP_DELETE_FILE = DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI.buildUpon().appendQueryParameter("param_delete_file", "skip_all").build();
    /**
     * Guards only mMoveToHiddenAlbumState; the other flags are read and written without it.
     */
    private static final Object MOVE_TO_HIDDEN_ALBUM_STATE_LOCK = new Object();
    private static HideUtils sInstance = null;

    /**
     * Receives the positive choice of both tip dialogs; while it is null, neither dialog can be
     * built.
     */
    MoveToHiddenAlbumClickListener mClickListener;

    /**
     * Kept between calls so the move and unhide dialogs can reopen each other; both fields are
     * cleared when the user confirms either one.
     */
    AlertDialog mMoveToHiddenAlbumDialog;

    AlertDialog mUnHideTipsDialog;

    /**
     * Parent folder path mapped to the cloud flag (0 or 1) of the last item recovered into it
     * during the current batch. resetFlag clears it at the end of updateHiddenRecoveryValues.
     */
    private ConcurrentHashMap<String, Integer> mAlbumCloudFlagMap = new ConcurrentHashMap<>(INITIAL_CAPACITY);

    /**
     * Parent folders whose album was already unhidden during the current recovery batch, so
     * updateGalleryAlbumUnHide runs once per folder.
     */
    private Set<String> mHasQueryHideStatusSet = new CopyOnWriteArraySet<>();

    /**
     * True between stopOtherService and startOtherService; reported by isMovingToHiddenAlbum.
     */
    private boolean mIsMovingToHiddenAlbum = false;

    private boolean mIsHiddenAlbumCancel = false;

    /**
     * Starts at INIT_STATE and is compared against NEED_MOVE_TO_HIDDEN_ALBUM and
     * BEGIN_MOVE_TO_HIDDEN_ALBUM; read and written only under MOVE_TO_HIDDEN_ALBUM_STATE_LOCK.
     */
    private int mMoveToHiddenAlbumState = INIT_STATE;

    /**
     * Callbacks fired by the positive button of the move tips dialog and of the unhide tips
     * dialog.
     */
    public interface MoveToHiddenAlbumClickListener {
        void onMoveToHiddenAlbumTipsClick(Context context);

        void onUnHideAlbumTipsClick(Context context);
    }

    /**
     * One hidden-bucket row as read by getFileInfoInTable; the map holding it is keyed by the
     * row's _data path.
     */
    private static class InfoInTable {
        private String mUnique;
        private String mSourcePath;
        private String mHdcUniqueId;

        InfoInTable(String unique, String sourcePath, String hdcUniqueId) {
            this.mUnique = unique;
            this.mSourcePath = sourcePath;
            this.mHdcUniqueId = hdcUniqueId;
        }

        public String getUniqueInfo() {
            return mUnique;
        }

        public String getSourcePathInfo() {
            return mSourcePath;
        }

        public String getHdcUniqueIdInfo() {
            return mHdcUniqueId;
        }
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized HideUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HideUtils();
        }
        return sInstance;
    }

    /**
     * Returns the bin folder on the storage whose path prefixes sourcePath, through SubBinManager. With
     * no match it falls back to the inner storage's bin, without the sub-bin step. Empty input or
     * no inner storage gives "".
     */
    public String getGalleryHideBinDir(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            GalleryLog.debug(TAG, "sourcePath is null");
            return "";
        }
        // The first storage whose root prefixes the path wins; a path outside every listed root
        // falls through to the inner storage.
        for (GalleryStorage galleryStorage : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            boolean hasPath = (galleryStorage == null || galleryStorage.getPath() == null) ? false : true;
            if (hasPath && sourcePath.startsWith(galleryStorage.getPath())) {
                StringBuilder sb = new StringBuilder();
                sb.append(galleryStorage.getPath());
                sb.append(GALLERY_HIDE_BIN_DIR);
                return SubBinManager.getInstance().getRecycleSubBinPath(sb.toString());
            }
        }
        GalleryStorage innerGalleryStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (innerGalleryStorage != null && innerGalleryStorage.getPath() != null) {
            return innerGalleryStorage.getPath() + GALLERY_HIDE_BIN_DIR;
        }
        return "";
    }

    /**
     * For each inner and outer storage, ensures root/Pictures/hiddenAlbum exists (a failed mkdirs
     * is only logged) and requests a .nomedia extra file for the relative album path, then
     * registers the album row with the fixed hidden id and name. cloudFlag goes to the new row:
     * moveToHiddenAlbum passes 0, updateHiddenAlbum passes 1.
     */
    public void createHiddenAlbum(int cloudFlag) {
        List<GalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage galleryStorage : innerAndOuterStorage) {
            StringBuilder sb = new StringBuilder();
            sb.append(galleryStorage.getPath());
            sb.append(HIDDEN_ALBUM_LPATH);
            String string = sb.toString();
            File file = new File(string);
            if (!file.exists() && !file.mkdirs()) {
                GalleryLog.debug(TAG, "hideBinDir mkdirs failed");
            }
            GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), HIDDEN_ALBUM_LPATH, ".nomedia", ".nomedia");
        }
        GalleryAlbum.createNewAlbum(new GalleryAlbum.AlbumInfo(HIDDEN_ALBUM_LPATH, GALLERY_HIDE_ALBUM_ID, GALLERY_HIDE_ALBUM_NAME), true, cloudFlag, 0);
    }

    /**
     * Builds the hide confirmation dialog, with one listener for both buttons. Returns empty when
     * context, bundle or listener is null; the bundle supplies the title through
     * getHideAlertDialogTitle.
     */
    public Optional<AlertDialog> getHideAlertDialog(Context context, DialogInterface.OnClickListener onClickListener, Bundle bundle) {
        if (context == null || bundle == null || onClickListener == null) {
            GalleryLog.info(TAG, "getHideAlertDialog is null");
            return Optional.empty();
        }
        // Large font scales switch to a layout that carries its own title view, filled in further
        // down.
        View viewInflate = FontScaleUtils.isScaleHitLimit(context) ? View.inflate(context, R.layout.dialog_message_with_simple_checkbox_bigfont, null) : View.inflate(context, R.layout.dialog_message_with_simple_checkbox, null);
        ((TextView) viewInflate.findViewById(R.id.dialog_message)).setText(R.string.hide_message);
        HwCheckBox hwCheckBox = (HwCheckBox) viewInflate.findViewById(R.id.dialog_checkbox);
        // Checked means do not remind, so the stored show-tips flag becomes the inverse of the
        // checked state.
        hwCheckBox.setOnCheckedChangeListener((compoundButton, z) -> {
            SharePreferenceUtils.putBoolean(context, "key-show-hide-tips", !z);
        });
        hwCheckBox.setText(R.string.m_DO_NOT_REMIND);
        String hideAlertDialogTitle = getHideAlertDialogTitle(context, bundle);
        // On dismiss the stored flag is reported, read with a default of true when the checkbox
        // was never touched.
        AlertDialog alertDialogCreate = new AlertDialog.Builder(context).setTitle(hideAlertDialogTitle).setView(viewInflate).setPositiveButton(R.string.ok, onClickListener).setNegativeButton(R.string.cancel, onClickListener).setOnDismissListener(dialogInterface -> {
            ReportToBigDataUtils.reportHideDialogCheckBoxStatus(SharePreferenceUtils.getBoolean(context, "key-show-hide-tips", true));
        }).create();
        // With the big-font layout the title is shown inside the custom view, so the dialog's own
        // title is cleared to keep it from appearing twice, and the window gets flag 1024.
        if (FontScaleUtils.isScaleHitLimit(context)) {
            ((TextView) viewInflate.findViewById(R.id.main_title)).setText(hideAlertDialogTitle);
            alertDialogCreate.setTitle(null);
            Window window = alertDialogCreate.getWindow();
            if (window != null) {
                window.addFlags(1024);
            }
        }
        return Optional.ofNullable(alertDialogCreate);
    }

    /**
     * Picks the title in a fixed priority. On the photo page a video wins over a burst cover
     * count, which wins over the plain picture text; elsewhere select-all wins over a single
     * selection, and any other count uses the plural form. Example: not photo page, not select
     * all, count 5 gives the plural string with 5.
     */
    private String getHideAlertDialogTitle(Context context, Bundle bundle) {
        if (bundle == null || context == null) {
            return "";
        }
        int burstCoverCount = bundle.getInt("key_hide_burst_cover_count", 0);
        // A missing key reads as 0, which falls through to the plural string with count 0.
        int selectedCount = bundle.getInt("key_hide_selected_count");
        boolean isSelectAll = bundle.getBoolean("key_hide_select_all");
        boolean isPhotoPage = bundle.getBoolean("key_hide_is_photo_page");
        boolean isVideo = bundle.getBoolean("key_hide_isVideo");
        Resources resources = context.getResources();
        if (isPhotoPage) {
            if (isVideo) {
                return resources.getString(R.string.hide_video_tips);
            }
            if (burstCoverCount > 0) {
                return resources.getQuantityString(R.plurals.hide_selection_burst_title, burstCoverCount, Integer.valueOf(burstCoverCount));
            }
            return resources.getString(R.string.hide_pic_tips);
        }
        if (isSelectAll) {
            return resources.getString(R.string.hide_all_files_tips);
        }
        if (selectedCount == 1) {
            return resources.getString(R.string.hide_single_files_tips);
        }
        return resources.getQuantityString(R.plurals.hide_files_tips, selectedCount, Integer.valueOf(selectedCount));
    }

    /**
     * Sets the moving flag, then stops cloud album sync and classify sync; startOtherService is
     * the call that clears the flag again.
     */
    public void stopOtherService() {
        GalleryLog.debug(TAG, "move to hiddenAlbum stop service");
        this.mIsMovingToHiddenAlbum = true;
        CloudAlbumSyncHelper.stopCloudAlbumSync();
        CloudSyncSdkSyncHelper.stopClassifySync();
    }

    /**
     * Clears the moving flag and restarts general album and face sync with argument 42; classify
     * sync is not restarted here.
     */
    public void startOtherService() {
        GalleryLog.debug(TAG, "move to hiddenAlbum done, start service");
        this.mIsMovingToHiddenAlbum = false;
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(42);
    }

    /**
     * Moves the media of every album flagged hide = 1, other than the hidden album itself, into
     * the hidden album and then clears those albums' hide flag. Sync is paused only when there is
     * media to move; with no flagged albums or no matching media, only the hidden album row is
     * ensured.
     */
    public void moveToHiddenAlbum() {
        GalleryLog.debug(TAG, "moveToHiddenAlbum, begin move to hidden album");
        // Ensures the hidden album folders and row exist before any media is pointed at it;
        // created here with cloud flag 0.
        getInstance().createHiddenAlbum(0);
        List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(HIDDEN_ALBUM_WHERE_CLAUSE, new String[]{GALLERY_HIDE_ALBUM_ID}, null);
        if (galleryAlbumList.isEmpty()) {
            GalleryLog.debug(TAG, "moveToHiddenAlbum, needMoveAlbumList is empty");
        } else {
            GalleryLog.debug(TAG, "galleryAlbumList size is " + galleryAlbumList.size());
            // Example: flagged albums with relativeBucketId 11 and 22 give relative_bucket_id in
            // (11,22) followed by the recycleFlag filter, so items in the listed recycle states
            // are left out.
            List<GalleryMedia> galleryMediaList = GalleryMediaUtils.query("relative_bucket_id" + getHiddenAlbumWhereClause(galleryAlbumList) + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)", null, null);
            if (galleryMediaList.isEmpty()) {
                GalleryLog.debug(TAG, "galleryMediaList is empty");
            } else {
                // Sync stays stopped across both the media update and the album unhide.
                getInstance().stopOtherService();
                updateHiddenValues(galleryMediaList);
                // unHideAlbums runs its own stopOtherService and startOtherService pair, so the
                // moving flag is already false when it returns, and the next line restarts sync
                // once more.
                unHideAlbums(galleryAlbumList);
                getInstance().startOtherService();
            }
        }
    }

    /**
     * Builds an unquoted IN list of relativeBucketId values with spaces around it: [11, 22] gives
     * " in (11,22) ". An empty list gives "", but both callers reach here only with a non-empty
     * list.
     */
    private String getHiddenAlbumWhereClause(List<GalleryAlbum> list) {
        if (list.isEmpty()) {
            GalleryLog.debug(TAG, "no need move to hiddenAlbum");
            return "";
        }
        int size = list.size();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" in (");
        for (int i = 0; i < size; i++) {
            stringBuffer.append(list.get(i).getValues().getAsString("relativeBucketId"));
            if (i == size - 1) {
                stringBuffer.append(") ");
            } else {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Hides each listed row. Rows with a local file are renamed into the hidden bin first and
     * skipped entirely when the rename yields no path; the others get local_media_id -4 and the
     * new _data. Every surviving row is moved to the hidden album by updateNewValues, and the
     * media store entry for its old sourcePath is deleted only after a real rename.
     */
    public void updateHiddenValues(List<GalleryMedia> list) {
        if (list == null || list.isEmpty()) {
            GalleryLog.debug(TAG, "galleryMediaList is empty, no need move to hiddenAlbum");
            return;
        }
        GalleryLog.debug(TAG, "galleryMediaList need to hide size is " + list.size());
        int size = list.size();
        boolean isHiddenAlbumUpdated = false;
        for (int i = 0; i < size; i++) {
            GalleryMedia galleryMedia = list.get(i);
            if (galleryMedia != null) {
                ContentValues values = galleryMedia.getValues();
                ContentValues contentValues = new ContentValues();
                int localMediaId = values.getAsInteger("local_media_id");
                String hidePath;
                // Rows with local_media_id 0 or below have no file to move, except -3, which is
                // still renamed. Example: -1 skips the rename, while 57 and -3 rename.
                if (localMediaId <= 0 && localMediaId != -3) {
                    hidePath = "";
                } else {
                    hidePath = renameFile(values);
                    if (TextUtils.isEmpty(hidePath)) {
                        continue;
                    }
                    contentValues.put("local_media_id", Integer.valueOf(HIDDEN_LOCAL_ID));
                    contentValues.put("_data", hidePath);
                }
                // The first row carrying a uniqueId makes sure the hidden album is on cloud; the
                // call repeats for later rows only while it keeps returning false.
                if (!TextUtils.isEmpty(values.getAsString("uniqueId")) && !isHiddenAlbumUpdated) {
                    isHiddenAlbumUpdated = updateHiddenAlbum();
                }
                updateNewValues(values, contentValues, localMediaId);
                // hidePath is non-empty only when the file really moved, so rows that were not
                // renamed leave the media store untouched.
                if (!TextUtils.isEmpty(hidePath)) {
                    CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(values.getAsString("sourcePath"));
                }
            }
        }
    }

    /**
     * Writes the hidden-album fields for one row: the former albumId goes into sourceAlbumId,
     * album_name is taken from the former relative bucket, and timeStamp gets the current time.
     * The row is then updated by _id.
     */
    private void updateNewValues(ContentValues values, ContentValues newValues, int localMediaId) {
        String albumId = values.getAsString("albumId");
        String relativeBucketId = values.getAsString("relative_bucket_id");
        newValues.put("albumId", GALLERY_HIDE_ALBUM_ID);
        newValues.put("sourceAlbumId", albumId);
        newValues.put("relative_bucket_id", GALLERY_HIDE_RELATIVE_BUCKET_ID);
        newValues.put("album_name", CloudAlbumIdUtils.getAlbumName(relativeBucketId));
        // source_relative_bucket_id is filled only when hiding photos is supported; it is the
        // bucket id of the relative folder of sourcePath.
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            newValues.put("source_relative_bucket_id", GalleryUtils.getBucketIdByString(PhotoShareDataUtils.getRelativePath(values.getAsString("sourcePath"))));
        }
        String uniqueId = values.getAsString("uniqueId");
        int dirty = values.getAsInteger("dirty");
        // Dirty rules: no uniqueId and local_media_id other than -1 gives 1; otherwise it becomes
        // 2 unless it is already 8, which is kept. Example: uniqueId set and dirty 0 gives 2; no
        // uniqueId, local id -1 and dirty 8 keeps 8.
        if (TextUtils.isEmpty(uniqueId) && localMediaId != CLOUD_ONLY_ID) {
            newValues.put("dirty", Integer.valueOf(1));
        } else if (dirty != 8) {
            newValues.put("dirty", Integer.valueOf(2));
        }
        newValues.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        // A negative result is only logged; updateHiddenValues still goes on to the next row.
        if (GalleryMediaUtils.update(newValues, "_id=?", new String[]{String.valueOf(values.getAsInteger("_id").intValue())}) < 0) {
            GalleryLog.debug(TAG, "update gallery media table failed");
        }
    }

    /**
     * Makes sure the hidden album row has cloud = 1. A missing row is created with cloud flag 1
     * and counts as success. A row with cloud 0 is set to cloud 1 and dirty 1, returning false
     * only when no row changed. A row already on cloud returns true untouched.
     */
    private boolean updateHiddenAlbum() {
        List<GalleryAlbum> gAlbumList = GalleryAlbum.query("albumId" + EQUAL, new String[]{GALLERY_HIDE_ALBUM_ID}, null);
        boolean isUpdated = true;
        if (gAlbumList == null || gAlbumList.size() <= 0) {
            getInstance().createHiddenAlbum(1);
            return true;
        }
        if (gAlbumList.get(0).getValues().getAsInteger("cloud").intValue() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cloud", Integer.valueOf(1));
            contentValues.put("dirty", Integer.valueOf(1));
            int updatedRows = GalleryAlbum.update(contentValues, "albumId" + EQUAL, new String[]{GALLERY_HIDE_ALBUM_ID});
            GalleryLog.debug(TAG, "update hiddenAlbum onCloud ret is " + updatedRows);
            if (updatedRows <= 0) {
                isUpdated = false;
            }
        }
        return isUpdated;
    }

    /**
     * Renames the file found at the row's _data; an empty result makes updateHiddenValues skip the
     * row.
     */
    private String renameFile(ContentValues values) {
        String hidePath = renameFileToHiddenAlbum(values, values.getAsString("_data"));
        if (TextUtils.isEmpty(hidePath)) {
            GalleryLog.debug(TAG, "hidePath is empty");
        }
        return hidePath;
    }

    /**
     * Moves each hidden row back out. It computes a target with getRecoverDir, renames the file
     * (skipped for local_media_id -1) and rewrites the row only when that succeeds. The per-batch
     * caches are cleared after the whole list, so one list is one batch.
     */
    public void updateHiddenRecoveryValues(List<GalleryMedia> list) {
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ContentValues values = list.get(i).getValues();
                String sourcePath = values.getAsString("sourcePath");
                // Uses the stored _display_name, so the file gets its readable name back instead
                // of the encoded hidden name.
                String recoverPath = getRecoverDir(values.getAsString("_display_name"), sourcePath);
                if (!renameFileToOriginalAlbum(values, recoverPath)) {
                    GalleryLog.debug(TAG, "renameFileToOriginalAlbum fail");
                } else {
                    updateRecoverValues(values, recoverPath);
                }
            }
            resetFlag();
            return;
        }
        GalleryLog.debug(TAG, "galleryMediaMoveOutList is empty, no need move out from hiddenAlbum");
    }

    /**
     * Clears both per-batch caches so the next recovery batch checks cloud flags and hide status
     * again.
     */
    private void resetFlag() {
        mAlbumCloudFlagMap.clear();
        mHasQueryHideStatusSet.clear();
    }

    /**
     * Points a recovered row at the album of its new folder. sourceAlbumId takes the row's current
     * albumId and local_media_id becomes -1; rows that had a file also get _data set to
     * recoverPath and thumbType 3.
     */
    private void updateRecoverValues(ContentValues values, String recoverPath) {
        ContentValues contentValues = new ContentValues();
        if (values.getAsInteger("local_media_id").intValue() != CLOUD_ONLY_ID) {
            contentValues.put("_data", recoverPath);
            contentValues.put("thumbType", Integer.valueOf(3));
        }
        contentValues.put("sourceAlbumId", values.getAsString("albumId"));
        // The relative bucket id of recoverPath's folder drives albumId, album_name and
        // relative_bucket_id below.
        String relativeBucketId = String.valueOf(GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(recoverPath)));
        String albumId = CloudAlbumIdUtils.getAlbumId(String.valueOf(relativeBucketId));
        contentValues.put("album_name", CloudAlbumIdUtils.getAlbumName(relativeBucketId));
        contentValues.put("albumId", albumId);
        contentValues.put("relative_bucket_id", relativeBucketId);
        contentValues.put("local_media_id", Integer.valueOf(CLOUD_ONLY_ID));
        // dirty 8 is kept; any other value becomes 2.
        if (values.getAsInteger("dirty").intValue() != 8) {
            contentValues.put("dirty", Integer.valueOf(2));
        }
        contentValues.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        // bucket_id comes from the bucket path, while relative_bucket_id above comes from the
        // relative path; bucket_display_name is set only when an album name is found.
        contentValues.put("bucket_id", Integer.valueOf(GalleryUtils.getBucketId(PhotoShareDataUtils.getBucketPath(recoverPath))));
        String albumName = CloudAlbumIdUtils.getAlbumName(relativeBucketId);
        if (!TextUtils.isEmpty(albumName)) {
            contentValues.put("bucket_display_name", albumName);
        }
        if (GalleryMediaUtils.update(contentValues, "_id=?", new String[]{String.valueOf(values.getAsInteger("_id").intValue())}) < 0) {
            GalleryLog.debug(TAG, "update gallery media table failed");
        }
    }

    /**
     * Renames a hidden file to targetPath and prepares its folder's album. When the parent folder
     * exists or can be created, an album row is created if needed, an existing album is set to
     * cloud when the item has a uniqueId and the folder is not cached as on cloud, and the
     * folder's album is unhidden once per batch. Returns false for null values or a failed rename;
     * local_media_id -1 returns true without touching the file.
     */
    private boolean renameFileToOriginalAlbum(ContentValues values, String targetPath) {
        boolean needUpdateCloud = false;
        if (values == null) {
            return false;
        }
        String sourcePath = values.getAsString("_data");
        String albumName = values.getAsString("album_name");
        // Targets containing the Recover folder path go into an album named ".Recover".
        String newAlbumName = targetPath.contains(GALLERY_HIDDEN_BSELF_RECOVER_DIR + File.separator) ? GALLERY_HIDE_RECOVER_ALBUM_NAME : albumName;
        int localMediaId = values.getAsInteger("local_media_id");
        // 1 when the row has a uniqueId; stored per parent folder in mAlbumCloudFlagMap.
        int cloudFlag = TextUtils.isEmpty(values.getAsString("uniqueId")) ? 0 : 1;
        boolean isSuccess = true;
        File targetFile = new File(targetPath);
        String parentPath = targetFile.getParent();
        File parentFile = new File(parentPath);
        // Counts as on cloud only when an earlier item of this batch with the same parent folder
        // had a uniqueId.
        boolean isParentOnCloud = mAlbumCloudFlagMap.containsKey(parentPath) && mAlbumCloudFlagMap.get(parentPath).intValue() == 1;
        if (cloudFlag == 1 && !isParentOnCloud) {
            needUpdateCloud = true;
        }
        if (parentFile.exists() || parentFile.mkdirs()) {
            // createNewAlbum returns false when no row was created, for a special folder or one
            // already in the album table; only then is the existing album set to cloud.
            if (!createNewAlbum(needAddExtraFile(parentPath), parentPath, newAlbumName, cloudFlag, 0) && needUpdateCloud) {
                updateGalleryAlbumOnCloud(parentPath);
            }
            // Each item overwrites its folder's cached flag, so a later item without a uniqueId
            // sets it back to 0.
            mAlbumCloudFlagMap.put(parentPath, cloudFlag);
            if (!mHasQueryHideStatusSet.contains(parentPath)) {
                updateGalleryAlbumUnHide(parentPath);
                mHasQueryHideStatusSet.add(parentPath);
            }
        }
        // Even when the parent folder could not be created, the rename is still tried and its
        // result decides the return value.
        if (localMediaId != CLOUD_ONLY_ID) {
            isSuccess = GalleryFileUtils.renameTo(sourcePath, targetPath);
            Context appContext = PhotoShareUtils.getAppContext();
            if (appContext != null && isSuccess) {
                new MediaScannerClient(appContext, targetFile, null);
            }
        }
        return isSuccess;
    }

    /**
     * True when the folder needs a new album row: non-empty, not the camera or screenshots folder,
     * not matched by the white list, and not already present as a relative path in the album
     * table.
     */
    private boolean needAddExtraFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean isSpecialAlbum = path.endsWith(ConstantUtils.CAMERA_PATH) || path.endsWith("/Pictures/Screenshots") || WhiteList.getInstance().onMatchFile(path);
        return !isSpecialAlbum && !GalleryAlbum.isRelativePathExisted(path);
    }

    /**
     * Creates the album only when needCreate is true and reports whether it did.
     */
    private boolean createNewAlbum(boolean needCreate, String path, String albumName, int cloudFlag, int hideFlag) {
        if (needCreate) {
            createNewAlbum(path, albumName, cloudFlag, hideFlag);
            return true;
        }
        return false;
    }

    /**
     * Without a name the album is created from the path alone; otherwise an AlbumInfo with no id
     * and the given name is used. Both calls pass false and true for the remaining flags.
     */
    private void createNewAlbum(String path, String albumName, int cloudFlag, int hideFlag) {
        if (TextUtils.isEmpty(albumName)) {
            GalleryAlbum.createNewAlbum(path, false, cloudFlag, hideFlag, true);
        } else {
            GalleryAlbum.createNewAlbum(new GalleryAlbum.AlbumInfo(path, null, albumName), false, cloudFlag, hideFlag, true);
        }
    }

    /**
     * Moves the file at hiddenPath, its current location, into the hidden bin of the storage that
     * holds it, under the encoded name from getHiddenNameFromTable. Returns the new path, or ""
     * when values or the path are missing, the bin cannot be created or the rename fails; the
     * LabelUtils label is applied only after a successful rename.
     */
    public String renameFileToHiddenAlbum(ContentValues values, String hiddenPath) {
        if (values == null || TextUtils.isEmpty(hiddenPath)) {
            GalleryLog.debug(TAG, "renameFileToHiddenAlbum fail, galleryMediaValues is null");
            return "";
        }
        File file = new File(hiddenPath);
        String galleryHideBinDir = getGalleryHideBinDir(hiddenPath);
        File binDir = new File(galleryHideBinDir);
        if (!binDir.exists() && !binDir.mkdirs()) {
            return "";
        }
        // The encoded name takes its suffix from the current path; for .mpg the suffix is also
        // appended in clear text.
        String hiddenNameFromTable = getHiddenNameFromTable(values, hiddenPath);
        File hiddenFile = new File(galleryHideBinDir, hiddenNameFromTable);
        String hiddenFilePath = hiddenFile.getPath();
        if (!file.renameTo(hiddenFile)) {
            GalleryLog.debug(TAG, "renameFileToHiddenAlbum fail");
            return "";
        }
        LabelUtils.setLabelWithHighLevel(PhotoShareUtils.getAppContext(), hiddenFile);
        return hiddenFilePath;
    }

    /**
     * Same move as renameFileToHiddenAlbum, but the name is built from the hdc_local_media_id and
     * hdc_unique_id columns.
     */
    public String renameFileToHdcHiddenAlbum(ContentValues values, String hiddenPath) {
        if (values == null || TextUtils.isEmpty(hiddenPath)) {
            GalleryLog.debug(TAG, "renameFileToHiddenAlbum fail, galleryMediaValues is null");
            return "";
        }
        File file = new File(hiddenPath);
        String galleryHideBinDir = getGalleryHideBinDir(hiddenPath);
        File binDir = new File(galleryHideBinDir);
        if (!binDir.exists() && !binDir.mkdirs()) {
            return "";
        }
        String hiddenNameFromHdcTable = getHiddenNameFromHdcTable(values, hiddenPath);
        File hiddenFile = new File(galleryHideBinDir, hiddenNameFromHdcTable);
        String hiddenFilePath = hiddenFile.getPath();
        if (!file.renameTo(hiddenFile)) {
            GalleryLog.debug(TAG, "renameFileToHiddenAlbum fail");
            return "";
        }
        LabelUtils.setLabelWithHighLevel(PhotoShareUtils.getAppContext(), hiddenFile);
        return hiddenFilePath;
    }

    /**
     * Encodes a media item's hidden name from media type (2 mapped to 1), rotation, local media
     * id, current time, limited name, suffix, mime type and uniqueId; the suffix stays in clear
     * text only for .mpg. A null item gives "".
     */
    public String getHiddenName(MediaItem item) {
        if (item == null) {
            return "";
        }
        LinkedHashMap<Integer, Object> map = new LinkedHashMap<>(INITIAL_CAPACITY);
        String pathForSuffix;
        // A file in the recycle folder already carries an encoded name, so its suffix is read from
        // the display name instead.
        if (item.getFilePath().contains("/Pictures/.Gallery2/recycle/")) {
            pathForSuffix = item.getDisplayName();
        } else {
            pathForSuffix = item.getFilePath();
        }
        // 46 is the char code of '.'. Example: IMG_1.JPG gives suffix .JPG, and a path with no dot
        // gets .gallery.
        int dotIndex = pathForSuffix == null ? INVALID_VALUE : pathForSuffix.lastIndexOf(46);
        String suffix = dotIndex != INVALID_VALUE ? pathForSuffix.substring(dotIndex) : DEFAULT_SURFIX;
        String limitedName = RecycleUtils.getLimitedName(item.getName());
        int mediaType = item.getMediaType() == MEDIA_ITEM_GET_TYPE_TWO ? 1 : item.getMediaType();
        map.put(MEDIA_TYPE_KEY, mediaType);
        if (item instanceof GalleryMediaItem) {
            map.put(ORIENTATION_KEY, item.getRotation());
            // Gallery items give their local media id; other items give their own id.
            map.put(LOCAL_MEDIA_ID_KEY, ((GalleryMediaItem) item).getLocalMediaId());
        } else {
            map.put(ORIENTATION_KEY, item.getRotation());
            map.put(LOCAL_MEDIA_ID_KEY, item.getId());
        }
        map.put(NAME_KEY, limitedName);
        map.put(SURFIX_KEY, suffix);
        map.put(MIME_TYPE_KEY, item.getMimeType());
        map.put(HIDDEN_TIME_KEY, System.currentTimeMillis());
        // Only LocalMediaItem has a uniqueId; other items store the placeholder "0". A null
        // uniqueId is later written as the text null by getHiddenNameFromMap.
        if (item instanceof LocalMediaItem) {
            String uniqueId = ((LocalMediaItem) item).getUniqueId();
            if (uniqueId != null && uniqueId.length() == 0) {
                GalleryLog.warning(TAG, "error uniqueId is empty string. Id : " + item.getId() + ", filePath :" + item.getFilePath());
            }
            map.put(UNIQUE_ID_KEY, uniqueId);
        } else {
            map.put(UNIQUE_ID_KEY, INVALID_UNIQUE_ID);
            GalleryLog.warning(TAG, "wrong media item in getHiddenName");
        }
        if (suffix.equalsIgnoreCase(MPG_FORMAT)) {
            return getHiddenNameFromMap(map, suffix);
        }
        return getHiddenNameFromMap(map);
    }

    /**
     * Table variant that reads hdc_local_media_id and hdc_unique_id; otherwise it builds the name
     * the same way as getHiddenNameFromTable.
     */
    public String getHiddenNameFromHdcTable(ContentValues values, String path) {
        if (values == null) {
            return "";
        }
        int dotIndex = path == null ? INVALID_VALUE : path.lastIndexOf(46);
        String suffix = dotIndex != INVALID_VALUE ? path.substring(dotIndex) : DEFAULT_SURFIX;
        LinkedHashMap<Integer, Object> map = new LinkedHashMap<>(INITIAL_CAPACITY);
        int mediaType = values.getAsInteger("media_type");
        map.put(MEDIA_TYPE_KEY, mediaType == MEDIA_ITEM_GET_TYPE_TWO ? 1 : mediaType);
        map.put(ORIENTATION_KEY, values.getAsInteger("orientation"));
        map.put(HIDDEN_TIME_KEY, System.currentTimeMillis());
        // Ids of 0 or below are stored as 0.
        int localMediaId = values.getAsInteger("hdc_local_media_id");
        if (localMediaId > 0) {
            map.put(LOCAL_MEDIA_ID_KEY, localMediaId);
        } else {
            map.put(LOCAL_MEDIA_ID_KEY, DEFAULT_LOCAL_MEDIA_ID);
        }
        map.put(NAME_KEY, RecycleUtils.getLimitedName(values.getAsString("title")));
        map.put(SURFIX_KEY, suffix);
        map.put(MIME_TYPE_KEY, values.getAsString("mime_type"));
        String uniqueId = values.getAsString("hdc_unique_id");
        if (uniqueId != null && uniqueId.length() == 0) {
            GalleryLog.warning(TAG, "error uniqueId is empty string." + LogUtils.garbleFilePath(path));
        }
        map.put(UNIQUE_ID_KEY, uniqueId);
        if (suffix.equalsIgnoreCase(MPG_FORMAT)) {
            return getHiddenNameFromMap(map, suffix);
        }
        return getHiddenNameFromMap(map);
    }

    /**
     * Encodes a gallery media row's hidden name; the suffix comes from path, so callers pass the
     * file's current path. Example: media_type 2, orientation 90, local_media_id 57 and path
     * ending IMG_1.jpg give 1|90|57|now|limited title|.jpg|mime|uniqueId before Base32 encoding.
     */
    public String getHiddenNameFromTable(ContentValues values, String path) {
        if (values == null) {
            return "";
        }
        int dotIndex = path == null ? INVALID_VALUE : path.lastIndexOf(46);
        String suffix = dotIndex != INVALID_VALUE ? path.substring(dotIndex) : DEFAULT_SURFIX;
        LinkedHashMap<Integer, Object> map = new LinkedHashMap<>(INITIAL_CAPACITY);
        int mediaType = values.getAsInteger("media_type");
        map.put(MEDIA_TYPE_KEY, mediaType == MEDIA_ITEM_GET_TYPE_TWO ? 1 : mediaType);
        map.put(ORIENTATION_KEY, values.getAsInteger("orientation"));
        // Insertion order differs from key order; this is harmless because the encoder reads keys
        // 0 to 7 by number.
        map.put(HIDDEN_TIME_KEY, System.currentTimeMillis());
        int localMediaId = values.getAsInteger("local_media_id");
        if (localMediaId > 0) {
            map.put(LOCAL_MEDIA_ID_KEY, localMediaId);
        } else {
            map.put(LOCAL_MEDIA_ID_KEY, DEFAULT_LOCAL_MEDIA_ID);
        }
        map.put(NAME_KEY, RecycleUtils.getLimitedName(values.getAsString("title")));
        map.put(SURFIX_KEY, suffix);
        map.put(MIME_TYPE_KEY, values.getAsString("mime_type"));
        String uniqueId = values.getAsString("uniqueId");
        if (uniqueId != null && uniqueId.length() == 0) {
            GalleryLog.warning(TAG, "error uniqueId is empty string." + path);
        }
        map.put(UNIQUE_ID_KEY, uniqueId);
        if (suffix.equalsIgnoreCase(MPG_FORMAT)) {
            return getHiddenNameFromMap(map, suffix);
        }
        return getHiddenNameFromMap(map);
    }

    /**
     * Appends the clear suffix after encoding; an empty encoding gives "" rather than a bare
     * suffix.
     */
    private String getHiddenNameFromMap(LinkedHashMap<Integer, Object> map, String suffix) {
        String hiddenName = getHiddenNameFromMap(map);
        if (TextUtils.isEmpty(hiddenName)) {
            return "";
        }
        return hiddenName.concat(suffix);
    }

    // Joins the values of keys 0..size-1 with "|" and encodes the result as Base32.
    private String getHiddenNameFromMap(LinkedHashMap<Integer, Object> map) {
        // Keys must run from 0 without gaps: a missing key appends the text null. A map of eight
        // entries gives seven separators.
        StringBuilder builder = new StringBuilder(INITIAL_CAPACITY);
        int size = map.size();
        for (int i = 0; i < size; i++) {
            builder.append(map.get(Integer.valueOf(i)));
            if (i != size - 1) {
                builder.append(HIDDEN_FILE_NAME_SEPARATOR);
            }
        }
        return Base32.encode(builder.toString());
    }

    public boolean isMovingToHiddenAlbum() {
        return this.mIsMovingToHiddenAlbum;
    }

    public void setHiddenAlbumCancel(boolean isCancel) {
        this.mIsHiddenAlbumCancel = isCancel;
    }

    public boolean isHiddenAlbumCancel() {
        return this.mIsHiddenAlbumCancel;
    }

    /**
     * Reconciles the hidden bins on disk with the hidden rows in the table. Rows are loaded first;
     * for each storage the bin files are matched against them, rows found by uniqueId are
     * repointed, and files with no row are inserted. Rows that no file matched are handled last by
     * localRecoverRecorder.
     */
    public void recoverLocalHiddenTable(ContentResolver contentResolver) {
        if (contentResolver == null) {
            GalleryLog.debug(TAG, "recoverLocalHiddenTable resolver is null");
            return;
        }
        List<GalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        // Matched rows are removed from this map during matching, so the rows left at the end have
        // no file on disk.
        Map<String, InfoInTable> fileInfoInTable = getFileInfoInTable(contentResolver);
        // Collects _data paths of rows whose stored uniqueId is not 64 characters long.
        ArrayList<String> arrayList = new ArrayList<>(INITIAL_CAPACITY);
        GalleryLog.debug(TAG, "recoverLocalHiddenTable enter, info size" + fileInfoInTable.size());
        for (GalleryStorage galleryStorage : innerAndOuterStorage) {
            List<File> hiddenFiles = getHiddenFiles(galleryStorage);
            if (ListUtil.isEmpty(hiddenFiles)) {
                continue;
            }
            GalleryLog.debug(TAG, "hidden files size" + hiddenFiles.size());
            List<File> insertList = new ArrayList<>(INITIAL_CAPACITY);
            HashMap<String, File> map = new HashMap<>(INITIAL_CAPACITY);
            matchFileInTable(fileInfoInTable, insertList, map, hiddenFiles, arrayList);
            GalleryLog.debug(TAG, "recoverLocalHiddenTable rec size:" + map.size() + " insert size:" + insertList.size());
            // Files whose uniqueId updateRecoverFile did not find stay in the map and are inserted
            // together with the files that have no uniqueId.
            if (!map.isEmpty() || insertList.size() > 0) {
                ArrayList<String> uniqueIds = new ArrayList<>(INITIAL_CAPACITY);
                uniqueIds.addAll(map.keySet());
                updateRecoverFile(contentResolver, galleryStorage, map, uniqueIds);
                insertList.addAll(map.values());
                selfRecoverInsert(contentResolver, insertList, galleryStorage);
            }
        }
        // A row left over means some row had no bin file; only then are the collected paths
        // deleted as well.
        if (!fileInfoInTable.isEmpty()) {
            GalleryLog.debug(TAG, "recoverLocalHiddenTable out, info size:" + fileInfoInTable.size() + " clear:" + arrayList);
            localRecoverRecorder(contentResolver, fileInfoInTable, arrayList);
        }
    }

    /**
     * Sorts each decodable bin file into one of four outcomes. A file matched to a table row
     * removes that row from tableInfo. A file with no usable uniqueId goes to insertList. A file
     * whose uniqueId has the wrong length is deleted. A 64-character uniqueId not matched by path
     * goes into updateMap under that id.
     */
    private void matchFileInTable(Map<String, InfoInTable> tableInfo, List<File> insertList, HashMap<String, File> updateMap, List<File> dbMatchFile, ArrayList<String> clearDbList) {
        for (File file : dbMatchFile) {
            // Files whose names fail to decode are skipped and stay on disk.
            LinkedHashMap<Integer, Object> originFileInfoFromHiddenName = getOriginFileInfoFromHiddenName(file.getName());
            if (originFileInfoFromHiddenName.isEmpty()) {
                continue;
            }
            String uniqueId = (String) originFileInfoFromHiddenName.get(UNIQUE_ID_KEY);
            String name = file.getName();
            // Walks tableInfo until one row matches; when the walk ends without a match,
            // matchedPath is reset to "" to mean none.
            Iterator<Map.Entry<String, InfoInTable>> it = tableInfo.entrySet().iterator();
            String matchedPath;
            while (true) {
                if (!it.hasNext()) {
                    matchedPath = "";
                    break;
                }
                Map.Entry<String, InfoInTable> entry = it.next();
                matchedPath = entry.getKey();
                String uniqueInfo = entry.getValue().getUniqueInfo();
                // 64 characters is the only uniqueId length treated as valid here.
                boolean isValidUniqueId = !TextUtils.isEmpty(uniqueId) && uniqueId.length() == 64;
                // A name match counts only when the uniqueId is missing, a placeholder or of full length.
                boolean isNameMatchAllowed = TextUtils.isEmpty(uniqueId) || isValidUniqueId
                        || NULL_UNIQUE_ID.equalsIgnoreCase(uniqueId) || INVALID_UNIQUE_ID.equalsIgnoreCase(uniqueId);
                boolean isMatch = !TextUtils.isEmpty(uniqueInfo) && uniqueInfo.equalsIgnoreCase(uniqueId);
                // Matches when the row's _data contains the file name and a name match is allowed,
                // or when the row's uniqueId equals the file's 64-character uniqueId, ignoring
                // case.
                if (matchedPath.contains(name) && isNameMatchAllowed || isMatch && uniqueId.length() == 64) {
                    break;
                }
                // Rows passed over whose stored uniqueId is not 64 long are queued for deletion;
                // the same path can be queued once per file scanned.
                if (!TextUtils.isEmpty(uniqueInfo) && uniqueInfo.length() != 64) {
                    GalleryLog.debug(TAG, "uniqueId is invalid in DB, delete invalid value: " + uniqueInfo);
                    clearDbList.add(matchedPath);
                }
            }
            if (!TextUtils.isEmpty(matchedPath)) {
                tableInfo.remove(matchedPath);
            } else if (TextUtils.isEmpty(uniqueId) || NULL_UNIQUE_ID.equalsIgnoreCase(uniqueId) || INVALID_UNIQUE_ID.equalsIgnoreCase(uniqueId)) {
                insertList.add(file);
            } else if (uniqueId.length() != 64) {
                boolean isDeleted = file.delete();
                GalleryLog.debug(TAG, "tempFile exist, then delete file, delete result : " + isDeleted);
            } else {
                // A full-length uniqueId is looked up later by updateRecoverFile.
                updateMap.put(uniqueId, file);
            }
        }
    }

    /**
     * True only for an existing regular file; null gives false.
     */
    private static boolean checkSourceFile(String path) {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Renames sourcePath to hiddenPath and logs both paths on failure.
     */
    private static boolean hideFile(String sourcePath, String hiddenPath) {
        if (!GalleryFileUtils.renameTo(sourcePath, hiddenPath)) {
            GalleryLog.debug(TAG, "hideFile failed! hiddenFile fail! sourcePath = " + sourcePath + ", hiddenPath = " + hiddenPath);
            return false;
        }

        return true;
    }

    /**
     * Handles rows left without a bin file. When the row's path lies in a hidden bin and its
     * sourcePath still exists, the source file is moved to that path and the media store row for
     * the source is deleted. A row with no uniqueId, an hdc_unique_id that does not parse above 0,
     * and no successful move joins the delete list, and the whole list is deleted at the end.
     */
    private static void localRecoverRecorder(ContentResolver contentResolver, Map<String, InfoInTable> map, ArrayList<String> arrayList) {
        for (String reNameToPath : map.keySet()) {
            InfoInTable infoInTable = map.getOrDefault(reNameToPath, new InfoInTable("", "", ""));
            String sourcePath = infoInTable.getSourcePathInfo();
            boolean isSourceExist = checkSourceFile(sourcePath);
            boolean isHidden = !TextUtils.isEmpty(reNameToPath) && reNameToPath.contains(GALLERY_HIDE_BIN_DIR);
            boolean isMoved = false;
            if (isHidden && isSourceExist) {
                GalleryLog.debug(TAG, "localRecoverRecorder sourcePath = " + sourcePath + " reNameToPath=" + reNameToPath);
                isMoved = hideFile(sourcePath, reNameToPath);
                if (isMoved) {
                    GalleryDatabaseUtils.delete(contentResolver, DataUtils.EXTERNAL_FILE_URI, "_data=?", new String[]{sourcePath});
                }
            }
            // Example: an empty uniqueId and a null hdc_unique_id, which parses to 0, delete the
            // row unless its file was just moved back.
            if (TextUtils.isEmpty(infoInTable.getUniqueInfo()) && Utils.parseLongSafely(infoInTable.getHdcUniqueIdInfo(), 0L) <= 0L && !isMoved) {
                arrayList.add(reNameToPath);
            }
        }
        selfHideDeleteReal(contentResolver, arrayList);
    }

    /**
     * Deletes the gallery media rows whose _data is in the list with one statement; a null
     * resolver, a null list or an empty list does nothing.
     */
    private static void selfHideDeleteReal(ContentResolver resolver, List<String> list) {
        if (resolver == null || list == null) {
            return;
        }
        int size = list.size();
        if (size == 0) {
            return;
        }
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = list.get(i);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("_data");
        sb.append(" IN (");
        // Example: three paths give _data IN (?,?,?), with the paths as arguments.
        sb.append(TextUtils.join(",", Collections.nCopies(size, "?")));
        sb.append(")");
        int deletedRows = GalleryDatabaseUtils.delete(resolver, GalleryMedia.URI, sb.toString(), paths);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("self hide delete real");
        sb2.append(deletedRows);
        GalleryLog.debug(TAG, sb2.toString());
    }

    /**
     * Builds one new hidden row per bin file whose name decodes, then inserts them all in one bulk
     * insert. Title, suffix and orientation come from the decoded name, and _data and _size come
     * from the canonical file. Files inside the hidden bin also get mime type, media type,
     * uniqueId and a recover sourcePath.
     */
    private void selfRecoverInsert(ContentResolver contentResolver, List<File> list, GalleryStorage galleryStorage) {
        int size = list.size();
        List<ContentValues> arrayList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ContentValues contentValues = new ContentValues();
            File file = list.get(i);
            LinkedHashMap<Integer, Object> originFileInfoFromHiddenName = getOriginFileInfoFromHiddenName(file.getName());
            if (originFileInfoFromHiddenName.isEmpty()) {
                continue;
            }
            int orientation = (Integer) originFileInfoFromHiddenName.get(ORIENTATION_KEY);
            String title = (String) originFileInfoFromHiddenName.get(NAME_KEY);
            String suffix = (String) originFileInfoFromHiddenName.get(SURFIX_KEY);
            // .gallery marks a name that had no suffix, so the display name becomes the bare
            // title.
            if (DEFAULT_SURFIX.equalsIgnoreCase(suffix)) {
                GalleryLog.debug(TAG, "this file has no mediatype suffix. title = " + title);
                suffix = "";
            }
            // Used only in the error log below.
            String hiddenName = getHiddenNameFromMap(originFileInfoFromHiddenName);
            contentValues.put("orientation", Integer.valueOf(orientation));
            contentValues.put("title", title);
            contentValues.put("_display_name", title + suffix);
            contentValues.put("relative_bucket_id", GALLERY_HIDE_RELATIVE_BUCKET_ID);
            try {
                String canonicalPath = file.getCanonicalPath();
                contentValues.put("_data", canonicalPath);
                File canonicalFile = new File(canonicalPath);
                if (canonicalFile.exists() && canonicalFile.isFile()) {
                    contentValues.put("_size", Long.valueOf(canonicalFile.length()));
                }
                // Files inside the hidden bin get a sourcePath under the storage's
                // Pictures/Recover folder plus the hidden album fields; files elsewhere get
                // neither.
                if (canonicalPath.contains(GALLERY_HIDE_BIN_DIR)) {
                    String recoverDir = galleryStorage.getPath() + GALLERY_HIDDEN_BSELF_RECOVER_DIR;
                    // Example: title IMG_1 and suffix .jpg on storage root R give
                    // R/Pictures/Recover/IMG_1.jpg.
                    contentValues.put("sourcePath", recoverDir + File.separator + title + suffix);
                    updateHiddenAlbumField(contentValues);
                    contentValues.put("bucket_id", Integer.valueOf(GalleryUtils.getBucketId(recoverDir)));
                    contentValues.put("storage_id", galleryStorage.getStorageId());
                    updateHiddenValue(contentValues, originFileInfoFromHiddenName);
                }
            } catch (IOException unused) {
                GalleryLog.error(TAG, "Failed to get full path when recover hidden file : " + hiddenName);
            }
            // is_hw_burst becomes 1 when the display name matches a burst cover name, else 0.
            contentValues.put("is_hw_burst", Integer.valueOf(CloudTableOperateHelper.matchBurstCover(title + suffix) ? 1 : 0));
            arrayList.add(contentValues);
        }
        int insertCount = arrayList.size();
        ContentValues[] contentValuesArr = new ContentValues[insertCount];
        arrayList.toArray(contentValuesArr);
        int insertedRows = GalleryDatabaseUtils.bulkInsert(contentResolver, GalleryMedia.URI, contentValuesArr);
        GalleryLog.debug(TAG, "auto recover " + insertCount + " files to HiddenAlbum, ret=" + insertedRows);
    }

    /**
     * source_relative_bucket_id points at the bucket of /Pictures/Recover and is written only when
     * hiding photos is supported.
     */
    private void updateHiddenAlbumField(ContentValues contentValues) {
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            contentValues.put("source_relative_bucket_id", GALLERY_RECOVER_ALBUM_RELATIVE_BUCKET_ID);
        }
    }

    /**
     * Copies mime and media type from the decoded name and marks the row as hidden (album id,
     * thumbType 3, local_media_id -4); uniqueId is written only when RecycleUtils does not flag it
     * as invalid.
     */
    private void updateHiddenValue(ContentValues contentValues, LinkedHashMap<Integer, Object> linkedHashMap) {
        String mimeType = (String) linkedHashMap.get(MIME_TYPE_KEY);
        int mediaType = (Integer) linkedHashMap.get(MEDIA_TYPE_KEY);
        contentValues.put("albumId", GALLERY_HIDE_ALBUM_ID);
        contentValues.put("thumbType", Integer.valueOf(3));
        contentValues.put("mime_type", mimeType);
        contentValues.put("media_type", Integer.valueOf(mediaType));
        contentValues.put("local_media_id", Integer.valueOf(HIDDEN_LOCAL_ID));
        String uniqueId = (String) linkedHashMap.get(UNIQUE_ID_KEY);
        if (!RecycleUtils.isInvalidUniqueId(uniqueId)) {
            contentValues.put("uniqueId", uniqueId);
        }
    }

    /**
     * Repoints the rows found by uniqueId at the bin files in updateMap. Each updated id is
     * removed from the map, so the caller inserts only files whose uniqueId has no row.
     */
    private void updateRecoverFile(ContentResolver contentResolver, GalleryStorage galleryStorage, HashMap<String, File> updateMap, ArrayList<String> uniqueIds) {
        // Looks up every row whose uniqueId is in the list with one query.
        List<GalleryMedia> listQuery = GalleryMediaUtils.query(uniqueIds, "uniqueId");
        int size = listQuery.size();
        for (int i = 0; i < size; i++) {
            GalleryMedia galleryMedia = listQuery.get(i);
            String uniqueId = galleryMedia.getValues().getAsString("uniqueId");
            File file = updateMap.get(uniqueId);
            if (file != null) {
                ContentValues contentValuesConvertMapToValue = convertMapToValue(file, getOriginFileInfoFromHiddenName(file.getName()), galleryStorage);
                String oldPath = galleryMedia.getValues().getAsString("_data");
                // When the row pointed at another path, the record for that old path is deleted
                // through the skip-delete-file URI before the row takes the new path.
                if (oldPath != null && !oldPath.equals(contentValuesConvertMapToValue.getAsString("_data"))) {
                    GalleryDatabaseUtils.delete(contentResolver, EXTERNAL_FILE_URI_SKIP_DELETE_FILE, "_data=?", new String[]{oldPath});
                }
                galleryMedia.update(contentValuesConvertMapToValue);
                GalleryLog.debug(TAG, "update with local recover " + galleryMedia.toString());
                updateMap.remove(uniqueId);
            }
        }
    }

    /**
     * Hidden-row values for an existing row: _data from the canonical path (left out if that
     * fails), local_media_id -4, dirty 2, the current time, the hidden album id and thumbType 3.
     * The map is used only to name the file in the error log.
     */
    private ContentValues convertMapToValue(File file, LinkedHashMap<Integer, Object> linkedHashMap, GalleryStorage galleryStorage) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("local_media_id", Integer.valueOf(HIDDEN_LOCAL_ID));
        String hiddenName = getHiddenNameFromMap(linkedHashMap);
        try {
            contentValues.put("_data", file.getCanonicalPath());
        } catch (IOException unused) {
            GalleryLog.error(TAG, "Failed to get full path when convert map : " + hiddenName);
        }
        contentValues.put("dirty", Integer.valueOf(2));
        contentValues.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        contentValues.put("albumId", GALLERY_HIDE_ALBUM_ID);
        contentValues.put("thumbType", Integer.valueOf(3));

        return contentValues;
    }

    /**
     * Reverses the encoded name: drops the text after the last dot, decodes Base32 and splits on
     * the separator. Returns an empty map unless the text has the shape of 8 fields or the older
     * 7; 7 fields get a null uniqueId, and numeric fields that fail to parse become 0. Example:
     * 1|90|57|5000|IMG_1|.jpg|image/jpeg gives uniqueId null.
     */
    private LinkedHashMap<Integer, Object> getOriginFileInfoFromHiddenName(String name) {
        if (name == null) {
            return new LinkedHashMap<>();
        }
        // Cutting at the last dot removes the clear .mpg suffix that getHiddenNameFromMap(map,
        // suffix) appends.
        String decodedName = Base32.decode(name.contains(".") ? name.substring(0, name.lastIndexOf(46)) : name);
        if (!decodedName.matches("\\d+\\|.+\\|.+\\|\\d+\\|.+\\|.+\\|.+\\|.+") && !decodedName.matches("\\d+\\|.+\\|.+\\|\\d+\\|.+\\|.+\\|.+")) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<Integer, Object> hashMap = new LinkedHashMap<>(INITIAL_CAPACITY);

        String[] fields = decodedName.split("\\|");
        // The regex's .+ can span a separator, so the split count is checked again.
        if (fields.length < 7) {
            return new LinkedHashMap<>();
        }
        // Older hidden names have no uniqueId field.
        if (fields.length < 8) {
            fields = GalleryUtils.arraysCombine(fields, new String[]{null});
        }
        hashMap.put(MEDIA_TYPE_KEY, Utils.parseIntSafely(fields[MEDIA_TYPE_KEY], 0));
        hashMap.put(ORIENTATION_KEY, Utils.parseIntSafely(fields[ORIENTATION_KEY], 0));
        hashMap.put(LOCAL_MEDIA_ID_KEY, Utils.parseIntSafely(fields[LOCAL_MEDIA_ID_KEY], 0));
        hashMap.put(HIDDEN_TIME_KEY, Utils.parseLongSafely(fields[HIDDEN_TIME_KEY], 0L));
        hashMap.put(NAME_KEY, fields[NAME_KEY]);
        hashMap.put(SURFIX_KEY, fields[SURFIX_KEY]);
        hashMap.put(MIME_TYPE_KEY, fields[MIME_TYPE_KEY]);
        hashMap.put(UNIQUE_ID_KEY, fields[UNIQUE_ID_KEY]);
        return hashMap;
    }

    /**
     * Lists the files in the storage's /Pictures/hiddenAlbum/ accepted by the recycle name filter,
     * plus the files in its sub-bins; a missing folder gives an empty list.
     */
    private List<File> getHiddenFiles(GalleryStorage galleryStorage) {
        String hiddenDir = galleryStorage.getPath() + GALLERY_HIDE_BIN_DIR;
        File file = new File(hiddenDir);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        List<File> arrayList = new ArrayList<>(INITIAL_CAPACITY);
        File[] fileArrListFiles = file.listFiles(new RecycleUtils.RecycleFileNameFilter());
        if (fileArrListFiles != null) {
            arrayList.addAll(new ArrayList<>(Arrays.asList(fileArrListFiles)));
        }
        List<File> filesInSubBins = SubBinManager.getInstance().getFilesInSubBins(hiddenDir);
        if (filesInSubBins != null && !filesInSubBins.isEmpty()) {
            arrayList.addAll(filesInSubBins);
        }
        return arrayList;
    }

    // Reads the hidden album rows page by page, 500 rows at a time.
    private Map<String, InfoInTable> getFileInfoInTable(ContentResolver contentResolver) {
        Map<String, InfoInTable> map = new HashMap<>(INITIAL_CAPACITY);
        // This column order fixes the DEFAULT_*_INDEX constants used below.
        String[] projection = {"uniqueId", "_data", "sourcePath", "hdc_unique_id"};
        String[] selectionArgs = {GALLERY_HIDE_RELATIVE_BUCKET_ID};
        boolean isLastPage = false;
        int offset = 0;
        Cursor cursor = null;
        try {
            while (!isLastPage) {
                // The limit parameter asks for 500 rows from offset, and offset grows by the rows
                // read. Example: 1200 rows are read as pages at 0, 500 and 1000, and the third
                // page of 200 ends the loop; with exactly 1000 rows, an empty third page ends it.
                cursor = GalleryDatabaseUtils.query(contentResolver, GalleryMedia.URI.buildUpon().appendQueryParameter("limit", offset + ",500").build(), projection, "relative_bucket_id = ?", selectionArgs, null);
                if (cursor == null) {
                    break;
                }
                // A short page marks the end, but its rows are still read below.
                if (cursor.getCount() < 500) {
                    isLastPage = true;
                }
                while (cursor.moveToNext()) {
                    InfoInTable infoInTable = new InfoInTable(cursor.getString(DEFAULT_UNIQUEID_INDEX), cursor.getString(DEFAULT_SOURCE_PATH_INDEX), cursor.getString(DEFAULT_HDC_UNIQUEID_INDEX));
                    // Keyed by _data, so two rows with the same path keep only the later one.
                    map.put(cursor.getString(DEFAULT_DATA_INDEX), infoInTable);
                    offset++;
                }
                Utils.closeSilently(cursor);
            }
        } catch (SQLException unused) {
            GalleryLog.debug(TAG, "get galleryIds failed");
        } finally {
            Utils.closeSilently(cursor);
        }
        return map;
    }

    /**
     * Recover path for a gallery item from its display name and source path; other item types give
     * "".
     */
    public String getRecoverDir(MediaItem mediaItem) {
        if (!(mediaItem instanceof GalleryMediaItem)) {
            return "";
        }
        GalleryMediaItem galleryMediaItem = (GalleryMediaItem) mediaItem;
        return getRecoverDir(mediaItem.getDisplayName(), galleryMediaItem.getSourcePath());
    }

    /**
     * Chooses where a hidden file goes on recovery, with recoverName being
     * /Pictures/Recover/displayName. With no sourcePath it goes under the inner storage root. A
     * sourcePath under a storage root keeps itself, unless it lies in that storage's hidden bin,
     * which maps to root plus recoverName. A sourcePath on no known storage goes to
     * handleInnerPath.
     */
    private String getRecoverDir(String displayName, String sourcePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(GALLERY_HIDDEN_BSELF_RECOVER_DIR);
        sb.append(File.separator);
        sb.append(displayName);
        String recoverName = sb.toString();
        String innerRootPath = "";
        GalleryStorage innerGalleryStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (innerGalleryStorage != null && innerGalleryStorage.getPath() != null) {
            innerRootPath = innerGalleryStorage.getPath();
        }
        if (TextUtils.isEmpty(sourcePath)) {
            if (TextUtils.isEmpty(innerRootPath)) {
                GalleryLog.error(TAG, "getRecoverDir with wrong innerRootPath");
                return "";
            }
            return innerRootPath.concat(recoverName);
        }
        List<GalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage galleryStorage : innerAndOuterStorage) {
            if (galleryStorage != null && galleryStorage.getPath() != null) {
                if (sourcePath.startsWith(galleryStorage.getPath())) {
                    if (sourcePath.contains(GALLERY_HIDE_BIN_DIR)) {
                        return galleryStorage.getPath().concat(recoverName);
                    }
                    return sourcePath;
                }
                GalleryLog.debug(TAG, "getRecoverDir source path is " + sourcePath);
            }
        }
        return handleInnerPath(innerRootPath, sourcePath, recoverName);
    }

    // Rebuilds the source path under the inner storage root by dropping the "/storage/<volume>" prefix.
    private String handleInnerPath(String innerRootPath, String sourcePath, String recoverName) {
        // Example with separator /: inner root /storage/emulated/0 and sourcePath
        // /storage/emulated/10/DCIM/a.jpg give 10/DCIM/a.jpg, then /DCIM/a.jpg, and the result
        // /storage/emulated/0/DCIM/a.jpg. A path under /Pictures/hiddenAlbum maps to recoverName
        // under the inner root. An empty inner root gives "".
        if (!TextUtils.isEmpty(innerRootPath)) {
            int index;
            // lastIndexOf takes the index after the last /storage/emulated/ in the path.
            if (sourcePath.startsWith("/storage/emulated/")) {
                index = sourcePath.lastIndexOf("/storage/emulated/") + "/storage/emulated/".length();
            } else if (sourcePath.startsWith("/storage/")) {
                index = sourcePath.lastIndexOf("/storage/") + "/storage/".length();
            } else {
                GalleryLog.debug(TAG, "invalid sourcePath: " + sourcePath);
                index = 0;
            }
            // An index at or past the end falls back to the whole path, as do paths without a
            // /storage/ prefix.
            String pathWithoutStorage = sourcePath.substring(index <= 0 || index >= sourcePath.length() ? 0 : index);
            int separatorIndex = pathWithoutStorage.indexOf(File.separator);
            String pathFromRoot = pathWithoutStorage.substring(separatorIndex > 0 ? separatorIndex : 0);
            if (pathFromRoot.contains(HIDDEN_ALBUM_LPATH)) {
                return innerRootPath.concat(recoverName);
            }
            // A separator is added in front when the remaining path does not already start with
            // one.
            return innerRootPath.concat(!TextUtils.isEmpty(pathFromRoot) && !pathFromRoot.startsWith(File.separator) ? File.separator.concat(pathFromRoot) : pathFromRoot);
        }
        return "";
    }

    /**
     * Bin folder /Pictures/hiddenAlbum/ under the storage whose root prefixes sourcePath, else
     * under the inner storage; unlike getGalleryHideBinDir there is no sub-bin step. Empty input
     * or a missing inner storage path gives "".
     */
    public String getSourcePathDir(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return "";
        }
        List<GalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage galleryStorage : innerAndOuterStorage) {
            boolean hasPath = (galleryStorage == null || galleryStorage.getPath() == null) ? false : true;
            if (hasPath && sourcePath.startsWith(galleryStorage.getPath())) {
                return galleryStorage.getPath() + GALLERY_HIDE_BIN_DIR;
            }
        }
        // Reached only without a matching storage; logs each root next to the source path.
        for (GalleryStorage galleryStorage2 : innerAndOuterStorage) {
            if (galleryStorage2 != null && galleryStorage2.getPath() != null) {
                GalleryLog.debug(TAG, "storage path is " + galleryStorage2.getPath());
            }
            GalleryLog.debug(TAG, "source path is " + sourcePath);
        }
        GalleryStorage innerGalleryStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (innerGalleryStorage == null || innerGalleryStorage.getPath() == null) {
            return "";
        }
        return innerGalleryStorage.getPath() + GALLERY_HIDE_BIN_DIR;
    }

    /**
     * Clears hide on albums whose relativeBucketId is the bucket of path's relative folder,
     * raising dirty from 0 to 2 and keeping other dirty values. Paths without / are ignored.
     */
    public void updateGalleryAlbumUnHide(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf("/") == INVALID_VALUE) {
            return;
        }
        int bucketId = GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(path));
        List<GalleryAlbum> gAlbumList = GalleryAlbum.query("relativeBucketId =? ", new String[]{String.valueOf(bucketId)}, null);
        if (!gAlbumList.isEmpty()) {
            for (int i = 0; i < gAlbumList.size(); i++) {
                GalleryAlbum galleryAlbum = gAlbumList.get(i);
                int dirty = galleryAlbum.getValues().getAsInteger("dirty");
                if (galleryAlbum.getValues().getAsInteger("hide").intValue() == 1) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("hide", Integer.valueOf(0));
                    if (dirty == 0) {
                        contentValues.put("dirty", Integer.valueOf(2));
                    }
                    // The update is keyed by bucket, not by row, so it covers every album in that
                    // bucket at once.
                    GalleryAlbum.update(contentValues, "relativeBucketId =? ", new String[]{String.valueOf(bucketId)});
                }
            }
        }
    }

    /**
     * Sets hide = 1 on any listed album whose relativeBucketId is the hidden album bucket and that
     * is not yet hidden; dirty 0 becomes 2, other dirty values are kept.
     */
    public void checkAndUpdateAlbumToHide(List<GalleryAlbum> galleryAlbumList) {
        if (galleryAlbumList == null || galleryAlbumList.isEmpty()) {
            return;
        }
        for (int i = 0; i < galleryAlbumList.size(); i++) {
            GalleryAlbum galleryAlbum = galleryAlbumList.get(i);
            ContentValues values = galleryAlbum.getValues();
            String asString = values.getAsString("relativeBucketId");
            if (asString != null && asString.equals(GALLERY_HIDE_RELATIVE_BUCKET_ID)) {
                int dirty = values.getAsInteger("dirty");
                if (values.getAsInteger("hide").intValue() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("hide", Integer.valueOf(1));
                    if (dirty == 0) {
                        contentValues.put("dirty", Integer.valueOf(2));
                    }
                    galleryAlbum.update(contentValues);
                }
            }
        }
    }

    /**
     * Sets cloud = 1 on the albums of path's relative bucket; an empty path or one without / does
     * nothing.
     */
    private void updateGalleryAlbumOnCloud(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("cloud", Integer.valueOf(1));
        if (path.lastIndexOf("/") == INVALID_VALUE) {
            return;
        }
        GalleryAlbum.update(contentValues, "relativeBucketId =? ", new String[]{String.valueOf(GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(path)))});
    }

    /**
     * All three state methods share MOVE_TO_HIDDEN_ALBUM_STATE_LOCK, so readers see the latest
     * value written by setMoveToHiddenAlbumState.
     */
    public boolean isNeedMoveToHiddenAlbum() {
        synchronized (MOVE_TO_HIDDEN_ALBUM_STATE_LOCK) {
            return this.mMoveToHiddenAlbumState == NEED_MOVE_TO_HIDDEN_ALBUM;
        }
    }

    public boolean isBeginMoveToHiddenAlbum() {
        synchronized (MOVE_TO_HIDDEN_ALBUM_STATE_LOCK) {
            return this.mMoveToHiddenAlbumState == BEGIN_MOVE_TO_HIDDEN_ALBUM;
        }
    }

    public void setMoveToHiddenAlbumState(int state) {
        synchronized (MOVE_TO_HIDDEN_ALBUM_STATE_LOCK) {
            this.mMoveToHiddenAlbumState = state;
        }
    }

    /**
     * Clears hide on every album flagged hidden other than the hidden album itself, without moving
     * its media.
     */
    public void unHideAlbums() {
        List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(HIDDEN_ALBUM_WHERE_CLAUSE, new String[]{GALLERY_HIDE_ALBUM_ID}, null);
        if (galleryAlbumList.isEmpty()) {
            GalleryLog.debug(TAG, "needMoveAlbumList is empty");
        } else {
            unHideAlbums(galleryAlbumList);
        }
    }

    /**
     * For each album it sets hide = 0, raises dirty from 0 to 2, writes a fresh timeStamp and
     * removes the .hidden extra file from its lPath. Sync is paused around the whole loop. The
     * where clause matches relativeBucketId written unquoted into the SQL and skips rows whose
     * dirty is 4.
     */
    public void unHideAlbums(List<GalleryAlbum> albumList) {
        if (albumList != null && !albumList.isEmpty()) {
            getInstance().stopOtherService();
            GalleryLog.debug(TAG, "unHide albums size " + albumList.size());
            for (int i = 0; i < albumList.size(); i++) {
                ContentValues values = albumList.get(i).getValues();
                int dirty = values.getAsInteger("dirty");
                ContentValues contentValues = new ContentValues();
                contentValues.put("hide", Integer.valueOf(0));
                if (dirty == 0) {
                    contentValues.put("dirty", Integer.valueOf(2));
                }
                String asString = values.getAsString("relativeBucketId");
                contentValues.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
                StringBuilder sb = new StringBuilder();
                sb.append("relativeBucketId");
                sb.append(" = ");
                sb.append(asString);
                sb.append(" AND (");
                sb.append("dirty");
                sb.append(" != ");
                sb.append(4);
                sb.append(")");
                int updatedRows = GalleryAlbum.update(contentValues, sb.toString(), null);
                String asString2 = values.getAsString("lPath");
                GalleryFileUtils.deleteExtraFile(GalleryDatabaseUtils.getContentResolver(), asString2, ".hidden");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("unHide album res ");
                sb2.append(updatedRows);
                GalleryLog.debug(TAG, sb2.toString());
            }
            getInstance().startOtherService();
        } else {
            GalleryLog.debug(TAG, "unHide galleryAlbum list is empty");
        }
    }

    /**
     * Runs hiding again for rows already in the hidden bucket whose local_media_id is still above
     * 0, meaning their file was not moved into the bin.
     */
    public void moveFileInHiddenAlbum() {
        List<GalleryMedia> galleryMediaList = GalleryMediaUtils.query("relative_bucket_id = ? AND local_media_id > 0", new String[]{GALLERY_HIDE_RELATIVE_BUCKET_ID}, null);
        if (!galleryMediaList.isEmpty()) {
            GalleryLog.debug(TAG, "fileInHiddenAlbumList size is " + galleryMediaList.size());
            getInstance().updateHiddenValues(galleryMediaList);
        }
    }

    /**
     * Shows the move tips dialog on the UI thread when flagged albums still hold media; no dialog
     * appears for a non-Activity context or a finishing or destroyed activity.
     */
    public void checkIsNeedMoveToHiddenAlbum(Context context) {
        if (!checkIsNeedToMove()) {
            GalleryLog.debug(TAG, "no need move to hidden album");
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built once and reused; with no listener set, no dialog is
                    // created and the call ends.
                    if (mMoveToHiddenAlbumDialog == null) {
                        Optional<AlertDialog> optionalCreateHiddenAlbumTipsDialog = createHiddenAlbumTipsDialog(context);
                        if (!optionalCreateHiddenAlbumTipsDialog.isPresent()) {
                            return;
                        }
                        mMoveToHiddenAlbumDialog = optionalCreateHiddenAlbumTipsDialog.get();
                    }
                    // Not cancelable, so the dialog closes only through its buttons.
                    mMoveToHiddenAlbumDialog.setCancelable(false);
                    if (!mMoveToHiddenAlbumDialog.isShowing()) {
                        mMoveToHiddenAlbumDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Runs the same check, but starts the data migration service with the
     * begin_move_to_hidden_album action instead of asking the user.
     */
    public void checkAndMoveToHiddenAlbum(Context context) {
        if (!checkIsNeedToMove()) {
            GalleryLog.debug(TAG, "no need move to hidden album");
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            DataMigrationService.getInstance().startDataMigrationService(context, "begin_move_to_hidden_album");
        }
    }

    /**
     * True when some album flagged hidden, other than the hidden album, still holds media rows;
     * false while a full clone restore runs.
     */
    private boolean checkIsNeedToMove() {
        if (FullCloneUtils.isFullCloneRestoring()) {
            GalleryLog.debug(TAG, "full clone is restoring, restart when clone is done");
            return false;
        }
        GalleryLog.debug(TAG, "begin check is need move to hidden album");
        // Before the check, rows already in the hidden bucket whose files were not moved are
        // hidden again, on the calling thread.
        getInstance().moveFileInHiddenAlbum();
        List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(HIDDEN_ALBUM_WHERE_CLAUSE, new String[]{GALLERY_HIDE_ALBUM_ID}, null);
        if (galleryAlbumList.isEmpty()) {
            GalleryLog.debug(TAG, "needMoveAlbumList is empty");
            return false;
        }
        // Unlike moveToHiddenAlbum, this count applies no recycleFlag filter.
        int count = GalleryMediaUtils.queryCount("relative_bucket_id" + getHiddenAlbumWhereClause(galleryAlbumList), null);
        if (count > 0) {
            GalleryLog.debug(TAG, "needMoveMediaList count " + count);
            return true;
        }
        return false;
    }

    /**
     * Builds the move tips dialog, or returns empty when no listener is set. Cancel dismisses it
     * and shows the unhide tips dialog, whose own cancel leads back here, so the two alternate
     * until one is confirmed.
     */
    public Optional<AlertDialog> createHiddenAlbumTipsDialog(Context context) {
        if (this.mClickListener == null) {
            return Optional.empty();
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Confirming hands control to the listener and drops both cached dialogs, so the
                // next check builds fresh ones.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mClickListener.onMoveToHiddenAlbumTipsClick(context);
                    mMoveToHiddenAlbumDialog = null;
                    mUnHideTipsDialog = null;
                    return;
                }
                if (mMoveToHiddenAlbumDialog != null) {
                    mMoveToHiddenAlbumDialog.dismiss();
                }
                if (mUnHideTipsDialog == null) {
                    Optional<AlertDialog> optionalCreateUnHideAlbumsTips = createUnHideAlbumsTips(context);
                    if (!optionalCreateUnHideAlbumsTips.isPresent()) {
                        return;
                    }
                    mUnHideTipsDialog = optionalCreateUnHideAlbumsTips.get();
                }
                mUnHideTipsDialog.setCancelable(false);
                if (!mUnHideTipsDialog.isShowing()) {
                    mUnHideTipsDialog.show();
                }
            }
        };
        // The message depends on whether data sync is open when the dialog is built; a cached
        // dialog keeps that text until it is dropped.
        int messageId = PhotoShareUtils.isDataSyncOpen() ? R.string.move_to_cloud_hidden_album_tips : R.string.move_to_local_hidden_album_tips;

        return Optional.ofNullable(new AlertDialog.Builder(context).setTitle(R.string.move_to_hidden_album_title).setMessage(messageId).setPositiveButton(R.string.move_to_hidden_album_confirm, onClickListener).setNegativeButton(R.string.move_to_hidden_album_cancel, onClickListener).create());
    }

    public void setClickListener(MoveToHiddenAlbumClickListener moveToHiddenAlbumClickListener) {
        this.mClickListener = moveToHiddenAlbumClickListener;
    }

    /**
     * Mirror of createHiddenAlbumTipsDialog: confirm calls onUnHideAlbumTipsClick and drops both
     * cached dialogs, and cancel dismisses this one and shows the move tips dialog again.
     */
    public Optional<AlertDialog> createUnHideAlbumsTips(Context context) {
        if (this.mClickListener == null) {
            return Optional.empty();
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mClickListener.onUnHideAlbumTipsClick(context);
                    mUnHideTipsDialog = null;
                    mMoveToHiddenAlbumDialog = null;
                    return;
                }
                if (mUnHideTipsDialog != null) {
                    mUnHideTipsDialog.dismiss();
                }
                if (mMoveToHiddenAlbumDialog == null) {
                    Optional<AlertDialog> optionalCreateHiddenAlbumTipsDialog = createHiddenAlbumTipsDialog(context);
                    if (!optionalCreateHiddenAlbumTipsDialog.isPresent()) {
                        return;
                    }
                    mMoveToHiddenAlbumDialog = optionalCreateHiddenAlbumTipsDialog.get();
                }
                mMoveToHiddenAlbumDialog.setCancelable(false);
                mMoveToHiddenAlbumDialog.show();
            }
        };
        // Text chosen by the same data sync check as the move tips dialog.
        int messageId = PhotoShareUtils.isDataSyncOpen() ? R.string.unhide_cloud_album_tips : R.string.unhide_local_album_tips;

        return Optional.ofNullable(new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.ok, onClickListener).setNegativeButton(R.string.cancel, onClickListener).create());
    }

}
