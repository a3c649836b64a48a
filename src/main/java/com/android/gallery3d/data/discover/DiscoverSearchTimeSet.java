/*
 * Builds the list of time-based search suggestion albums: up to four distinct holidays, then last
 * week, last month, this year and last year. reload submits an AlbumsLoader to the thread pool
 * when the change notifier is dirty or the cloud switch has flipped. onFutureDone keeps the result
 * in mLoadBuffer and posts a content-change notice to the main thread. The next reload swaps that
 * buffer into mAlbums, reloads each child, bumps the version and drops null or unnamed children.
 * The loader turns chosen provider rows into DiscoverSearchTime children at mPath/dayMode/label
 * and gives each one the row's media as its cover. Shared state is guarded by the object lock.
 */
package com.android.gallery3d.data.discover;

import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.video.GalleryVideo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.feature.search.SearchDateTimeUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

public class DiscoverSearchTimeSet extends MediaSet implements FutureListener<ArrayList<MediaSet>> {
    private static final String TAG = LogTags.getSearchTag("DiscoverSearchTimeSet");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final Uri QUERY_SEARCH_TIME_SET_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_search_time_album_media_item");
    private static final Uri[] WATCH_URIS = new Uri[] {
            GalleryMedia.URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ConstantUtils.RELOAD_DISCOVER_SEARCH_TIME
    };

    /**
     * Column 0 is day_mode, which run reads by index; the other columns are looked up by name.
     */
    private static final String[] PROJECTION = {
            "day_mode", "_id",
            "media_type", "MAX(showDateToken) showDateToken ",
    };
    private DataManager mManager;
    private GalleryApp mApplication;
    /**
     * The published list the accessors read under the lock; reload replaces it as a whole rather
     * than editing it.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>(20);

    private Future<ArrayList<MediaSet>> mLoadTask;
    /**
     * The result of a finished load, waiting for the next reload to swap it in; null when nothing
     * is pending.
     */
    private ArrayList<MediaSet> mLoadBuffer;
    private ChangeNotifier mNotifier;
    /**
     * Starts false, so the first reload with the cloud switch open forces a load.
     */
    private boolean mIsCloudAutoUploadSwitchOpen = false;
    private boolean mIsLoading;
    private final Handler mHandler;

    public DiscoverSearchTimeSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        if (application != null) {
            mManager = application.getDataManager();
        }
        mApplication = application;
        // Posting through the main looper runs notifyContentChanged on the main thread, whatever
        // thread finished the loader.
        mHandler = new Handler(Looper.getMainLooper());
        mNotifier = new ChangeNotifier(this, WATCH_URIS, application);
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // Out-of-range indexes and null entries both give an empty Optional.
        if (index < 0 || index >= mAlbums.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mAlbums.get(index));
    }

    @Override
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public long reload() {
        // The cloud switch is checked outside the lock; a change forces a load even when the
        // notifier is clean, because the loader's where clause depends on it.
        boolean isDirty = false;
        boolean cloudStateSwitch = PhotoShareUtils.isCloudPhotoSwitchOpen();
        if (mIsCloudAutoUploadSwitchOpen != cloudStateSwitch) {
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            isDirty = true;
        }
        synchronized (this) {
            if (mNotifier.isDirty() || isDirty) {
                // The older task is cancelled, and since mLoadTask no longer points to it,
                // onFutureDone ignores its result if one still arrives.
                if (mLoadTask != null) {
                    mLoadTask.cancel();
                }
                mIsLoading = true;
                TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + mPath);
                mLoadTask = mApplication.getThreadPool().submit(new AlbumsLoader(), this);
            }
            // A load's result shows up only on a reload after onFutureDone, so the call that
            // submits a load still returns the old version.
            if (mLoadBuffer != null) {
                mAlbums = mLoadBuffer;
                mLoadBuffer = null;
                int size = mAlbums.size();
                for (int i = 0; i < size; i++) {
                    if (mAlbums.get(i) != null) {
                        mAlbums.get(i).reload();
                    }
                }
                // The version changes only when a new list is swapped in.
                mDataVersion = nextVersionNumber();
                // Null entries, left by categories whose path did not resolve to a
                // DiscoverSearchTime, and children with empty names are removed.
                Iterator<MediaSet> it = mAlbums.iterator();
                while (it.hasNext()) {
                    MediaSet ms = it.next();
                    if (ms != null) {
                        if (TextUtils.isEmpty(ms.getName())) {
                            it.remove();
                        }
                        continue;
                    }
                    it.remove();
                }
            }
        }
        return mDataVersion;
    }

    private void setDataToMediaSet(Cursor cursor, String dayKey, String key,
            HashMap<Integer, MediaSet> sMap, int index) {
        Path discoverPath = mPath.getChild(dayKey).getChild(key);
        MediaSet mediaSet = mManager.getMediaSet(discoverPath).orElse(null);
        // For any other type no map entry is written, so that category later adds a null that
        // reload removes.
        if (mediaSet instanceof DiscoverSearchTime) {
            final int mediaType = cursor.getInt(cursor
                    .getColumnIndex("media_type"));

            // media_type 1 maps to the image path and every other value to the video path.
            final Path path = (mediaType == 1) ?
                    GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH;
            final int id = cursor.getInt(cursor.getColumnIndex("_id"));
            ((DiscoverSearchTime) mediaSet).setCoverPath(path.getChild(id));
            sMap.put(index, mediaSet);
        }
    }

    private void setMediaSetList(ArrayList<MediaSet> parentList,
            HashMap<Integer, MediaSet> sMap, int index) {
        // -1 means the category matched no row; a set index with no map entry adds null.
        if (index != -1) {
            parentList.add(sMap.get(index));
        }
    }

    @Override
    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        // A null future, or one from a task that was replaced or cancelled, is ignored.
        if (future == null || mLoadTask != future) {
            return;
        }
        mLoadBuffer = future.get();
        mIsLoading = false;
        // A null result is replaced by an empty list, so the next reload still swaps and clears
        // the albums.
        if (mLoadBuffer == null) { // DFX
            GalleryLog.printDFXLog("DiscoverSearchTieSet mLoadBuffer is NULL for DFX");
            mLoadBuffer = new ArrayList<MediaSet>(10);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyContentChanged();
            }
        });
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.search_suggestion_time);
    }

    private class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {
        private String getSqlWhereClause() {
            // Only rows with media_type '1' are counted, and hidden items and the listed recycle
            // states are left out.
            String whereClause = "media_type ='1' AND "
                    + GalleryAlbum.getExcludeHiddenWhereClause()
                    + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
            if (!mIsCloudAutoUploadSwitchOpen) {
                whereClause = " local_media_id != -1 AND " + whereClause;
            }
            return whereClause;
        }

        @Override
        public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
            TraceControllerUtils.beginSection("Search time reloadAlbums ");
            ArrayList<MediaSet> albums = new ArrayList<MediaSet>(10);
            Cursor cursor = null;
            try {
                String whereClause = getSqlWhereClause();
                // No selection arguments are needed because the clause has no placeholders; rows
                // come in descending day_mode order.
                cursor = mApplication.getAndroidContext().getContentResolver()
                        .query(QUERY_SEARCH_TIME_SET_URI, PROJECTION, whereClause, null,
                                "day_mode DESC");
                if (cursor == null) {
                    TraceControllerUtils.endSection();
                    return albums;
                }
                ArrayList<String> holidayArray = new ArrayList<String>(10);
                HashMap<Integer, MediaSet> sListMap = new HashMap<Integer, MediaSet>(10);
                // i is the 1-based row position, used as the map key and as the marker of each
                // category's chosen row.
                int i = 0;
                int secondIndex = -1;
                int holiday1Index = -1;
                int holiday2Index = -1;
                int holiday3Index = -1;
                int holiday4Index = -1;
                int sInnerHolidayNum = 0;
                int thisMonthId = -1;
                int thisYearId = -1;
                int lastYearId = -1;
                while (cursor.moveToNext()) {
                    i++;
                    String dayMode = cursor.getString(0);
                    final long showDateToken = cursor.getLong(cursor
                            .getColumnIndex("showDateToken"));
                    // The row's token is passed as both arguments; a nonzero code makes the row a
                    // holiday, and because of the else-if chain such a row never counts for a
                    // period.
                    int holidayCode = SearchDateTimeUtils.getHolidayCode(showDateToken, showDateToken);
                    if (holidayCode != 0) {
                        String holidayName = SearchDateTimeUtils.getSingleHoliday(holidayCode,
                                mApplication.getAndroidContext()).trim();
                        // Holidays are deduplicated by trimmed name, up to four of them; for
                        // example, if rows 3 and 7 give the same name, only row 3 is kept.
                        if (!holidayArray.contains(holidayName) && sInnerHolidayNum < 4) {
                            holidayArray.add(holidayName);
                            if (holiday1Index == -1) {
                                holiday1Index = i;
                            } else if (holiday2Index == -1) {
                                holiday2Index = i;
                            } else if (holiday3Index == -1) {
                                holiday3Index = i;
                            } else if (holiday4Index == -1) {
                                holiday4Index = i;
                            } else {
                                continue;
                            }
                            sInnerHolidayNum++;
                            setDataToMediaSet(cursor, dayMode, holidayName, sListMap, i);
                        }
                    } else if (SearchDateTimeUtils.isLastWeek(dayMode)) {
                        if (secondIndex == -1) {
                            setDataToMediaSet(cursor, dayMode,
                                    mApplication.getResources().getString(R.string.search_suggestion_timeitem_lastweek),
                                    sListMap, i);
                            secondIndex = i;
                        }
                    } else if (SearchDateTimeUtils.isLastMonth(dayMode)) {
                        if (thisMonthId == -1) {
                            setDataToMediaSet(cursor, dayMode,
                                    mApplication.getResources().getString(R.string.search_suggestion_timeitem_lastmonth),
                                    sListMap, i);
                            thisMonthId = i;
                        }
                    } else if (SearchDateTimeUtils.isThisYear(dayMode)) {
                        if (thisYearId == -1) {
                            setDataToMediaSet(cursor, dayMode,
                                    mApplication.getResources().getString(R.string.search_suggestion_timeitem_thisyear),
                                    sListMap, i);
                            thisYearId = i;
                        }
                    } else if (SearchDateTimeUtils.isLastYear(dayMode)) {
                        if (lastYearId == -1) {
                            setDataToMediaSet(cursor, dayMode,
                                    mApplication.getResources().getString(R.string.search_suggestion_timeitem_lastyear),
                                    sListMap, i);
                            lastYearId = i;
                        }
                    }
                    // The scan stops early once all four periods and four holidays are filled.
                    if (secondIndex != -1 && thisMonthId != -1
                            && thisYearId != -1 && lastYearId != -1
                            && sInnerHolidayNum >= 4) {
                            break;
                    }
                }
                // The output order is fixed whatever the row order: holidays in the order they
                // were found, then last week, last month, this year, last year.
                setMediaSetList(albums, sListMap, holiday1Index);
                setMediaSetList(albums, sListMap, holiday2Index);
                setMediaSetList(albums, sListMap, holiday3Index);
                setMediaSetList(albums, sListMap, holiday4Index);
                setMediaSetList(albums, sListMap, secondIndex);
                setMediaSetList(albums, sListMap, thisMonthId);
                setMediaSetList(albums, sListMap, thisYearId);
                setMediaSetList(albums, sListMap, lastYearId);
            } catch (SQLException e) {
                LOG.w("AlbumsLoader run SQLException " + getSqlWhereClause());
            } catch (RuntimeException e) {
                LOG.w("load search time album failed:" + e.getMessage());
            } finally {
                Utils.closeSilently(cursor);
            }
            TraceControllerUtils.endSection();
            return albums;
        }

        @Override
        public String workContent() {
            // A label for this job.
            return "reload searchtime cluster album set";
        }
    }
}
