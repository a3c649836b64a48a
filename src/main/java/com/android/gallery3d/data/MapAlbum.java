/*
 * Presents, as a leaf album, the media whose location falls inside a latitude/longitude box and
 * whose date lies within a time range, queried from the gallery media provider. The constructor
 * copies the bounds and end time from a MapAlbumParams and registers with the base set. That set's
 * dirty notifications are forwarded, and its reload version decides when the cached count is
 * dropped. The count query and the paged item query both build their filter through
 * Where.makeMapClause. The single-photo id and local-source setters therefore change what either
 * query returns.
 */
package com.android.gallery3d.data;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapAlbum extends GalleryMediaSetBase implements ContentListener {
    private static final String TAG = LogTags.getMapTag(MapAlbum.class.getSimpleName());
    private static final MyPrinter LOG = new MyPrinter(TAG);

    private final MediaSet mBaseSet;
    private final long mStartTime;
    private final long mEndTime;
    private final DataManager mDataManager;
    private final Resources mResource;
    private int mCoverId;
    /**
     * -1 means no single-photo restriction; any other value makes makeMapClause add an id match
     * ahead of the bounds filter.
     */
    private int mPhotoMoreModeForSinglePhotoId = -1;
    /**
     * When true, the where clause filters on datetaken instead of showDateToken and matches
     * local_media_id instead of _id.
     */
    private boolean mIsLocalSource = false;

    private final double mLeft;
    private final double mTop;
    private final double mRight;
    private final double mBottom;

    public MapAlbum(GalleryApp app, Path path, MediaSet baseSet,
                    long start, MapAlbumParams mapParams) {
        super(path, nextVersionNumber(), app);
        mBaseSet = baseSet;
        mStartTime = start;
        mEndTime = mapParams.getEnd();
        mLeft = mapParams.getLeft();
        mTop = mapParams.getTop();
        mRight = mapParams.getRight();
        mBottom = mapParams.getBottom();
        mDataManager = app.getDataManager();
        // Registering here is what lets the base set's content changes reach onContentDirty.
        mBaseSet.addContentListener(this);
        mResource = app.getResources();
    }

    @Override
    public String getName() {
        int count = getMediaItemCount();
        // The plural form depends on the count, so asking for the name can run the count query
        // when the cache is cold.
        String format = mResource.getQuantityString(R.plurals.photo_count, count);
        return String.format(Locale.ROOT, format, Integer.valueOf(count));
    }

    @Override
    public int getMediaItemCount() {
        // -1 marks the count as unknown; reload sets it back to -1 whenever the base set reports a
        // newer version.
        if (mCachedCount == -1) {
            TraceControllerUtils.beginSection("MapAlbum queryCount");
            Where where = Where.makeMapClause(this, mPhotoMoreModeForSinglePhotoId, mIsLocalSource);
            // The lat_lng_idx index name is passed to the provider as the force_index query
            // parameter.
            mCachedCount = QueryUtils.queryCount(mResolver,
                    new String[] { "COUNT(_id)" },
                    GalleryMedia.URI.buildUpon().appendQueryParameter("force_index", "lat_lng_idx").build()
                    , where.whereClause, where.whereArgs);
            TraceControllerUtils.endSection();
        }
        return mCachedCount;
    }

    @Override
    public long reload() {
        // Only a base-set version newer than this album's drops the cached count and takes a fresh
        // version, e.g. base returns 12 while mDataVersion is 9, so the count resets and
        // mDataVersion advances; otherwise the old version is returned unchanged.
        if (mBaseSet.reload() > mDataVersion) {
            mCachedCount = -1;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        GalleryUtils.assertNotInRenderThread();
        long startTime = System.currentTimeMillis();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        // Paging by start and count goes through the URI, which is built with the same sort order
        // that the query uses.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, "showDateToken DESC, _display_name DESC, _id DESC",
                start, count);
        Cursor cursor = null;

        try {
            Where where = Where.makeMapClause(this, mPhotoMoreModeForSinglePhotoId, mIsLocalSource);
            long startTime1 = System.currentTimeMillis();
            cursor = mResolver.query(uri, getProjection(), where.whereClause,
                    where.whereArgs, "showDateToken DESC, _display_name DESC, _id DESC");
            long costTime = System.currentTimeMillis() - startTime1;
            LOG.d("query item cost time " + costTime);

            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: cursor null");
                printExcuteInfo(startTime, "getMediaItem");
                return result;
            }
            while (cursor.moveToNext()) {
                // A row for which loadOrUpdateItem yields no item adds null, so list positions
                // match cursor positions.
                result.add(loadOrUpdateItem(cursor, mDataManager, mApplication).orElse(null));
            }
        } catch (SecurityException e) {
            GalleryLog.w(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(startTime, "getMediaItem");
        return result;
    }

    public void setCoverId(int coverId) {
        mCoverId = coverId;
    }

    public void setPhotoMoreModeForSinglePhotoId(int photoId) {
        mPhotoMoreModeForSinglePhotoId = photoId;
    }

    public void setIsLocalSource(boolean isLocal) {
        mIsLocalSource = isLocal;
    }

    public int getCoverId(){
        return mCoverId;
    }

    /**
     * Looks up the row whose _id equals the cover id, without the bounds, date, hidden or burst
     * filters that the album queries apply.
     */
    public ArrayList<MediaItem> getMediaItemFromCoverId() {
        GalleryUtils.assertNotInRenderThread();
        long startTime = System.currentTimeMillis();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        String whereClause = (" _id = " + getCoverId());
        try {
            long startTime1 = System.currentTimeMillis();
            cursor = mResolver.query(GalleryMedia.URI, getProjection(), whereClause, null, null);
            long costTime = System.currentTimeMillis() - startTime1;
            LOG.d("query item cost time " + costTime);

            if (cursor == null) {
                GalleryLog.w(TAG, "query fail");
                printExcuteInfo(startTime, "getMediaItem");
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(loadOrUpdateItem(cursor, mDataManager, mApplication).orElse(null));
            }
        } catch (SecurityException e) {
            GalleryLog.w(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(startTime, "getMediaItem");
        return result;
    }

    @Override
    public int getAlbumType() {
        return 18;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * Pairs a selection string with its positional arguments, which must stay in the same order as
     * the ? placeholders.
     */
    private static class Where {
        private final String whereClause;
        private final String[] whereArgs;

        private Where(String whereClause, String[] whereArgs) {
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        static Where makeMapClause(MapAlbum mapAlbum, int photoModeForSingle, boolean isLocal) {
            String date = isLocal ? "datetaken" : "showDateToken";
            String where = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                    + " AND " + GalleryAlbum.getExcludeHiddenWhereClause() + " AND "
                    + "latitude != 0.0 AND latitude"
                    + " NOT NULL AND longitude != 0.0 AND "
                    + "longitude NOT NULL AND " + date
                    + " >= ? AND " + date + " <= ? AND "
                    + "latitude>= ? AND latitude < ? AND "
                    + "longitude >= ? AND longitude < ? "
                    + " AND " + BurstUtils.getExcludeBurstNotCoverInSet();
            List<String> params = new ArrayList<String>(10);
            // The id test is prepended to the clause, so its argument has to be added before the
            // date and coordinate arguments.
            if (photoModeForSingle != -1) {
                String id = isLocal ? "local_media_id" : "_id";
                where = (id + " = ?  AND ") + where;
                params.add(String.valueOf(photoModeForSingle));
            }
            // Arguments follow the placeholder order: start and end time, then mLeft and mRight
            // for the latitude range, then mTop and mBottom for the longitude range. For example,
            // left 30.0 and right 31.0 select latitude in [30.0, 31.0).
            params.add(String.valueOf(mapAlbum.mStartTime));
            params.add(String.valueOf(mapAlbum.mEndTime));
            params.add(String.valueOf(mapAlbum.mLeft));
            params.add(String.valueOf(mapAlbum.mRight));
            params.add(String.valueOf(mapAlbum.mTop));
            params.add(String.valueOf(mapAlbum.mBottom));
            return new Where(where, params.toArray(new String[params.size()]));
        }
    }
}
