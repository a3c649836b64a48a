/*
 * Creates shared cloud albums through the cloud SDK and adds local media to an existing shared
 * album by writing rows into the share-file table. Creation goes through createShare, which
 * registers this object with CloudCallbackDispatcher before calling the SDK; the reply arrives in
 * onShareAlbumCreated, which may show a failure toast, dismisses the progress dialog and forwards
 * the result to the AlbumCreatedListener. Adding files goes through the two addFilesToShareAlbumBy
 * methods. Each sets mType and the matching id or data list, then calls addFilesToCreatedAlbum,
 * which builds the rows with getGalleryShareFileInfo and bulk-inserts them. The static helpers
 * also sum media sizes in batched queries and turn paths into gallery ids.
 */
package com.huawei.gallery.photoshare.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.shareutils.ShareHelper;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Holds the activity and per-request state between the call that starts an operation and the later
 * SDK callback, so one instance is used per operation.
 */
public class CreateShareHelper implements CloudCallbackDispatcher.ShareAlbumCreatedCallbacks {
    /**
     * Type constants pick the media column that identifiers are matched against: "_id" for
     * TYPE_GALLERY_ID and "_data" for TYPE_DATA.
     */
    public static final int TYPE_GALLERY_ID = 0;
    public static final int TYPE_DATA = 1;
    private static final String TAG = LogTags.getCloudTag("CreateShareHelper");
    /**
     * Path prefix of files that getShareInnerFile accepts even though they have no row in the
     * media table.
     */
    private static final String SHARE_INNER_PATH =
            "/storage/emulated/0/Android/data/com.huawei.android.internal.app";
    /**
     * Lowest batch id given to newly added files; see getGalleryShareFileInfo.
     */
    private static final int MIN_LOCAL_BATCH_ID = 1000;
    /**
     * Chunk sizes for getTotalFileSize: 100 identifiers per query for gallery ids and 20 for data
     * paths.
     */
    private static final int BATCH_SIZE_TWENTY = 20;
    private static final int BATCH_SIZE_HUNDRED = 100;
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int INVALID_MEDIA_ID = -1;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String mShareName;
    /**
     * When true, addFilesToCreatedAlbum opens the album after inserting the files.
     */
    private boolean isCreateShareImmediately;
    private AlbumCreatedListener mCreatedListener;
    /**
     * Only the list that matches mType is read by addFilesToCreatedAlbum.
     */
    private ArrayList<String> mGalleryIdList;
    private ArrayList<String> mDataList;
    private int mType;

    public CreateShareHelper(Activity activity) {
        mActivity = activity;
    }

    public void setCreatedListener(AlbumCreatedListener listener) {
        mCreatedListener = listener;
    }

    /**
     * Takes the suffix of each Path as its gallery id, so the files are matched on the "_id"
     * column.
     */
    public void addFilesToShareAlbumByPath(String shareName, boolean createShareImmediately,
            List<Path> pathList) {
        mGalleryIdList = getGalleryIdFromPath(pathList);
        mType = TYPE_GALLERY_ID;
        addFilesToCreatedAlbum(shareName, createShareImmediately);
    }

    public void addFilesToShareAlbumByData(String shareName, boolean createShareImmediately,
            ArrayList<String> dataList) {
        mDataList = dataList;
        mType = TYPE_DATA;
        addFilesToCreatedAlbum(shareName, createShareImmediately);
    }

    /**
     * Stores the data list and type but then only creates the album; createShare does not read
     * mDataList.
     */
    public void createShareByData(String shareName, boolean createImmediately,
            ArrayList<String> dataList, boolean needShowProgressDialog) {
        mDataList = dataList;
        mType = TYPE_DATA;
        createShare(shareName, createImmediately, needShowProgressDialog);
    }

    /**
     * Returns false when there is no activity or when the login-invalid dialog is shown. It
     * returns true on success and also when the SDK call failed with a generic toast and the
     * activity was finished.
     */
    public boolean createShare(String shareName, boolean createShareImmediately,
            boolean needShowProgressDialog) {
        Activity activity = mActivity;
        mShareName = shareName;
        isCreateShareImmediately = createShareImmediately;
        if (activity == null) {
            return false;
        }
        ShareAlbumData album = new ShareAlbumData();
        album.setShareName(shareName);
        album.setType(1);
        // The callback is registered before the SDK call so that a reply cannot arrive before this
        // object is listening. It is unregistered again when the call returns a nonzero result.
        CloudCallbackDispatcher.getInstance().registerShareAlbumCreateCallback(this);
        int result = CloudAlbumSdkHelper.createShareAlbum(album);
        GalleryLog.verbose(TAG, "createShare result = " + result);
        if (result != 0) {
            CloudCallbackDispatcher.getInstance().unregisterShareAlbumCreateCallback(this);
            // The login dialog is used only when PhotoShareUtils reports support for invalid
            // service tokens and the result is 114 or 110. Every other nonzero result shows the
            // common failure toast and closes the activity.
            if (!PhotoShareUtils.isServiceTokenInvalidSupport() || (result != 114
                    && result != 110)) {
                ContextedUtils.showToastQuickly(activity,
                        activity.getString(
                                R.string.photoshare_toast_create_folder_fail,
                                activity.getString(R.string.photoshare_toast_fail_common_Toast)
                        ),
                        Toast.LENGTH_SHORT);
                Utils.safeFinishActivity(activity);
            } else {
                // The activity stays open on this branch so that the user can act on the dialog.
                PhotoShareUtils.showLoginInvalidDialog(activity, 0,
                        BrandCustUtils.getStringId(R.string.create_cloud_album_error_info),
                        R.string.cancel);
                return false;
            }
        } else if (needShowProgressDialog) {
            showProgressDialog(activity.getString(R.string.photoshare_progress_message_create_new_share));
        } else {
            GalleryLog.doNothing();
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so it stays up until dismissProgressDialog runs, normally
     * from onShareAlbumCreated.
     */
    private void showProgressDialog(String text) {
        if (mActivity == null) {
            return;
        }
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        DialogUtils.dismissDialogSafely(mProgressDialog, mActivity);
        // The reference is cleared so that a later dismiss does not touch a dialog that was
        // already dismissed.
        mProgressDialog = null;
    }

    @Override
    public void onShareAlbumCreated(HttpResult result, ShareAlbumData album) {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        try {
            if (result == null || (!result.isSuccess() && !isAlbumNameIllegal(result.getCode()))) {
                ContextedUtils.showToastQuickly(activity.getApplicationContext(),
                        activity.getString(
                                R.string.photoshare_toast_create_folder_fail,
                                activity.getString(R.string.photoshare_toast_fail_common_Toast)
                        ),
                        Toast.LENGTH_SHORT);
            }
        } finally {
            dismissProgressDialog();
            if (mCreatedListener != null) {
                mCreatedListener.onAlbumCreatedResult(result, album);
            }
        }
    }

    /**
     * Returns early, without setting an activity result, when the name is empty or no album with
     * that name is found locally.
     */
    private void addFilesToCreatedAlbum(String name, boolean createShareImmediately) {
        if (TextUtils.isEmpty(name)) {
            GalleryLog.error(TAG, "share name is empty");
            return;
        }
        Optional<ShareAlbumData> albumOptional = GalleryShareInfo.getShareAlbumData(name);
        if (!albumOptional.isPresent()) {
            GalleryLog.error(TAG, "failed to get ShareAlbumData");
            return;
        }
        isCreateShareImmediately = createShareImmediately;
        mShareName = name;
        List<GalleryShareFileInfo> shareFileInfoList =
                getGalleryShareFileInfo(mActivity,
                        mType == TYPE_GALLERY_ID ? mGalleryIdList : mDataList,
                        albumOptional.get(), mType);
        // Rows are inserted and upload notifications turned on only when at least one new file
        // remains after duplicates are removed.
        if (shareFileInfoList.size() != 0) {
            GalleryShareFileInfo.bulkInsert(shareFileInfoList);
            DownloadUtils.enableUploadStatusBarNotification(true);
            DownloadUtils.refreshStatusBar(false);
        }
        // RESULT_OK is set even when every file was a duplicate and nothing was inserted.
        mActivity.setResult(Activity.RESULT_OK, null);
        if (isCreateShareImmediately) {
            PhotoShareUtils.goToCreatedShare(mShareName, mActivity);
        }
    }

    /**
     * Collects the "hash" of every row of the share whose dirty value is not 4.
     * getGalleryShareFileInfo uses this list to skip files that are already in the album.
     */
    private static List<String> getExistFileInShareAlbum(String shareId) {
        List<String> shareMd5List = new ArrayList<>(DEFAULT_LIST_SIZE);
        List<GalleryShareFileInfo> shareFileInfoList =
                GalleryShareFileInfo.query(
                        "shareId=? AND dirty!=?",
                        new String[] {
                                shareId,
                                String.valueOf(4)
                        },
                        null);
        for (int i = 0, size = shareFileInfoList.size(); i < size; i++) {
            shareMd5List.add(shareFileInfoList.get(i).getValues().getAsString("hash"));
        }
        return shareMd5List;
    }

    /**
     * For each identifier, only the first matching media row is used. If the row has
     * local_media_id -1 or no hash, the MD5 and size are computed from the file at "_data". Files
     * whose hash is already in the album, or repeats within idList, are counted, and a single tip
     * reports the count.
     */
    public static List<GalleryShareFileInfo> getGalleryShareFileInfo(Activity activity,
            ArrayList<String> idList, ShareAlbumData album, int type) {
        List<GalleryShareFileInfo> list = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (activity == null) {
            return list;
        }
        GalleryApp application = (GalleryApp) activity.getApplicationContext();
        if (idList == null || album == null) {
            return list;
        }

        // All rows built in one call share this batchTime and the same batch id, which groups them
        // as one upload batch.
        long batchTime = System.currentTimeMillis();
        int batchId = getBatchId(album.getShareId(), application.getContentResolver());
        // Example: if the highest stored batch id is 5, the new id is 1000. If it is 1200, the new
        // id is 1201.
        int newBatchId = batchId < MIN_LOCAL_BATCH_ID ? MIN_LOCAL_BATCH_ID : (batchId + 1);
        List<String> shareMd5List = getExistFileInShareAlbum(album.getShareId());
        int sameCount = 0;
        String idName = type == TYPE_GALLERY_ID ? "_id" : "_data";
        for (String idString : idList) {
            List<GalleryMedia> mediaList =
                    getMediaList(activity, idName + "=?", idString);
            if (mediaList.size() > 0) {
                ContentValues contentValues = mediaList.get(0).getValues();
                String md5 = contentValues.getAsString("hash");
                long size = contentValues.getAsLong("_size");
                int localMediaId = contentValues.getAsInteger("local_media_id");
                String localRealPath = contentValues.getAsString("_data");
                if (localMediaId == INVALID_MEDIA_ID || TextUtils.isEmpty(md5)) {
                    md5 = Md5Utils.getMd5(new File(localRealPath));
                    size = PhotoShareDataUtils.getFileSize(localRealPath);
                }
                if (shareMd5List.contains(md5)) {
                    sameCount++;
                } else {
                    // The hash is added here so that a second copy of the same file later in
                    // idList is counted as a duplicate too.
                    shareMd5List.add(md5);
                    ContentValues shareContentValues = getShareFileInfoContentValues(contentValues, album);
                    shareContentValues.put("batchTime", batchTime);
                    shareContentValues.put("batchId", newBatchId);
                    shareContentValues.put("hash", md5);
                    shareContentValues.put("size", size);
                    list.add(new GalleryShareFileInfo(shareContentValues));
                }
            }
        }
        if (sameCount > 0) {
            PhotoShareUtils.showSameFileTips(sameCount);
        }
        return list;
    }

    /**
     * Falls back in steps. File-provider content URIs skip the direct query. If the direct query
     * finds nothing, it retries with the source path from ShareHelper.getSourceSlowFilePath.
     * Without such a path it returns the synthesized entry from getShareInnerFile, which may be
     * empty.
     */
    private static List<GalleryMedia> getMediaList(Activity activity, String selection,
            String selectionArg) {
        if (activity == null || TextUtils.isEmpty(selectionArg)) {
            return new ArrayList<GalleryMedia>(0);
        }
        List<GalleryMedia> mediaList;
        if (selectionArg.startsWith("content://com.huawei.android.internal.app.fileProvider")) {
            mediaList = new ArrayList<GalleryMedia>(0);
        } else {
            mediaList = GalleryMediaUtils.query(selection, new String[] { selectionArg }, null);
        }
        if (mediaList.size() > 0) {
            return mediaList;
        }
        Optional<String> sourceOptional = ShareHelper.getSourceSlowFilePath(selectionArg);
        if (sourceOptional.isPresent()) {
            return GalleryMediaUtils.query(selection, new String[] { sourceOptional.get() }, null);
        } else {
            return getShareInnerFile(activity, selectionArg);
        }
    }

    /**
     * Builds the account, album and media fields of a new share-file row with dirty and
     * localBatchStatus set to 1. The caller still adds batchTime, batchId, hash and size.
     */
    private static ContentValues getShareFileInfoContentValues(ContentValues contentValues,
            ShareAlbumData album) {
        String localRealPath = contentValues.getAsString("_data");
        ContentValues shareContentValues = new ContentValues();
        shareContentValues.put("createrAccount", LoginAccountUtils.getAccountName());
        shareContentValues.put("ownerId", album.getOwnerId());
        shareContentValues.put("shareId", album.getShareId());
        shareContentValues.put("createrId", LoginAccountUtils.getUserId());
        shareContentValues.put("dirty", 1);
        shareContentValues.put("fileType",
                PhotoShareUtils.convertFileType(contentValues));
        shareContentValues.put("localBatchStatus", 1);
        shareContentValues.put("fileName",
                contentValues.getAsString("_display_name"));
        shareContentValues.put("createTime",
                contentValues.getAsLong("datetaken"));
        shareContentValues.put("localRealPath", localRealPath);
        shareContentValues.put("expand",
                GalleryShareFileInfo.getExpandStringFromValues(contentValues));
        // The resource is "group" when the album type is 4 and "album" for any other type.
        shareContentValues.put("resource",
                album.getType() == 4
                        ? "group" : "album");
        return shareContentValues;
    }

    /**
     * Reads the highest batchId among the share's rows whose dirty value is not 4.
     * getGalleryShareFileInfo raises any result below 1000 to 1000.
     */
    private static int getBatchId(String shareId, ContentResolver contentResolver) {
        return GalleryDatabaseUtils.queryInt(contentResolver, GalleryShareFileInfo.URI,
                new String[] { "max(batchId)" },
                "shareId=? AND dirty!=?",
                new String[] {
                        shareId,
                        String.valueOf(4)
                });
    }

    /**
     * Sums media sizes with chunked "IN" queries so that no single query carries too many
     * placeholders. Example: 45 data paths with chunks of 20 give three queries with 20, 20 and 5
     * placeholders. An empty or null list returns 0.
     */
    public static long getTotalFileSize(ArrayList<String> dataList, int type) {
        if (ListUtil.isEmpty(dataList)) {
            return 0L;
        }
        long fileSize = 0L;
        int dataSize = dataList.size();
        int batchSize = type == TYPE_GALLERY_ID ? BATCH_SIZE_HUNDRED : BATCH_SIZE_TWENTY;
        int index = 0;
        while (index < dataSize) {
            List<String> batchList = new ArrayList<String>(batchSize);
            for (int i = 0; i < batchSize && index < dataSize; i++, index++) {
                batchList.add(dataList.get(index));
            }
            // The loop condition already keeps each chunk non-empty, so this check only guards
            // against an empty chunk.
            if (batchList.size() == 0) {
                break;
            }
            fileSize += GalleryMediaUtils.queryMediaSize(
                    new StringBuilder()
                    .append(type == TYPE_GALLERY_ID ? "_id" : "_data")
                    .append(" in(").append(TextUtils.join(",", Collections.nCopies(batchList.size(), "?")))
                    .append(" ) ").toString(),
                    batchList.toArray(new String[batchList.size()]));
        }
        return fileSize;
    }

    /**
     * Parses each string as a Path and keeps its suffix as the gallery id. A null list gives an
     * empty list.
     */
    public static ArrayList<String> getGalleryIdFromString(List<String> dataList) {
        if (dataList == null) {
            return new ArrayList<String>();
        }
        ArrayList<String> idList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        for (String data : dataList) {
            idList.add(Path.fromString(data).getSuffix());
        }
        return idList;
    }

    public static ArrayList<String> getGalleryIdFromPath(List<Path> pathList) {
        if (pathList == null) {
            return new ArrayList<String>();
        }
        ArrayList<String> idList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        for (Path path : pathList) {
            idList.add(path.getSuffix());
        }
        return idList;
    }

    /**
     * Accepts only paths under SHARE_INNER_PATH or file-provider content URIs; any other input
     * gives an empty list. A content URI is first replaced by its cache file path, and the result
     * is a single GalleryMedia filled by setShareFileInfo.
     */
    private static List<GalleryMedia> getShareInnerFile(Activity activity, String selString) {
        if (activity == null || TextUtils.isEmpty(selString)) {
            return new ArrayList<GalleryMedia>(0);
        }
        if (!selString.startsWith(SHARE_INNER_PATH) && !selString.startsWith(
                "content://com.huawei.android.internal.app.fileProvider")) {
            return new ArrayList<GalleryMedia>(0);
        }
        if (selString.startsWith("content://com.huawei.android.internal.app.fileProvider")) {
            selString = PhotoShareUtils.getCacheFilePath(activity, selString);
        }
        GalleryMedia media = new GalleryMedia();
        media.setShareFileInfo(selString);
        List<GalleryMedia> mediaList = new ArrayList<GalleryMedia>();
        mediaList.add(media);
        return mediaList;
    }

    /**
     * onShareAlbumCreated treats a failed result carrying either of these codes differently,
     * skipping its generic failure toast.
     */
    public static boolean isAlbumNameIllegal(int code) {
        return code == 818
                || code == 31004956;
    }

    /**
     * Called from onShareAlbumCreated after the progress dialog is dismissed, with the raw result,
     * which may be null, and the album.
     */
    public interface AlbumCreatedListener {
        void onAlbumCreatedResult(HttpResult result, ShareAlbumData album);
    }
}
