/*
 * Presents the gallery items that share one day_mode value as a media set whose name is the
 * supplied display string. Counting and paging both run content-resolver queries filtered by
 * day_mode, burst exclusion and the global exclusion clause, newest showDateToken first.
 * getMediaItemWithRowValue pages by keying each query on the last row a RowValueDataStore
 * remembers instead of a plain offset. Loading the first page refreshes the cover cache,
 * setCoverPath writes to the same cache, and getCoverMediaItem prefers that explicit cover.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RowValueDataStore;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;
import java.util.Optional;

public class DiscoverSearchTime extends GalleryMediaSetBase {
    private static final int INIT_MEDIAITEM_LIST_SIZE = 128;

    private static final String TAG = LogTags.getSearchTag("DiscoverSearchTime");

    /**
     * Changes under any of these URIs reach the notifier, so the next reload reports a new
     * version.
     */
    private static Uri[] sWatchUris = { GalleryMedia.URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ConstantUtils.RELOAD_DISCOVER_SEARCH_TIME };

    private final ChangeNotifier mNotifier;
    private String mDayMode;
    private String mWhereClause;
    private String mOrderClause;

    private String mMediaSetName = "";
    private Path mCoverPath = null;

    /**
     * dayMode is bound to the single placeholder in the where clause, and showTime becomes the
     * set's name.
     */
    public DiscoverSearchTime(Path path, GalleryApp application, String dayMode, String showTime) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        mDayMode = dayMode;
        mMediaSetName = showTime;

        // The clause has exactly one "?", so every query here passes mDayMode as its only own
        // selection argument.
        mWhereClause = "day_mode = ? AND " + BurstUtils.getExcludeBurstNotCoverInSet();
        // Ties on showDateToken are broken by display name and then id, giving each row a fixed
        // position so pages neither overlap nor skip rows.
        mOrderClause = "showDateToken DESC, _display_name DESC, _id DESC";
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    public String getName() {
        return mMediaSetName;
    }

    @Override
    public int getMediaItemCount() {
        long time = System.currentTimeMillis();
        // The count is queried only while the cached value is -1; otherwise the stored count is
        // returned.
        if (mCachedCount == -1) {
            String where = getSqlWhereClause();
            mCachedCount = GalleryDatabaseUtils.queryCount(mResolver, mBaseUri, where,
                    new String[] { mDayMode });
        }
        // Large sets switch to row-value paging
        if (!mIsSupportRowValue) {
            // The flag is only ever raised here, never cleared: a count of 4999 leaves it false,
            // 5000 sets it true.
            mIsSupportRowValue = mCachedCount >= 5000;
        }
        printExcuteInfo(time, "getMediaItemCount");
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long time = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        // The start and count for this page are folded into the query URI together with the order.
        Uri queryUri = decorateQueryExternalFileUri(mBaseUri, mOrderClause, start, count);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>(INIT_MEDIAITEM_LIST_SIZE);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(queryUri, getProjection(), getSqlWhereClause(),
                    new String[] { mDayMode }, mOrderClause);
            if (cursor == null) {
                GalleryLog.warning(TAG, "discover query fail: " + queryUri);
                printExcuteInfo(time, "getMediaItem");
                return items;
            }
            while (cursor.moveToNext()) {
                MediaItem item = (MediaItem) loadOrUpdateItem(cursor, dataManager, mApplication)
                        .orElse(null);
                // Rows for which loadOrUpdateItem yields nothing are added as null entries,
                // keeping list positions aligned with cursor rows.
                items.add(item);
            }
            GalleryLog.warning(TAG, "discover query success: " + queryUri);
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(time, "getMediaItem");
        // Only the first page refreshes the cover cache, since it holds the newest items.
        if (start == 0) {
            updateCoverCache(items, "day_mode", mPath.toString());
        }
        return items;
    }

    private String getSqlWhereClause() {
        String where = mWhereClause + " AND " + getGlobalExcludeWhereClause();
        // With cloud auto-upload off, rows whose local_media_id is -1 are excluded.
        if (!mIsCloudAutoUploadSwitchOpen) {
            where = "local_media_id !=-1 AND " + where;
        }
        return where;
    }

    private String getSqlSelection(RowValueDataStore rowValueDataStore) {
        // The store's row-value clause is placed directly in front of the ordinary where clause,
        // and getRowValueArgs merges its arguments with mDayMode.
        return rowValueDataStore.getQueryClauseWithRowValue() + getSqlWhereClause();
    }

    @Override
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count,
            RowValueDataStore rowValueDataStore) {
        long time = System.currentTimeMillis();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (rowValueDataStore == null) {
            return items;
        }
        // prepareRowValue decides the direction; when it returns true, rows are read in reverse
        // order and flipped back below.
        boolean isList = rowValueDataStore
                .prepareRowValue(start, count, "showDateToken");
        // The offset comes from the store rather than from start, because the row-value clause
        // already narrows which rows are read.
        int offset = rowValueDataStore.getOffset();
        Uri queryUri = decorateQueryExternalFileUri(mBaseUri, mOrderClause, offset, count);
        Cursor cursor = null;
        try {
            String rowValueClause = getSqlWhereClause();
            // An empty row-value clause means no anchor row is known, so a plain offset query with
            // the normal order is used.
            if (!rowValueDataStore.getQueryClauseWithRowValue().isEmpty()) {
                rowValueClause = getSqlSelection(rowValueDataStore);
                cursor = mResolver.query(queryUri, getProjection(), rowValueClause,
                        rowValueDataStore.getRowValueArgs(new String[] { mDayMode }),
                        getOrderByClause(isList, false, mOrderClause));
            } else {
                cursor = mResolver.query(queryUri, getProjection(), rowValueClause,
                        new String[] { mDayMode }, mOrderClause);
            }
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail: " + queryUri);
                printExcuteInfo(time, "getMediaItemWithRowValue");
                return items;
            }
            while (cursor.moveToNext()) {
                MediaItem item = (MediaItem) loadOrUpdateItem(cursor,
                        mApplication.getDataManager(), mApplication).orElse(null);
                if (isList) {
                    // Inserting at the head reverses the cursor order, restoring the normal
                    // newest-first order of the list.
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        // The last item's id, display name, show time and absolute index are stored as the anchor
        // for the next page; for example, start 100 with 50 items records index 149.
        if (!items.isEmpty()) {
            MediaItem item = items.get(items.size() - 1);
            rowValueDataStore.setRowValueParameters(item.getId(), item.getDisplayName(),
                    item.getDetailShowTime(), items.size() + start - 1);
        }
        printExcuteInfo(time, "getMediaItemWithRowValue");
        if (start == 0) {
            updateCoverCache(items, "day_mode", mPath.toString());
        }
        return items;
    }
    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        if (mCoverPath != null) {
            MediaItem item = (MediaItem) dataManager.getMediaObject(mCoverPath).orElse(null);
            // A cloud placeholder has its cached object cleared from the path, and the path is
            // resolved again.
            if (item != null && item.isCloudPlaceholder()) {
                mCoverPath.clearObject();
                item = (MediaItem) dataManager.getMediaObject(mCoverPath).orElse(null);
            }
            if (item != null) {
                return Optional.of(item);
            }
        }
        // With no usable explicit cover, the base class chooses one.
        return super.getCoverMediaItem();
    }
    protected void setCoverPath(Path path) {
        mCoverPath = path;
        if (path != null) {
            int type;
            // Video paths are cached with type 3 and all other paths with type 1, keyed by this
            // set's path and the cover's suffix.
            if (GalleryVideo.VIDEO_PATH.equals(path.getParent())) {
                type = 3;
            } else {
                type = 1;
            }
            CoverCacheUtils.updateCache("day_mode", mPath.toString(), path.getSuffix(), type);
        }
    }
}
