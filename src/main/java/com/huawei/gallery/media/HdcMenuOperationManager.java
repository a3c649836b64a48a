/*
 * Mirrors gallery menu actions (favorite, rename, comment, hide, recycle, delete, move, copy) onto
 * rows of the table at DataUtils.HDC_FILE_URI and onto album tables. Each public method first
 * checks PhotoShareUtils.isSmartStoreSyncSwitchOpen() and its arguments, and does nothing (or
 * returns -1 or 0) when a check fails. Copy and re-upload paths read the current row through
 * LocalHdcSyncToken, carry a fixed set of columns into new ContentValues with retrieveCopyValues,
 * insert a new row and parse its id from the returned Uri. The mAlbumHdcFlag map is shared state:
 * onPasteWorkerStart and onPasteWorkerEnd clear it, so checkAndInsertAlbum forces an album upload
 * check once per target directory in a paste run. Several paths call HdcSdkProxy.startSync after
 * an update changes at least one row.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorkerUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HdcMenuOperationManager {
    private static final String TAG = LogTags.getAppTag(HdcMenuOperationManager.class.getSimpleName());
    /**
     * Keys are paste target directories. A value of 1 means checkHdcAlbumNeedUpload was already
     * forced for that directory since the map was last cleared.
     */
    private Map<String, Integer> mAlbumHdcFlag = new HashMap();

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates INSTANCE
     * once and lazily, with no explicit locking.
     */
    private static class Instance {
        private static final HdcMenuOperationManager INSTANCE = new HdcMenuOperationManager();

        private Instance() {
        }
    }

    private HdcMenuOperationManager() {
    }

    public static HdcMenuOperationManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Writes is_favorite as 1 or 0 on the row whose _id is hdcLocalMediaId. A sync with code 14 is
     * started only when the update reports at least one changed row. Ids of zero or below are
     * ignored.
     */
    public void updateMyFavorite(ContentResolver resolver, int hdcLocalMediaId, boolean isFavorite) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && hdcLocalMediaId > 0) {
            ContentValues values = new ContentValues();
            values.put("is_favorite", Integer.valueOf(isFavorite ? 1 : 0));

            if (GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, values, "_id=?", new String[]{String.valueOf(hdcLocalMediaId)}) > 0) {
                HdcSdkProxy.getInstance().startSync(14, true);
            }
        }
    }

    /**
     * Addresses the row by appending the id to the table URI rather than by a where clause. The
     * caller chooses the columns, and a failed update is only logged.
     */
    public void rename(ContentResolver resolver, int hdcLocalMediaId, ContentValues values) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && hdcLocalMediaId > 0 && values != null) {
            Uri uri = Uri.withAppendedPath(DataUtils.HDC_FILE_URI, String.valueOf(hdcLocalMediaId));
            if (GalleryDatabaseUtils.update(resolver, uri, values, null, null) <= 0) {
                GalleryLog.debug(TAG, "rename fail, hdcLocalMediaId = " + hdcLocalMediaId);
            }
        }
    }

    /**
     * Writes the comment in two places: the MediaStore images row keyed by the local media id,
     * then the row at DataUtils.HDC_FILE_URI through updateAndReUploadHdc. The same ContentValues
     * object feeds both.
     */
    public void updateUserComment(Context context, MediaItem item, String comment) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && context != null && item != null && comment != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                int localMediaId;
                int hdcLocalMediaId;

                ContentValues values = new ContentValues();
                values.put("user_comment", comment);
                File file = new File(item.getFilePath());
                // _size is sent only when the file exists, so the stored size follows the file's
                // current length after the comment was written.
                if (file.exists()) {
                    values.put("_size", Long.valueOf(file.length()));
                }

                // The local id comes from getLocalMediaId for GalleryMediaItem but from getId for
                // LocalMediaItem. Any other item type returns before either table is touched.
                if (item instanceof GalleryMediaItem) {
                    GalleryMediaItem hdcItem = (GalleryMediaItem) item;
                    localMediaId = hdcItem.getLocalMediaId();
                    hdcLocalMediaId = hdcItem.getHdcLocalMediaId();
                } else if (item instanceof LocalMediaItem) {
                    LocalMediaItem localItem = (LocalMediaItem) item;
                    localMediaId = localItem.getId();
                    hdcLocalMediaId = localItem.getHdcLocalMediaId();
                } else {
                    return;
                }

                GalleryLog.debug(TAG, "updateUserComment, localMediaId = " + localMediaId + ", hdcLocalMediaId = " + hdcLocalMediaId);

                Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String externalWhere ="_id" + "=?";
                String[] selection = {String.valueOf(localMediaId)};
                // Uses the resolver from GalleryUtils.getContext() rather than the one from the
                // passed context. A failure is only logged, and the second update below still
                // runs.
                if (GalleryDatabaseUtils.update(GalleryUtils.getContext().getContentResolver(), externalUri, values, externalWhere, selection) <= 0) {
                    GalleryLog.debug(TAG, "update external's user_comment fail, localMediaId = " + localMediaId);
                }

                // updateAndReUploadHdc adds path, id and marker keys to this same values object,
                // so it must not be reused afterwards as a pure comment update.
                HdcMenuOperationManager.getInstance().updateAndReUploadHdc(resolver, item, values);
            }
        }
    }

    public void updateHideItemState(ContentResolver resolver, Bundle data, int hdcLocalMediaId) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && data != null && hdcLocalMediaId > 0) {
            // A missing key reads as 0 and exits below. Only 1 (hide, is_hidden=1) and 2 (unhide,
            // is_hidden=0) lead to a write. Any other value returns without writing.
            int hideFlag = data.getInt("hideFlag", 0);
            boolean isValidFlag = hideFlag != 0;
            if (!isValidFlag) {
                return;
            }

            ContentValues values = new ContentValues();
            if (hideFlag == 1) {
                values.put("is_hidden", Integer.valueOf(1));
            } else if (hideFlag == 2) {
                values.put("is_hidden", Integer.valueOf(0));
            } else {
                return;
            }

            if (GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, values, "_id=?", new String[]{String.valueOf(hdcLocalMediaId)}) <= 0) {
                GalleryLog.debug(TAG, "updateHideItemState fail, hdcLocalMediaId = " + hdcLocalMediaId);
            }
        }
    }

    public void updateRecycleItemState(ContentResolver resolver, int hdcLocalMediaId, int recycleFlag) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && hdcLocalMediaId > 0) {
            ContentValues values = new ContentValues();
            // recycleFlag is stored as given, with no range check. recycled_time is wall-clock
            // milliseconds taken at call time.
            values.put("is_recycle", Integer.valueOf(recycleFlag));
            values.put("recycled_time", Long.valueOf(System.currentTimeMillis()));
            if (GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, values, "_id=?", new String[]{String.valueOf(hdcLocalMediaId)}) <= 0) {
                GalleryLog.debug(TAG, "recycleHdcItem fail, hdcLocalMediaId = " + hdcLocalMediaId);
            }
        }
    }

    public void batchUpdateRecycleItemsState(ContentResolver resolver, List<String> fileIds, int recycleFlag) {
        // A null or empty list returns early, which also keeps the IN clause below from being
        // built with no placeholders.
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && fileIds != null && fileIds.size() != 0) {
            ContentValues values = new ContentValues();
            values.put("is_recycle", Integer.valueOf(recycleFlag));
            values.put("recycled_time", Long.valueOf(System.currentTimeMillis()));

            long startime = System.currentTimeMillis();
            // Builds one placeholder per id and binds the ids as arguments. For example, three ids
            // give "_id IN ( ?,?,? )".
            int number = GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, values, "_id IN ( " + TextUtils.join(",", Collections.nCopies(fileIds.size(), "?")) + " )", fileIds.toArray(new String[0]));

            GalleryLog.debug(TAG, "batchUpdateRecycleItemsState all count: " + fileIds.size() + " success: " + number + " cost:" + (System.currentTimeMillis() - startime));
        }
    }

    /**
     * Deletes through EXTERNAL_CUSTOMIZATION_FILE_URI, not HDC_FILE_URI, using the same id.
     * Returns the number of deleted rows, or 0 when the gate or the arguments fail.
     */
    public int deleteRecycleItem(ContentResolver resolver, int hdcLocalMediaId) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen() || resolver == null || hdcLocalMediaId <= 0) {
            return 0;
        }

        int deleteCount = GalleryDatabaseUtils.delete(resolver, DataUtils.EXTERNAL_CUSTOMIZATION_FILE_URI, "_id = ?", new String[]{String.valueOf(hdcLocalMediaId)});
        if (deleteCount <= 0) {
            GalleryLog.debug(TAG, "deleteRecycleItem fail, hdcLocalMediaId = " + hdcLocalMediaId);
        }
        return deleteCount;
    }

    public void batchDeleteRecycleItems(ContentResolver resolver, List<String> fileIds) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && fileIds != null && fileIds.size() != 0) {
            long startime = System.currentTimeMillis();
            // Uses the same placeholder scheme as batchUpdateRecycleItemsState, one "?" per id.
            int deleteCount = GalleryDatabaseUtils.delete(resolver, DataUtils.EXTERNAL_CUSTOMIZATION_FILE_URI, "_id IN ( " + TextUtils.join(",", Collections.nCopies(fileIds.size(), "?")) + " )", fileIds.toArray(new String[0]));

            GalleryLog.debug(TAG, fileIds.size() + "'s hdcLocalMediaId batchDeleteRecycleItems ok. success: " + deleteCount + " cost: " + (System.currentTimeMillis() - startime));
            // Empties the caller's list after the delete, so callers must not rely on its contents
            // afterwards.
            fileIds.clear();
        }
    }

    /**
     * Acts only on a MediaItem whose isContainHdc() is true. It repoints the row's path columns to
     * the paste target directory and sets the bucket id from that directory and the bucket name
     * from "key-targetfilename".
     */
    public void processMoveOperation(ContentResolver resolver, MediaObject object, Bundle data) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && resolver != null && data != null) {
            if (!(object instanceof MediaItem)) {
                return;
            }

            MediaItem item = (MediaItem) object;
            if (!item.isContainHdc()) {
                return;
            }

            String targetDir = PasteWorkerUtils.getTargetDir(item, data);
            // relative_path is derived from the target directory, not from the item's current
            // location.
            String relativePath = PhotoShareDataUtils.getRelativePathForMedia(targetDir);

            int hdcLocalMediaId;
            String displayName;
            ContentValues values = new ContentValues();
            values.put("relative_path", relativePath);
            if (item instanceof GalleryMediaItem) {
                GalleryMediaItem hdcItem = (GalleryMediaItem) item;
                hdcLocalMediaId = hdcItem.getHdcLocalMediaId();
                displayName = hdcItem.getDisplayName();
            } else if (item instanceof LocalMediaItem) {
                LocalMediaItem localItem = (LocalMediaItem) item;
                hdcLocalMediaId = localItem.getHdcLocalMediaId();
                displayName = localItem.getDisplayName();
            } else {
                return;
            }
            // Runs before the row update, so a forced album upload check is made for a new target
            // directory before the first item moved into it. Moving five items into one directory
            // in a single run triggers that check once.
            checkAndInsertAlbum(item, data);
            // The display name is kept, so only the directory part of _data and src_path changes.
            String filePath = targetDir + File.separator + displayName;
            values.put("src_path", filePath);
            values.put("_data", filePath);
            values.put("_display_name", displayName);
            String targetFileName = data.getString("key-targetfilename");
            values.put("bucket_id", Integer.valueOf(GalleryUtils.getBucketId(targetDir)));
            values.put("bucket_display_name", targetFileName);
            Uri uri = Uri.withAppendedPath(DataUtils.HDC_FILE_URI, String.valueOf(hdcLocalMediaId));
            if (GalleryDatabaseUtils.update(resolver, uri, values, null, null) <= 0) {
                GalleryLog.debug(TAG, "processMoveOperation fail, hdcLocalMediaId = " + hdcLocalMediaId);
            }
        }
    }

    /**
     * A given target directory is recorded in mAlbumHdcFlag after its first forced check, and
     * later calls for it return early until the map is cleared.
     */
    private void checkAndInsertAlbum(MediaItem item, Bundle data) {
        String targetPath = PasteWorkerUtils.getTargetDir(item, data);
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }

        // containsKey is tested first so get never returns null for the Integer comparison, which
        // would throw on unboxing.
        boolean isAlbumDeal = mAlbumHdcFlag.containsKey(targetPath) && mAlbumHdcFlag.get(targetPath) == 1;
        if (isAlbumDeal) {
            return;
        }

        checkHdcAlbumNeedUpload(data, true);
        mAlbumHdcFlag.put(targetPath, 1);
    }

    /**
     * Returns the new row's id parsed from the insert Uri. Returns -1 when the gate fails, the
     * object is not a MediaItem, the source row cannot be read, or the insert Uri cannot be
     * parsed.
     */
    public int processCopyOperation(ContentResolver resolver, MediaObject object, Bundle data) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen() || resolver == null || data == null) {
            return -1;
        }
        if (!(object instanceof MediaItem)) {
            return -1;
        }

        Optional<ContentValues> optionalValues = buildCopyValues((MediaItem) object, data);
        if (!optionalValues.isPresent()) {
            return -1;
        }
        return parseIdFromHdcUri(GalleryDatabaseUtils.insert(resolver, DataUtils.HDC_FILE_URI, optionalValues.get()));
    }

    /**
     * Clearing the map at both start and end keeps entries from one paste run from suppressing
     * album checks in the next.
     */
    public void onPasteWorkerStart() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        mAlbumHdcFlag.clear();
    }

    public void onPasteWorkerEnd() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        mAlbumHdcFlag.clear();
    }

    /**
     * Loads the source row by hdcLocalMediaId and takes the first result in ascending _id order.
     * It returns empty when no row matches or the item type is unsupported. copy_src records the
     * source's unique id, and the paths point at the target directory with the source's display
     * name.
     */
    private Optional<ContentValues> buildCopyValues(MediaItem item, Bundle data) {
        long hdcUniqueId;
        int hdcLocalMediaId;
        if (item instanceof GalleryMediaItem) {
            GalleryMediaItem hdcItem = (GalleryMediaItem) item;
            hdcUniqueId = hdcItem.getHdcUniqueId();
            hdcLocalMediaId = hdcItem.getHdcLocalMediaId();
        } else if (item instanceof LocalMediaItem) {
            LocalMediaItem localItem = (LocalMediaItem) item;
            hdcUniqueId = localItem.getHdcUniqueId();
            hdcLocalMediaId = localItem.getHdcLocalMediaId();
        } else {
            return Optional.empty();
        }

        String where = "_id=?";
        String[] selection = {String.valueOf(hdcLocalMediaId)};
        String orderBy = "_id ASC";
        // The lookup uses LocalHdcSyncToken.queryCurrentMediaByIgnoreSync rather than the resolver
        // passed to the public method.
        List<GalleryMedia> galleryMedias = LocalHdcSyncToken.queryCurrentMediaByIgnoreSync(DataUtils.HDC_FILE_URI, where, selection, orderBy);

        if (galleryMedias.size() <= 0) {
            return Optional.empty();
        }

        ContentValues contentValues = galleryMedias.get(0).getValues();

        ContentValues values = new ContentValues();
        String targetDir = PasteWorkerUtils.getTargetDir(item, data);
        String displayName = contentValues.getAsString("_display_name");
        String filePath = targetDir + File.separator + displayName;
        String relativePath = PhotoShareDataUtils.getRelativePathForMedia(targetDir);
        values.put("copy_src", Long.valueOf(hdcUniqueId));
        values.put("_data", filePath);
        values.put("src_path", filePath);
        values.put("relative_path", relativePath);
        retrieveCopyValues(contentValues, values);

        return Optional.of(values);
    }

    /**
     * Copies metadata from the current row first and then calls putAll with valuesNow, so caller
     * keys win on any clash. For example, a user_comment in valuesNow replaces the one taken from
     * description.
     */
    private Optional<ContentValues> buildCopyValues(int hdcLocalMediaId, ContentValues valuesNow) {
        String where = "_id=?";
        String[] selection = {String.valueOf(hdcLocalMediaId)};
        String orderBy = "_id ASC";
        List<GalleryMedia> galleryMedias = LocalHdcSyncToken.queryCurrentMediaByIgnoreSync(DataUtils.HDC_FILE_URI, where, selection, orderBy);

        if (galleryMedias.size() <= 0) {
            return Optional.empty();
        }

        GalleryMedia galleryMedia = galleryMedias.get(0);
        ContentValues values = new ContentValues();

        retrieveCopyValues(galleryMedia.getValues(), values);
        values.putAll(valuesNow);

        return Optional.of(values);
    }

    /**
     * Copies a fixed column set and renames two columns: description becomes user_comment and
     * is_hw_favorite becomes is_favorite. A key absent from the source comes back null from
     * getAsLong, getAsString or getAsInteger, and is then stored as null.
     */
    private void retrieveCopyValues(ContentValues from, ContentValues to) {
        to.put("_size", from.getAsLong("_size"));
        to.put("date_added", from.getAsLong("date_added"));
        to.put("date_modified", from.getAsLong("date_modified"));
        to.put("mime_type", from.getAsString("mime_type"));
        to.put("title", from.getAsString("title"));
        to.put("user_comment", from.getAsString("description"));
        to.put("_display_name", from.getAsString("_display_name"));
        // orientation is copied only when present and not -1, so -1 leaves the key unset instead
        // of storing it.
        if (from.containsKey("orientation") && from.getAsInteger("orientation").intValue() != -1) {
            to.put("orientation", from.getAsInteger("orientation"));
        }
        to.put("datetaken", from.getAsLong("datetaken"));
        to.put("duration", from.getAsInteger("duration"));
        to.put("media_type", from.getAsInteger("media_type"));
        to.put("width", from.getAsInteger("width"));
        to.put("height", from.getAsInteger("height"));
        to.put("is_favorite", from.getAsInteger("is_hw_favorite"));
        to.put("special_file_type", from.getAsInteger("special_file_type"));
        to.put("hw_rectify_offset", from.getAsInteger("hw_rectify_offset"));
    }

    /**
     * Returns -1 for a null Uri or for a path that does not start with the table's path. Otherwise
     * it parses the text after the base path plus File.separator. For example, a base path P with
     * a returned path of P, separator, 42 gives 42. Text that is not a number falls back to the -1
     * default passed to Utils.parseIntSafely.
     */
    private int parseIdFromHdcUri(Uri uri) {
        if (uri == null) {
            return -1;
        }
        String uriPath = uri.getPath();
        String hdcUriPath = DataUtils.HDC_FILE_URI.getPath();
        if (uriPath == null || hdcUriPath == null || !uriPath.startsWith(hdcUriPath)) {
            return -1;
        }
        String subStr = hdcUriPath + File.separator;
        String parseStr = uriPath.substring(uriPath.indexOf(subStr) + subStr.length());
        return Utils.parseIntSafely(parseStr, -1);
    }

    /**
     * Flags the row with upload_file=1 and starts a sync with code 14 only when a row was changed.
     */
    public void tryReUploadHdc(ContentResolver resolver, int hdcLocalMediaId) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        if (resolver == null || hdcLocalMediaId <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("upload_file", Integer.valueOf(1));
        int count = GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, values, "_id=?", new String[]{String.valueOf(hdcLocalMediaId)});
        if (count > 0) {
            HdcSdkProxy.getInstance().startSync(14, true);
        }
    }

    /**
     * Replaces a row with a fresh copy so it uploads again. It enriches valuesNow in place, merges
     * it with the old row's metadata, and detaches the old row. Only if that detach changes a row
     * does it delete through the customization URI, insert the new row, repoint GalleryMedia rows
     * to the new id and start a sync.
     */
    public void updateAndReUploadHdc(ContentResolver resolver, MediaItem item, ContentValues valuesNow) {
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && valuesNow != null && resolver != null && item != null && item.isContainHdc()) {
            int localMediaId;
            int hdcLocalMediaId;
            if (item instanceof GalleryMediaItem) {
                GalleryMediaItem hdcItem = (GalleryMediaItem) item;
                hdcLocalMediaId = hdcItem.getHdcLocalMediaId();
                localMediaId = hdcItem.getLocalMediaId();
            } else if (item instanceof LocalMediaItem) {
                LocalMediaItem localItem = (LocalMediaItem) item;
                hdcLocalMediaId = localItem.getHdcLocalMediaId();
                localMediaId = localItem.getId();
            } else {
                return;
            }
            // The new row is given an explicitly null unique_id, and is marked through
            // key_extension.
            valuesNow.putNull("unique_id");
            valuesNow.put("key_extension", "needUploadFile");
            // Paths and local_media_id are taken from the item's current file, not from the old
            // row, so the new row reflects where the file is now.
            String relativePathNow = PhotoShareDataUtils.getRelativePathForMedia(item.getFilePath());
            valuesNow.put("_data", item.getFilePath());
            valuesNow.put("src_path", item.getFilePath());
            valuesNow.put("relative_path", relativePathNow);
            valuesNow.put("local_media_id", Integer.valueOf(localMediaId));
            // Must run before the old row is blanked below, because it reads metadata from that
            // row. An empty result stops here with nothing written.
            Optional<ContentValues> optionalValues = buildCopyValues(hdcLocalMediaId, valuesNow);
            if (!optionalValues.isPresent()) {
                return;
            }

            ContentValues values = optionalValues.get();
            ContentValues dataValues = new ContentValues();
            String nullStr = "";
            dataValues.put("src_path", nullStr);
            // Clearing src_path and setting local_media_id to -1 unlinks the old row from the
            // local file before the replacement is inserted.
            dataValues.put("local_media_id", Integer.valueOf(-1));
            if (GalleryDatabaseUtils.update(resolver, DataUtils.HDC_FILE_URI, dataValues, "_id=?", new String[]{String.valueOf(hdcLocalMediaId)}) > 0) {
                deleteRecycleItem(resolver, hdcLocalMediaId);
                Uri hdcUri = GalleryDatabaseUtils.insert(resolver, DataUtils.HDC_FILE_URI, values);
                // Becomes -1 if the insert returns a Uri that cannot be parsed. That value is
                // still written as hdc_local_media_id below.
                int newHdcLocalMediaId = parseIdFromHdcUri(hdcUri);
                ContentValues extraValues = new ContentValues();
                extraValues.put("dirty", Integer.valueOf(1));
                extraValues.put("hdc_unique_id", Long.valueOf(0L));
                extraValues.put("hdc_local_media_id", Integer.valueOf(newHdcLocalMediaId));
                String where = "hdc_local_media_id" + " =? ";
                String[] selection = {String.valueOf(hdcLocalMediaId)};
                // Every GalleryMedia row that pointed at the old id is marked dirty, gets
                // hdc_unique_id 0, and points at the new id.
                GalleryDatabaseUtils.update(GalleryMedia.URI, extraValues, where, selection);
                HdcSdkProxy.getInstance().startSync(14, true);
            }
        }
    }

    /**
     * Deletes album rows whose albumId matches. An empty or null id returns early, and a delete
     * that removes no rows is only logged.
     */
    public void deleteAlbumByAlbumId(String albumid) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        if (TextUtils.isEmpty(albumid)) {
            return;
        }
        if (GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_CUSTOMIZATION_ALBUMS_URI, "albumId = ?", new String[]{albumid}) <= 0) {
            GalleryLog.debug(TAG, "deleteAlbumByAlbumId fail, albumId = " + albumid);
        }
    }

    /**
     * Same as deleteAlbumByAlbumId, but matches on relativeBucketId.
     */
    public void deleteAlbumByRelativeBucketId(String relativeBucketId) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        if (TextUtils.isEmpty(relativeBucketId)) {
            return;
        }
        if (GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_CUSTOMIZATION_ALBUMS_URI, "relativeBucketId = ?", new String[]{relativeBucketId}) <= 0) {
            GalleryLog.debug(TAG, "deleteAlbumByRelativeBucketId fail, relativeBucketId = " + relativeBucketId);
        }
    }

    /**
     * Builds lPath from "key-targetpath" and albumName from "key-targetfilename", then delegates
     * to the ContentValues overload.
     */
    public void checkHdcAlbumNeedUpload(Bundle data, boolean isForce) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen() || data == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lPath", data.getString("key-targetpath"));
        values.put("albumName", data.getString("key-targetfilename"));
        checkHdcAlbumNeedUpload(values, isForce);
    }

    /**
     * Looks up the gallery album by the relative path of lPath and logs and returns if it is
     * absent. The upload record is set when the album's onHdc value is 1 or when isForce is true.
     */
    public void checkHdcAlbumNeedUpload(ContentValues values, boolean isForce) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen() || values == null) {
            return;
        }
        String albumPath = values.getAsString("lPath");
        String relativePath = PhotoShareDataUtils.getRelativePath(albumPath);
        Optional<GalleryAlbum> optionalAlbum = MenuMediaOperation.getAlbum(relativePath);
        if (!optionalAlbum.isPresent()) {
            GalleryLog.debug(TAG, "checkHdcAlbumNeedUpload, dstAlbumPath not exist");
            return;
        }
        GalleryAlbum galbum = optionalAlbum.get();
        boolean isUpload = galbum.getOnHdc() == 1;
        if (isUpload || isForce) {
            ContentValues newvalues = galbum.getValues();
            String albumName = values.getAsString("albumName");
            setHdcAlbumNeedUpload(new GalleryAlbum.AlbumInfo(albumPath, null, albumName), newvalues);
        }
    }

    /**
     * The non-forced form acts only on albums whose onHdc value is 1.
     */
    public void checkHdcAlbumNeedUpload(Bundle data) {
        checkHdcAlbumNeedUpload(data, false);
    }

    /**
     * values must hold a non-null hdcUploadStatus, since it is unboxed with intValue(). When that
     * status is not 1, the reserve column gets "needUpload". An album already listed by
     * HdcSyncUtils.queryMediaLibraryAlbums only has reserve updated; otherwise a new album record
     * is inserted.
     */
    private void setHdcAlbumNeedUpload(GalleryAlbum.AlbumInfo info, ContentValues values) {
        if (info == null || values == null) {
            return;
        }
        ContentValues reserve = new ContentValues();
        if (values.getAsInteger("hdcUploadStatus").intValue() != 1) {
            reserve.put("reserve", "needUpload");
        }
        // sqlEscapeString quotes the value into the clause, so relativeBucketId abc becomes
        // relativeBucketId = 'abc'. A missing value goes through String.valueOf and becomes the
        // text 'null'.
        String whereClause = "relativeBucketId = " + DatabaseUtils.sqlEscapeString(String.valueOf(values.getAsString("relativeBucketId")));
        List<String> albumlist = HdcSyncUtils.queryMediaLibraryAlbums(whereClause);
        boolean isExist = albumlist.size() != 0;
        if (isExist) {
            // An existing album whose upload status is already 1 has nothing in reserve, so no
            // update is issued.
            if ("needUpload".equals(reserve.getAsString("reserve"))) {
                Uri uri = MergedMedia.HDC_ALBUM_URI;
                // The where clause already carries the escaped value inline, so no selection
                // arguments are passed.
                int number = GalleryDatabaseUtils.update(uri, reserve, whereClause, null);
                GalleryLog.debug(TAG, "setHdcAlbumNeedUpload:hdc album exist, update reserve ret=" + number);
            } else {
                GalleryLog.debug(TAG, "setHdcAlbumNeedUpload:hdc album exist and uploadStatus is true, skip update");
            }
            return;
        }
        // A new record carries the gallery album's upload status and, when that status is not 1,
        // the "needUpload" reserve marker. HdcSyncUtils.retrieveHdcAlbumValueFromGallery adds
        // further columns from the gallery album values.
        reserve.put("uploadStatus", values.getAsInteger("hdcUploadStatus"));
        HdcSyncUtils.retrieveHdcAlbumValueFromGallery(values, reserve);
        Uri insertUri = GalleryDatabaseUtils.insert(MergedMedia.HDC_ALBUM_URI, reserve);
        if (insertUri == null) {
            GalleryLog.debug(TAG, "setHdcAlbumNeedUpload, insert new hdc album record fail");
        }
    }
}
