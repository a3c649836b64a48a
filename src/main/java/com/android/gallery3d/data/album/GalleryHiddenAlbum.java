/*
 * Builds the hidden album from media rows whose albumId belongs to a gallery_album row with hide =
 * 1, minus rows with the excluded recycleFlag values, narrowed by the filter clause from
 * getExpandWhereClause. The paged query and the count use the same base clause and the same burst
 * clause, so getMediaItemCount matches what getMediaItem(start, limit) pages through. Each cursor
 * row becomes a hidden image or video through loadOrUpdateHiddenItem, which reuses objects the
 * DataManager already holds. The ChangeNotifier on the media URI, the reset flag and the data sync
 * state feed reload, which bumps the version and clears the cached counts.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryHiddenImage;
import com.android.gallery3d.data.video.GalleryHiddenVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Optional;

public class GalleryHiddenAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag(GalleryHiddenAlbum.class.getSimpleName());
    /**
     * Initial capacity of the empty list returned when no ids are given; it is used nowhere else.
     */
    private static final int DEFAULT_CAPACITY = 10;
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private final ChangeNotifier mNotifier;
    /**
     * Newest showDateToken first, with display name and then _id breaking ties, so rows come back
     * in a fixed order from page to page.
     */
    private static final String ORDER_BY = "showDateToken DESC, _display_name DESC, _id DESC";
    /**
     * Watched by mNotifier, and reload checks its dirty state.
     */
    public static final Uri HIDDEN_FLAG_URI = GalleryMedia.URI;

    public GalleryHiddenAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, new Uri[]{HIDDEN_FLAG_URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.hide_albums);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int limit) {
        return getMediaItem(start, limit, "( is_hw_burst = 0 OR is_hw_burst = 1"
                + " OR ( is_hw_burst = 2 AND  (bucket_id || substr(sourceFileName, 1, length(sourceFileName) "
                + "- length('000.JPG')) NOT IN (SELECT bucket_id || substr(sourceFileName, 1, length"
                + "(sourceFileName) - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1"
                + " AND albumId = 'default-album-4') OR bucket_id || substr(_display_name, 5, length"
                + "(_display_name) - length('000.JPG') - 4) NOT IN (SELECT bucket_id || substr(_display_name, 5"
                + ", length(_display_name) - length('000_COVER.JPG') - 4) FROM gallery_media WHERE "
                + "is_hw_burst = 1 AND albumId = 'default-album-4')) ) ) AND (1=1)", null);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int offset, int limit, String ids) {
        // param invalid
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<MediaItem>(DEFAULT_CAPACITY);
        }
        // The ids text sits inside the IN list, e.g. "3,7" gives "_id in (  3,7)"; the inherited
        // overload receives ORDER_BY and relative_bucket_id as the order columns.
        String selection = "_id in (  " + ids + ")";
        return getMediaItem(offset, limit, selection, null, new OrderColumnItem(
                ORDER_BY, "relative_bucket_id"));
    }

    private ArrayList<MediaItem> getMediaItem(int offset, int limit, String whereClause,
            String[] whereClauseArgs) {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        // Paging goes through the URI's offset and limit, so only that window of rows is read.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, ORDER_BY, offset, limit);
        Cursor cursor = null;
        try {
            // This is the same base clause that getCount builds, so counts and pages cover the
            // same rows; the caller's whereClause comes last, after the filter clause.
            String mWhereClause = "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1) AND "
                    + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                    + getExpandWhereClause() + " AND " + whereClause;
            cursor = mResolver.query(uri, getProjection(), mWhereClause, whereClauseArgs, ORDER_BY);
            if (cursor != null) {
                // The list keeps cursor order, which is ORDER_BY, and holds one item per row.
                while (cursor.moveToNext()) {
                    MediaItem item = loadOrUpdateHiddenItem(cursor, dataManager, mApplication);
                    arrayList.add(item);
                }
            } else {
                LOG.w("query fail: " + uri);
            }
        } catch (SecurityException e) {
            LOG.w("No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return arrayList;
    }

    @Override
    protected String getExpandWhereClause() { // cloud filter, hdc filter & storage filter special handling
        // Types 2, 3 and 4 are storage filters. Types 1 and 5 get their own clause, and any other
        // value gets only the default storage clause added below.
        boolean isStorageFilter = this.mFilterType == 2
                || this.mFilterType == 3
                || this.mFilterType == 4;
        boolean isHandled = false; // have handled where clause
        String whereClause = "";
        if (this.mFilterType == 1) {
            whereClause += " AND " + PhotoShareUtils.CLOUD_ITEM_CLAUSE;
        } else if (this.mFilterType == 5) {
            whereClause += " AND hdc_unique_id > 0";
        } else if (isStorageFilter) {
            // kind of storage filter,add basic where clause
            whereClause += " AND local_media_id!= -1 ";
            if (this.mFilterType == 3) { // inner, where clause is storage_id not in outer ids, is null or ''
                String rangeClause = GalleryMediaUtils.getRangeWhereClause(GalleryStorageManager
                        .getInstance().getOuterGalleryStorageIdsMountedOnCurrentUser(),
                        " NOT IN ", "storage_id");
                // When no outer storage is mounted the range clause is empty, so isHandled stays
                // false and the default clause below applies instead.
                if (!TextUtils.isEmpty(rangeClause)) {
                    whereClause += " AND (" + rangeClause + " OR storage_id IS NULL "
                            + "OR storage_id = '')";
                    isHandled = true;
                }
            } else if (this.mFilterType == 4) { // outer filter
                // For example, type 4 with no outer storage mounted yields " AND local_media_id!=
                // -1  AND  1 != 1", which matches no rows.
                String rangeClause = GalleryMediaUtils.getRangeWhereClause(GalleryStorageManager
                        .getInstance().getOuterGalleryStorageIdsMountedOnCurrentUser(),
                        " IN ", "storage_id");
                if (!TextUtils.isEmpty(rangeClause)) {
                    whereClause += " AND " + rangeClause;
                } else {
                    // do not query outer storage for no sd card add impossible condition
                    whereClause += " AND " + " 1 != 1";
                }
                // Type 4 is always marked handled, so the default clause, which also admits inner
                // storage and cloud items, is never added for it.
                isHandled = true;
            } else {
                GalleryLog.doNothing();
            }
        } else {
            GalleryLog.doNothing();
        }

        // Runs for every type except 4, and except a type 3 that built its range clause. With a
        // storage clause C it appends " AND ((C OR storage_id IS NULL OR storage_id = '') OR
        // <cloud clause>)"; with no storage ids nothing is appended.
        if (!isHandled) { // no handled storage filter, add default
            String clause = GalleryMediaUtils.getRangeWhereClause(
                    GalleryStorageManager.getInstance().getInnerAndOuterStorageIds(), " IN ", "storage_id");
            if (!TextUtils.isEmpty(clause)) {
                whereClause += " AND ((" + clause + " OR storage_id IS NULL OR "
                        + "storage_id = '')" + " OR " + PhotoShareUtils.CLOUD_ITEM_CLAUSE + ")";
            }
        }
        return whereClause;
    }

    /**
     * Counts the rows the private getMediaItem would read for the same whereClause, without
     * paging.
     */
    private int getCount(String whereClause) {
        String mWhereClause = "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1) AND "
                + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                + getExpandWhereClause() + " AND " + whereClause;
        return GalleryDatabaseUtils.queryCount(GalleryMedia.URI, mWhereClause, null);
    }

    @Override
    public synchronized int getMediaItemCount() {
        // -1 marks the count as unknown. reload sets it back to -1 when the data changes, so this
        // query runs at most once per data version.
        if (mCachedCount == -1) {
            mCachedCount = getCount("( is_hw_burst = 0 OR is_hw_burst = 1"
                    + " OR ( is_hw_burst = 2 AND  (bucket_id || substr(sourceFileName, 1, length(sourceFileName) "
                    + "- length('000.JPG')) NOT IN (SELECT bucket_id || substr(sourceFileName, 1, length"
                    + "(sourceFileName) - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1"
                    + " AND albumId = 'default-album-4') OR bucket_id || substr(_display_name, 5, length"
                    + "(_display_name) - length('000.JPG') - 4) NOT IN (SELECT bucket_id || substr(_display_name, 5"
                    + ", length(_display_name) - length('000_COVER.JPG') - 4) FROM gallery_media WHERE "
                    + "is_hw_burst = 1 AND albumId = 'default-album-4')) ) ) AND (1=1)");
        }
        return mCachedCount;
    }

    @Override
    public void reset() {
        // Only sets the flag; the version and the cached counts change on the next reload.
        synchronized (this) {
            mIsDataDirty = true;
        }
    }

    @Override
    public long reload() {
        // Evaluated on every reload before the lock is taken, so the other conditions never skip
        // this call.
        boolean isMounted = isDataSyncStateChanged();
        synchronized (this) {
            // Any of the three triggers gives a new version and clears both cached counts, so
            // callers that compare versions refetch and the next count query runs again.
            if (mNotifier.isDirty() || isMounted || mIsDataDirty) {
                mDataVersion = nextVersionNumber();
                mCachedCount = -1;
                mCachedVideoCount = -1;
                mIsDataDirty = false;
            }
        }
        return mDataVersion;
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        return Optional.empty();
    }

    /**
     * Returns null only when an argument is null. Columns 23 and 26 are positions in the
     * projection the queries use. Only type 1 counts as an image, and every other value, including
     * 3, gets a video path and object; for example, media type 0 with subtype 4 becomes 3 and so a
     * video.
     */
    protected static MediaItem loadOrUpdateHiddenItem(Cursor cursor,
            DataManager dataManager, GalleryApp galleryApp) {
        if (cursor == null || dataManager == null || galleryApp == null) {
            GalleryLog.error(TAG, "loadOrUpdateHiddenItem: cursor or dataManager or app is null");
            return null;
        }
        int mediaType = cursor.getInt(23);
        int subType = cursor.getInt(26);
        // media type 0: treat subtype 4 as type 3, anything else as an image
        if (mediaType == 0) {
            mediaType = subType == 4
                    ? 3
                    : 1;
        }
        boolean isImage = mediaType == 1;
        int id = cursor.getInt(0);
        Path path = isImage ? GalleryHiddenImage.IMAGE_PATH.getChild(id)
                : GalleryHiddenVideo.VIDEO_PATH.getChild(id);
        // The lookup and the create-or-update run under the path's monitor. An existing
        // GalleryMediaItem is refreshed from this row; otherwise a new image or video is built
        // from it.
        synchronized (path) {
            Object obj = dataManager.peekMediaObject(path).orElse(null);
            GalleryMediaItem item = (obj instanceof GalleryMediaItem)
                    ? (GalleryMediaItem) obj : null;
            if (item == null) {
                item = isImage ? new GalleryHiddenImage(path, galleryApp, cursor)
                        : new GalleryHiddenVideo(path, galleryApp, cursor);
            } else {
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public GalleryMediaItem loadOrUpdateItemInfo(Cursor cursor) {
        // Mirrors loadOrUpdateHiddenItem step for step but checks only the cursor and takes the
        // DataManager from mApplication, so a change to the type mapping or the path choice must
        // be made in both.
        if (cursor == null) {
            GalleryLog.error(TAG, "loadOrUpdateItemInfo: cursor is null");
            return null;
        }
        // As in loadOrUpdateHiddenItem, media type 0 becomes 3 when subtype is 4, else 1.
        int mediaType = cursor.getInt(23);
        if (mediaType == 0) {
            mediaType = cursor.getInt(26) == 4 ? 3 : 1;
        }
        boolean isImage = mediaType == 1;
        int id = cursor.getInt(0);
        Path path = isImage ? GalleryHiddenImage.IMAGE_PATH.getChild(id)
                : GalleryHiddenVideo.VIDEO_PATH.getChild(id);
        synchronized (path) {
            Object obj = mApplication.getDataManager().peekMediaObject(path).orElse(null);
            GalleryMediaItem item = (obj instanceof GalleryMediaItem)
                    ? (GalleryMediaItem) obj : null;
            if (item == null) {
                if (isImage) {
                    item = new GalleryHiddenImage(path, mApplication, cursor);
                } else {
                    item = new GalleryHiddenVideo(path, mApplication, cursor);
                }
            } else {
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public boolean isMergeAlbum() {
        return true;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }
}
