/*
 * Presents the media in the /Pictures/VideoEditor bucket as one album, titled from a string
 * resource. The constructor fixes a where clause made of that bucket and the burst filter from
 * BurstUtils, plus a newest-first order. The count and page queries both extend that clause with
 * the base class's global exclusion. When the cloud auto-upload switch is off, they also add a
 * filter that drops rows whose local_media_id is -1. The count is queried only while mCachedCount
 * is -1, reload delegates to the base class with a ChangeNotifier on GalleryMedia.URI, and covers
 * are the first items of the ordered list.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;

public class DiscoverCreationAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getGeoTag("DiscoverCreationAlbum");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Prepended to both queries when cloud auto-upload is off, keeping out rows whose
     * local_media_id is -1.
     */
    private static final String NOT_CLOUD_MEDIA = "local_media_id != -1";

    private static Uri[] sWatchUris = {GalleryMedia.URI};
    private static final String AND_CONJ = " AND ";
    /**
     * Upper bound on the covers returned by getMultiCoverMediaItem.
     */
    private static final int MAX_COVER_NUM = 3;

    private final ChangeNotifier mNotifier;
    private String mWhereClause;
    private String mOrderClause;

    public DiscoverCreationAlbum(Path discoverPath, GalleryApp application) {
        super(discoverPath, nextVersionNumber(), application);
        // Watches GalleryMedia.URI; reload() hands this notifier to the base class.
        mNotifier = new ChangeNotifier(this, sWatchUris, application);

        // Burst filter from BurstUtils, appended so the clause reads relative_bucket_id IN
        // (<bucket id>) AND <filter>.
        String have_cover_only = BurstUtils.getExcludeBurstNotCoverInSet();
        mWhereClause = "relative_bucket_id IN (" + GalleryUtils.getBucketId(
                "/Pictures/VideoEditor") + ")  AND " + have_cover_only;
        // Ties on showDateToken are broken by name and then _id, all descending, so paging sees a
        // fixed order.
        mOrderClause = "showDateToken DESC, _display_name DESC, _id DESC";
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.discover_title_mycreation);
    }

    @Override
    public int getMediaItemCount() {
        long start = System.currentTimeMillis();
        // -1 means not yet counted; any other value is returned without a query.
        if (mCachedCount == -1) {
            String countWhere = mWhereClause + AND_CONJ + getGlobalExcludeWhereClause();
            if (!mIsCloudAutoUploadSwitchOpen) {
                // With the switch off the clause becomes local_media_id != -1 AND <bucket clause>
                // AND <global exclude>.
                countWhere = NOT_CLOUD_MEDIA + AND_CONJ + countWhere;
            }
            mCachedCount = GalleryDatabaseUtils.queryCount(mResolver, mBaseUri, countWhere, null);
        }
        printExcuteInfo(start, "getMediaItemCount");
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        // Paging by start and count goes through the decorated URI; the query call below passes no
        // limit of its own.
        Uri uri = decorateQueryExternalFileUri(mBaseUri, mOrderClause, start, count);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        try {
            // Assembled the same way as in getMediaItemCount, so a page and the count cover the
            // same rows.
            String mWhereClauseS = mWhereClause + AND_CONJ + getGlobalExcludeWhereClause();
            if (!mIsCloudAutoUploadSwitchOpen) {
                mWhereClauseS = NOT_CLOUD_MEDIA + AND_CONJ + mWhereClauseS;
            }
            cursor = mResolver.query(uri, getProjection(), mWhereClauseS, null, mOrderClause);
            // A null cursor gives an empty list after logging.
            if (cursor == null) {
                GalleryLog.warning(TAG, "discover query fail: " + uri);
                printExcuteInfo(startTime, "getMediaItem");
                return items;
            }
            while (cursor.moveToNext()) {
                // loadOrUpdateItem returns an Optional; an empty one adds null, so the list can
                // hold null entries.
                items.add((MediaItem) loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null));
            }
            GalleryLog.warning(TAG, "discover query success: " + uri);
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "no permission for getMediaItem in DiscoverCreationAlbum");
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(startTime, "getMediaItem");
        return items;
    }

    @Override
    public MediaItem[] getMultiCoverMediaItem() {
        // Fewer than three matches give a shorter array, and none gives an empty array.
        ArrayList<MediaItem> coverList = getMediaItem(0, MAX_COVER_NUM);
        int cover_size = coverList.size();
        MediaItem[] covers = new MediaItem[cover_size];
        for (int i = 0; i < cover_size ; i++) {
            covers[i] = coverList.get(i);
        }
        return covers;
    }

}
