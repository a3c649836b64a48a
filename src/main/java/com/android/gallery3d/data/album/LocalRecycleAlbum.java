/*
 * Presents trashed media from the external files collection as a virtual album, sorted by expiry
 * date with the latest first. getMediaItem pages through the query with an offset and limit, and
 * loadOrUpdateItem calls back into getLocalMediaItem to build recycle image or video items. A
 * ChangeNotifier watching the image and video collections, together with mIsDataDirty, decides in
 * reload whether to issue a new data version and drop the cached count.
 */
package com.android.gallery3d.data.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.LocalMergeQuerySet;
import com.android.gallery3d.data.image.LocalRecycleImage;
import com.android.gallery3d.data.video.LocalRecycleVideo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.commonutils.ComUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Optional;

// Virtual local album for recycle.
public class LocalRecycleAlbum extends LocalMergeQuerySet {
    /**
     * Descending expiry order puts the items that expire last at the front of each page.
     */
    private static final String ORDER_CLAUSE = MediaStore.Files.FileColumns.DATE_EXPIRES + " DESC";
    /**
     * A change under either collection marks the notifier dirty, which needReset reads.
     */
    private static final Uri[] WATCH_URIS = new Uri[] {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };
    static final String[] PROJECTION = LocalMergeQuerySet.getImageAndVideoMergeProjection();

    protected final GalleryApp mApplication;
    private final ChangeNotifier mNotifier;
    protected boolean mIsDataDirty = false;
    private ContentResolver mResolver;

    public LocalRecycleAlbum(Path path, GalleryApp application) {
        // Each instance starts with a fresh version number, so its data never matches an earlier
        // album's version.
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = mApplication.getContentResolver();
        mNotifier = new ChangeNotifier(this, WATCH_URIS, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.list_local_recycle_album);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(final int start, final int limit) {
        final Bundle params = new Bundle();
        // Uses the same trashed-match value as queryCount, so paging and counting cover the same
        // rows.
        params.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 3);
        params.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ORDER_CLAUSE);
        // Offset and limit select one page of the sorted rows; for example, start 20 and limit 10
        // ask for rows 20 to 29.
        params.putInt(ContentResolver.QUERY_ARG_OFFSET, start);
        params.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        // Fetched once, outside the callback, so every cursor row reuses the same manager.
        final DataManager dataManager = mApplication.getDataManager();
        return ComUtils.asArrayList(GalleryDatabaseUtils.query(mResolver,
                new GalleryDatabaseUtils.QueryContent<MediaItem>() {

                    @Override
                    public Uri getUri() {
                        return DataUtils.EXTERNAL_FILE_URI;
                    }

                    @Override
                    public String[] getProjections() {
                        return PROJECTION;
                    }

                    @Override
                    public Optional<MediaItem> createObjectByCursor(Cursor cursor) {
                        // A null from loadOrUpdateItem becomes an empty Optional instead of a null
                        // element.
                        return Optional.ofNullable(loadOrUpdateItem(cursor, dataManager,
                                mApplication, mModeHwPartner));
                    }
                }, params));
    }

    @Override
    protected LocalMediaItem getLocalMediaItem(boolean isImage, Path itemPath, GalleryApp application,
            Cursor cursor) {
        // Any row that is not an image becomes a recycle video, read through the local video
        // column map.
        return isImage ? new LocalRecycleImage(itemPath, application, cursor)
                : new LocalRecycleVideo(itemPath, application, cursor,
                        true, LOCAL_VIDEO_COLUMN_INDEX_MAP);
    }

    @Override
    public synchronized int getMediaItemCount() {
        // The start time lets printExcuteInfo report how long the count query took.
        long beg = System.currentTimeMillis();
        int count = queryCount(mResolver);
        printExcuteInfo(beg, "getMediaItemCount");
        return count;
    }

    /**
     * Returns 0 when there is no resolver and -1 when system recycle support is missing, so
     * callers must tell -1 apart from an empty album.
     */
    public static int queryCount(ContentResolver resolver) {
        if (resolver == null) {
            return 0;
        }
        if (!ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            return -1;
        }
        final Bundle option = new Bundle();
        option.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 3);
        return GalleryDatabaseUtils.queryCount(resolver, DataUtils.EXTERNAL_FILE_URI, option);
    }

    @Override
    public long reload() {
        // Only a notifier change or the mIsDataDirty flag forces a reset; otherwise the old
        // version comes back unchanged.
        if (needReset()) {
            resetData();
        }
        return mDataVersion;
    }

    protected boolean needReset() {
        return mNotifier.isDirty() || mIsDataDirty;
    }

    protected void resetData() {
        // Clears the flag so the next reload does not reset again unless a new change arrives.
        mIsDataDirty = false;
        mDataVersion = nextVersionNumber();
        // Dropping the cached count makes the next count reflect the reset data.
        invalidCachedCount();
    }

    @Override
    public boolean isVirtual() {
        return true;
    }
}
