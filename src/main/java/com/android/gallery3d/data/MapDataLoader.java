/*
 * Loads map clusters, meaning photos grouped by square grid cells, for the visible part of a map.
 * Callers report the viewport, zoom, mode and time range through the setters and updateMapInfo,
 * which store them and notify a ReloadTask that runs on its own thread. Its onLoad reads those
 * fields, widens the bounds to whole cells, queries the media provider once with a GROUP BY per
 * cell, and looks up one MapAlbum per cell through DataManager. It hands the album set to
 * MapDataListener. resume must run before any load, and the volatile mMapChanged flag lets a load
 * that raced a viewport change discard its result.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.huawei.gallery.data.AutoLoaderThread;
import com.huawei.gallery.map.app.MapMarkBase;
import com.huawei.gallery.map.app.MapUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MapDataLoader {

    private static final String TAG = LogTags.getMapTag("MapDataLoader");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    private final MediaSet mSource;
    private Context mContext;
    private DataManager mDataManager;
    private long mLastDiameter;
    private long mLastStartLat;
    private long mLastStartLng;
    private ReloadTask mReloadTask;
    /**
     * Source version from the last delivered load; -1 means nothing has been delivered yet, so the
     * first load always queries.
     */
    private long mVersion = -1;
    private double mLeft;
    private double mTop;
    private double mRight;
    private double mBottom;
    private double mBearing;
    private long mTimeStart;
    private long mTimeEnd;
    /**
     * Written by the caller thread and read by the loader thread. onLoad clears it before
     * querying, and a later updateMapInfo sets it again, which marks the running result as stale.
     */
    private volatile boolean mMapChanged = true;
    /**
     * Modes used below: 2 removes the time limit, and 1 together with a photo id restricts the
     * query to that single photo.
     */
    private int mReloadMode = 1;
    private double mRadius = 0.5;
    private int mZoomLevel = -1;
    private Path mMapAlbumRoot;
    private int mMediaItemIdForPhotoMore = -1;

    private boolean mIsLocalSource = false;
    /**
     * Together with mLastDiameter, mLastStartLat, mLastStartLng and mVersion, this describes the
     * last load that reached the listener, and onLoad uses them to skip identical queries.
     */
    private int mLastReloadMode = -1;

    /**
     * Source changes only reach the loader between resume and pause, because the listener is
     * registered and removed there.
     */
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            if (mReloadTask != null)
                mReloadTask.notifyDirty();
        }
    };

    private MapDataListener mListener;

    /**
     * mDataManager stays null unless the application context is a GalleryApp, and mMapAlbumRoot
     * stays null for a null source; onLoad uses both without checks.
     */
    public MapDataLoader(Context context, MediaSet source, MapDataListener listener) {
        mContext = context;
        if (mContext != null && mContext.getApplicationContext() instanceof GalleryApp) {
            mDataManager = ((GalleryApp) mContext.getApplicationContext()).getDataManager();
        }
        mSource = source;
        mListener = listener;
        if (mSource != null) {
            // Album paths nest as this root, then a date-range title, then a cell-range string, so
            // each source, time range and cell maps to its own path.
            mMapAlbumRoot = Path.fromString("/cluster/{" + mSource.getPath().toString() + "}/map");
        }
    }

    /**
     * The array needs at least two entries, start then end. The task is not notified here, so the
     * new range only applies on the next load triggered by something else.
     */
    public void setTimeRange(long[] timeRange) {
        mTimeStart = timeRange[0];
        mTimeEnd = timeRange[1];
    }

    /**
     * Storing the mode here also affects updateMapInfo: a following call with the same mode and
     * bounds returns early, because it compares against this value.
     */
    public void setReloadMode(int mode) {
        mReloadMode = mode;
        if (mReloadTask != null) {
            GalleryLog.d(TAG, "reload for updateMapInfo. map status changed, notify");
            mReloadTask.notifyDirty();
        }
    }

    public void setPhotoMoreItemId(int mediaItemIdForPhotoMore) {
        mMediaItemIdForPhotoMore = mediaItemIdForPhotoMore;
    }

    public void setIsLocalSource(boolean isLocalSource) {
        mIsLocalSource = isLocalSource;
    }

    /**
     * The task is started before the listener is added, and zeroing the remembered start corner
     * changes what the skip check in onLoad compares against.
     */
    public void resume() {
        mReloadTask = new ReloadTask();
        mReloadTask.start();
        mLastStartLat = 0;
        mLastStartLng = 0;
        mSource.addContentListener(mSourceListener);
    }

    /**
     * Calling pause before resume, or twice in a row, does nothing because mReloadTask is null.
     */
    public void pause() {
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
            mSource.removeContentListener(mSourceListener);
        }
    }

    public void updateMapInfo(int mode, double radius, double left, double top, double right,
            double bottom, int zoomLevel, double bearing) {
        // Zoom 19 and above is dropped, and the stored state keeps the previous viewport.
        if (zoomLevel > 18) return; // no data load above the max zoom level
        // Bearing and zoom are not part of this check, so a change of only those two passes
        // through to the next test.
        if (mReloadMode == mode && MapUtils.equal(mRadius, radius)
                && MapUtils.equal(mLeft, left) && MapUtils.equal(mTop, top)
                && MapUtils.equal(mRight, right)
                && MapUtils.equal(mBottom, bottom)) {
            GalleryLog.d(TAG, "zone doesn't change.");
            return;
        }
        // With the zoom unchanged and a new bearing, the whole update is dropped, including any
        // new bounds, and mBearing keeps its old value.
        if (zoomLevel == mZoomLevel && !MapUtils.equal(mBearing, bearing)) {
            GalleryLog.d(TAG, "zone doesn't change. only bearing");
            return;
        }
        mReloadMode = mode;
        mRadius = radius;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mBearing = bearing;
        mZoomLevel = zoomLevel;
        mMapChanged = true;
        if (mReloadTask != null) {
            GalleryLog.d(TAG, "reload for updateMapInfo. map status changed, notify");
            mReloadTask.notifyDirty();
        }
    }

    public interface MapDataListener {
        public void onLoadFinish(Set<MapAlbum> albumSet);
    }

    /**
     * Each onLoad reads the outer fields without locking. Only mMapChanged is volatile, so values
     * written by the caller may be seen mixed from two updates.
     */
    private class ReloadTask extends AutoLoaderThread {

        private ArrayList<MapMarkBase> mMarksToBeDestroyed = new ArrayList<MapMarkBase>();

        @Override
        protected void onLoad() {
            // Until updateMapInfo has supplied a zoom, no query runs.
            if (mZoomLevel == -1) {
                GalleryLog.d(TAG, "mZoomLevel not right.");
                return;
            }

            ContentResolver contentResolver = mContext.getContentResolver();
            // Keeps rows whose recycle flag is null or outside the listed values, excludes hidden
            // items, and requires nonzero, non-null coordinates.
            String selection = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND "
                    + GalleryAlbum.getExcludeHiddenWhereClause()
                    + " AND latitude != 0.0 AND latitude NOT NULL AND longitude != 0.0 AND longitude NOT NULL ";
            // With the cloud switch off, only rows that have a local media id are kept.
            if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                selection = "local_media_id !=-1 AND " + selection;
            }

            long timeStart = mTimeStart;
            long timeEnd = mTimeEnd;
            String[] singlePhotoSelectionArgs = null;
            if (mReloadMode == 2) {
                timeStart = Long.MIN_VALUE;
                timeEnd = Long.MAX_VALUE;
            } else if (mReloadMode == 1
                    && mMediaItemIdForPhotoMore != -1) {
                String imageIdAttribution = mIsLocalSource ? "local_media_id" : "_id";
                GalleryLog.d(TAG, "is local source: " + mIsLocalSource);
                singlePhotoSelectionArgs = new String[] {
                    String.valueOf(mMediaItemIdForPhotoMore)
                };
                // The id placeholder is placed first so that singlePhotoSelectionArgs, which are
                // combined ahead of queryArgs at the query call, bind to it in order.
                selection = new StringBuilder()
                        .append(imageIdAttribution)
                        .append(" = ?  AND ")
                        .append(selection)
                        .toString();
            }

            GalleryLog.d(TAG, String.format(
                    "origin range1: left %s right %s bottom %s top %s ", mLeft, mRight, mBottom, mTop));
            // Cell size in degrees halves with each zoom step. For example, zoom 4 gives 180/16 =
            // 11.25, and zoom 10 gives 0.17578125.
            double diameterDouble = 180.0 / Math.pow(2, mZoomLevel);
            double fixedLeft = MapUtils.getFixedLongtitudeStart(mLeft, diameterDouble);
            double fixedRight = MapUtils.getFixedLongtitudeEnd(mRight, diameterDouble);
            // The snapped bounds are kept locally. The next updateMapInfo therefore
            // compares incoming bounds against the raw values, not these snapped ones.
            double fixedBottom = MapUtils.getFixedLatitudeStart(mBottom, diameterDouble);
            double fixedTop = MapUtils.getFixedLatitudeEnd(mTop, diameterDouble);

            GalleryLog.d(TAG, String.format(
                    "fix range: left %s right %s bottom %s top %s ", fixedLeft, fixedRight, fixedBottom, fixedTop));
            // Coordinates are scaled by 1E15 into longs so that minus and plus can snap them with
            // integer division. At zoom 10 the diameter becomes 175781250000000.
            long diameter = (long) (diameterDouble * 1E15);
            long left = (long) (fixedLeft * 1E15);
            long top = (long) (fixedTop * 1E15);
            long right = (long) (fixedRight * 1E15);
            long bottom = (long) (fixedBottom * 1E15);

            // A zero diameter would divide by zero in minus and plus, so the load stops here after
            // logging the raw bounds.
            if (diameter == 0) {
                GalleryLog.w(TAG,
                        String.format(
                                "radius: %s, left: %s, top: %s, right: %s , bottom: %s", mRadius,
                                mLeft, mTop, mRight, mBottom));
                return;
            }
            // The start values are derived from left and bottom and the end values from right and
            // top, snapped to cell multiples by minus and plus.
            long startLatitude = minus(left, diameter);
            long endLatitude = plus(right, diameter);
            long startLongitude = minus(bottom, diameter);
            long endLongitude = plus(top, diameter);

            long step = diameter;
            // The snapped range is widened further. At zoom 17 and 18 it grows by ten cells on
            // each side, at zoom 3 and below it covers the whole world, and otherwise it grows by
            // one cell on each side.
            if (mZoomLevel >= 17) {
                step = step * 10;
                startLatitude  -= step;
                endLatitude    += step;
                startLongitude -= step;
                endLongitude   += step;
            } else if (mZoomLevel <= 3) {
                // whole world: left=-180, bottom=-90, right=180, top=90
                startLatitude  = -180000000611188736L;
                endLatitude    = 180000000611188736L;
                startLongitude = -90000000305594368L;
                endLongitude   = 90000000305594368L;
            } else {
                startLatitude  -= step;
                endLatitude    += step;
                startLongitude -= step;
                endLongitude   += step;
            }

            GalleryLog.d(TAG, String.format(
                    "enlarge range: left %s right %s bottom %s top %s ",
                    startLatitude, endLatitude, startLongitude, endLongitude));

            // The source version joins the skip check below, so content changes force a new query
            // even when the viewport is the same.
            long version = mSource.reload();

            // Only the cell size, the start corner, the version and the mode are compared. When
            // they all match the previous delivered load, the listener is not called again.
            if (mLastDiameter == diameter && mLastStartLat == startLongitude
                    && mLastStartLng == startLatitude
                    && mVersion == version && mLastReloadMode == mReloadMode) {
                GalleryLog.d(TAG, "neither radius nor lat-lng changed");
            } else {
                String timeRangeColumn = null;
                if (mIsLocalSource) {
                    timeRangeColumn = "datetaken";
                } else {
                    timeRangeColumn = "showDateToken";
                }
                String triggerSelection = selection + " AND " + timeRangeColumn + " >= ? AND "
                        + timeRangeColumn + "<= ?";

                String queryCondition = triggerSelection
                        + " AND latitude>= ?"
                        + " AND latitude < ?"
                        + " AND longitude >= ?"
                        + " AND longitude < ?";
                String[] queryArgs = new String[6];
                queryArgs[0] = String.valueOf(timeStart);
                queryArgs[1] = String.valueOf(timeEnd);
                Set<MapAlbum> albums = new HashSet<MapAlbum>();
                mMarksToBeDestroyed.clear();

                String title = MapUtils.toDateString(timeStart, timeEnd);
                Path mapAlbumRoot = mMapAlbumRoot.getChild(title);
                // Cleared before the query so that any updateMapInfo arriving during it can be
                // detected afterwards.
                mMapChanged = false;

                // Latitude bounds come from the bottom/top-derived values and longitude bounds
                // from the left/right-derived ones, each scaled back to degrees.
                queryArgs[2] = String.valueOf(startLongitude / 1E15);
                queryArgs[3] = String.valueOf(endLongitude / 1E15);
                queryArgs[4] = String.valueOf(startLatitude / 1E15);
                queryArgs[5] = String.valueOf(endLatitude / 1E15);

                String[] queryCursorProjection = new String[] {
                    "_id",
                };

                // round(x - 0.5) turns the offset into a cell index. For example, with a start of
                // 10, a diameter of 0.5 and a latitude of 11.3, it computes 2.6 - 0.5 = 2.1,
                // giving cell 2, which spans 11.0 to 11.5.
                String latitudeIndex = "round((latitude - "
                        + queryArgs[2] + ") / " + diameterDouble + " - 0.5) AS latitudeIndex";
                String longitudeIndex = "round((longitude - "
                        + queryArgs[4] + ") / " + diameterDouble + " - 0.5) AS longitudeIndex";

                // Under SQLite's bare-column rule, the _id returned with Max comes from the newest
                // row in the group, and it becomes the cell's cover.
                String maxField = "Max(" + timeRangeColumn + ")";

                queryCursorProjection = GalleryUtils.arraysCombine(
                        queryCursorProjection, new String[] {
                                maxField, latitudeIndex, longitudeIndex
                        });

                // the closing/opening parentheses wrap the GROUP BY into the provider's selection
                String sqlBorder = queryCondition + " ) GROUP BY " +
                        "latitudeIndex" + ", " + "(longitudeIndex";
                // The force_index parameter passes the index name lat_lng_idx to the provider
                // along with the query.
                Uri uri = GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("force_index",
                                "lat_lng_idx").build();
                Cursor cursor = null;
                long startTime = System.currentTimeMillis();
                try {
                    cursor = contentResolver.query(uri, queryCursorProjection,
                            sqlBorder, GalleryUtils.arraysCombine(singlePhotoSelectionArgs, queryArgs), null);
                    GalleryLog.d(TAG, "args are: " + Arrays.toString(queryArgs));
                    if (cursor == null) {
                        return;
                    }
                    while (cursor.moveToNext()) {
                        double posX;
                        double posY;
                        // Each index is turned back into a degree offset from the range start.
                        posX = cursor.getDouble(cursor.getColumnIndex("latitudeIndex"))
                                * diameterDouble;
                        posY = cursor.getDouble(cursor.getColumnIndex("longitudeIndex"))
                                * diameterDouble;
                        double rangeStartX = startLongitude / 1E15 + posX;
                        double rangeStartY = startLatitude / 1E15 + posY;
                        double rangeEndX = rangeStartX + diameterDouble;
                        double rangeEndY = rangeStartY + diameterDouble;
                        // Cells at the edge are clipped so that no album range extends past the
                        // widened query bounds.
                        if (rangeEndX > endLongitude / 1E15) {
                            rangeEndX = endLongitude / 1E15;
                        }
                        if (rangeEndY > endLatitude / 1E15) {
                            rangeEndY = endLatitude / 1E15;
                        }

                        Path albumPath = mapAlbumRoot.getChild(MapUtils.toRangeStr(rangeStartX,
                                rangeStartY, rangeEndX, rangeEndY));
                        // Locking on the path serialises this lookup-and-update with any other
                        // code that locks the same Path object.
                        synchronized (albumPath) {
                            MediaSet mediaSet = mDataManager.getMediaSet(albumPath).orElse(null);
                            int coverId = cursor.getInt(cursor.getColumnIndex("_id"));
                            // Only an existing MapAlbum is used. Any other result is logged, and
                            // the cell is left out of the set.
                            if (mediaSet != null && mediaSet instanceof MapAlbum) {
                                ((MapAlbum) mediaSet).setCoverId(coverId);
                                if (mReloadMode == 1) {
                                    ((MapAlbum) mediaSet).setPhotoMoreModeForSinglePhotoId(mMediaItemIdForPhotoMore);
                                    ((MapAlbum) mediaSet).setIsLocalSource(mIsLocalSource);
                                }
                                albums.add((MapAlbum) mediaSet);
                            } else
                                GalleryLog.w(TAG, "create album failed, see log");
                        }
                    }
                } catch (RuntimeException e) {
                    // On a query failure nothing is delivered and the last-load fields stay as
                    // they were, so the next onLoad queries again.
                    GalleryLog.e(TAG, "error:" + e.getMessage());
                    return;
                } finally {
                    Utils.closeSilently(cursor);
                    GalleryLog.d(TAG, "query cost " + (System.currentTimeMillis() - startTime));
                }

                // A viewport change during the query makes this result stale. Returning here
                // without recording it means the load started by that change will not be skipped.
                if (mMapChanged) {
                    GalleryLog.d(TAG, "map changed, top for next load task.");
                    return;
                }

                mLastDiameter = diameter;
                mLastStartLat = startLongitude;
                mLastStartLng = startLatitude;
                mLastReloadMode = mReloadMode;
                mVersion = version;

                // Only completed, non-stale loads reach the listener, and they are delivered on
                // the loader thread.
                if (mListener != null) {
                    mListener.onLoadFinish(albums);
                }
            }
        }
    }

    /**
     * Snaps a scaled coordinate to a multiple of n, with truncating division. For example,
     * minus(25, 10) is 10, minus(30, 10) is 20, and minus(-25, 10) is -20.
     */
    private static long minus(long value, long n) {
        if (value >= 0) value = value - n + 1;
        return value / n * n;
    }

    /**
     * Rounds up to a multiple of n for both signs. For example, plus(25, 10) is 30, plus(30, 10)
     * is 30, and plus(-25, 10) is -20.
     */
    private static long plus(long value, long n) {
        if (value >= 0) value = value + n - 1;
        return value / n * n;
    }
}
