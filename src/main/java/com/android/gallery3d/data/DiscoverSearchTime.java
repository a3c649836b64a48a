/*
 * Serves the media items of one day_mode value for time-based search suggestions. It counts rows
 * and loads rows from the inherited base URI that match that day_mode, leaving out hidden items,
 * some burst and recycle states, and, when the cloud auto-upload switch is off, rows without a
 * local media id. Both item loaders return at most the first row in date order, and a call
 * starting at 0 also refreshes the cover cache. The owning set sets the cover through
 * setCoverPath, and getCoverMediaItem prefers that cover over the inherited one.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;

public class DiscoverSearchTime extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getSearchTag("DiscoverSearchTime");

    /**
     * mNotifier tracks change notifications on these URIs, and reload hands it to the inherited
     * reload.
     */
    private static Uri[] sWatchUris = new Uri[] {
        GalleryMedia.URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        ConstantUtils.RELOAD_DISCOVER_SEARCH_TIME
    };

    private String mMediaSetName = "";
    private final ChangeNotifier mNotifier;
    private String mDayMode;
    private String mWhereClause;
    private String mOrderClause;
    /**
     * Stays null until the owning set calls setCoverPath, and while null getCoverMediaItem uses
     * the inherited cover.
     */
    private Path mCoverPath = null;

    public DiscoverSearchTime(Path path, GalleryApp application, String dayMode, String strName) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        mDayMode = dayMode;
        mMediaSetName = strName;
        // The single ? placeholder is bound to mDayMode, and getSqlWhereClause only adds text
        // without placeholders, so the plain queries pass exactly one selection argument.
        mWhereClause = "day_mode = ?"
                + " AND " + BurstUtils.getExcludeBurstNotCoverInSet()
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        // Newest showDateToken comes first, with display name and id as tie-breakers, so rows that
        // share a date keep a fixed order; the row-value path reuses this order.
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
        long execStart = System.currentTimeMillis();
        // -1 means the count has not been computed yet; once it is cached, later calls return it
        // without querying.
        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                String whereClause = getSqlWhereClause();
                cursor = mResolver.query(mBaseUri, new String[] { "count(1)" }, whereClause,
                        new String[] { mDayMode }, null);
                // A null cursor or an exception returns 0 without caching it, so the next call
                // queries again; the exception paths also skip the timing log.
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    printExcuteInfo(execStart, "getMediaItemCount");
                    return 0;
                }
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
                GalleryLog.w(TAG, "query done: " + mCachedCount);
            } catch (SecurityException ex) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
                GalleryLog.w(TAG, "query count fail." + ex.getMessage());
                return 0;
            } catch (Exception e) {
                GalleryLog.w(TAG, "query count fail.");
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        // The flag only moves from false to true: 5000 rows turns it on, 4999 leaves it as it was,
        // and a smaller count later never turns it off.
        if (!mIsSupportRowValue) {
            mIsSupportRowValue = (mCachedCount >= 5000) ? true : false;
        }
        printExcuteInfo(execStart, "getMediaItemCount");
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long execStart = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        // The start and count go into the URI, yet the list gets at most one item from the cursor.
        Uri uri = decorateQueryExternalFileUri(mBaseUri, mOrderClause, start, count);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>(128);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            String whereClause = getSqlWhereClause();
            cursor = mResolver.query(uri, PROJECTION, whereClause, new String[] { mDayMode },
                    mOrderClause);
            if (cursor == null) {
                GalleryLog.w(TAG, "discover query fail: " + uri);
                printExcuteInfo(execStart, "getMediaItem");
                return items;
            }
            // Only the first record of the day is needed.
            if (cursor.moveToNext()) {
                items.add(loadOrUpdateItem(cursor, dataManager, mApplication));
            }
            GalleryLog.w(TAG, "discover query success: " + uri);
        } catch (SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(execStart, "getMediaItem");
        // Only the first page refreshes the cover cache entry under the "day_mode" key and this
        // set's path.
        if (start == 0) {
            updateCoverCache(items, "day_mode", mPath.toString());
        }
        return items;
    }

    private String getSqlWhereClause() {
        String whereClause = mWhereClause + " AND " + mExcludeHiddenWhereClause;
        // With the switch off, rows whose local_media_id is -1 are excluded in front of the shared
        // clause.
        if (!mIsCloudAutoUploadSwitchOpen) {
            whereClause = "local_media_id !=-1 AND " + whereClause;
        }
        return whereClause;
    }

    private String getSqlSelection(RowValueDataStore dataStore) {
        // The row-value clause goes first and is joined to the shared clause with no separator
        // added here.
        String whereClause = dataStore.getQueryClauseWithRowValue();
        whereClause += getSqlWhereClause();
        return whereClause;
    }

    @Override
    @SuppressWarnings("PMD.AvoidReassigningParameters")
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count,
            RowValueDataStore dataStore) {
        GalleryUtils.assertNotInRenderThread();
        long execStart = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // Without a data store no query runs and the list stays empty.
        if (dataStore == null) {
            return items;
        }
        // The offset for the URI comes from the data store, not from start, and realDesc tells
        // whether the query runs in reversed order.
        boolean realDesc = dataStore.prepareRowValue(start, count,
                "showDateToken");
        Uri uri = decorateQueryExternalFileUri(mBaseUri, mOrderClause,
                dataStore.getOffset(), count);
        Cursor cursor = null;
        String whereClause = getSqlWhereClause();
        try {
            // An empty row-value clause falls back to the same query as getMediaItem.
            if (!dataStore.getQueryClauseWithRowValue().isEmpty()) {
                whereClause = getSqlSelection(dataStore);
                String selectionArgs[] = dataStore.getRowValueArgs(new String[] {
                        mDayMode
                });
                String sortOrder = getOrderByClause(realDesc, false, mOrderClause);
                cursor = mResolver
                        .query(uri, PROJECTION, whereClause, selectionArgs, sortOrder);
            } else {
                cursor = mResolver
                        .query(uri, PROJECTION, whereClause, new String[] { mDayMode }, mOrderClause);
            }
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + uri);
                printExcuteInfo(execStart, "getMediaItemWithRowValue");
                return items;
            }
            if (cursor.moveToNext()) {
                GalleryMediaItem item = loadOrUpdateItem(cursor, dataManager, mApplication);
                // In reversed order the item goes to the front, which with a single item gives the
                // same list.
                if (realDesc) {
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        } catch (SecurityException securityException) {
            GalleryLog.w(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Stores the last item's id, name, show time and absolute position, so the next page can
        // continue after it; for example start 40 with one item stores position 40.
        if (!items.isEmpty()) {
            MediaItem item = items.get(items.size() - 1);
            dataStore.setRowValueParameters(item.getId(), item.getDisplayName(),
                    item.getDetailShowTime(), start + items.size() - 1);
        }
        printExcuteInfo(execStart, "getMediaItemWithRowValue");
        if (start == 0) {
            updateCoverCache(items, "day_mode", mPath.toString());
        }
        return items;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        GalleryUtils.assertNotInRenderThread();
        DataManager dataMnager = mApplication.getDataManager();
        if (mCoverPath != null) {
            MediaItem item = (MediaItem)dataMnager.getMediaObject(mCoverPath);
            if (item !=null && item.isCloudPlaceholder()) {
                mCoverPath.clearObject(); // need to get object again to avoid add into cache
                item = (MediaItem)dataMnager.getMediaObject(mCoverPath);
            }
            if (item != null) {
                return item;
            }
        }
        return super.getCoverMediaItem();
    }

    protected void setCoverPath(Path coverPath) {
        mCoverPath = coverPath;
        // A null path only clears the cover; otherwise the cache records the suffix with type 3
        // when the parent is the video path, and 1 otherwise.
        if (coverPath != null) {
            int mediaType = GalleryVideo.VIDEO_PATH.equals(coverPath.getParent()) ? 3 : 1;
            CoverCacheUtils.updateCache("day_mode", mPath.toString(),
                    coverPath.getSuffix(), mediaType);
        }
    }
}
