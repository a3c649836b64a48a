/*
 * Lists the recycled rows of the gallery media table, as picked by
 * RecycleUtils.RECYCLE_WHERE_CLAUSE, ordered by recycle time with the newest first and id as tie
 * breaker. getMediaItem pages through all of them, or only through a given comma-separated id
 * list. Both paths go through query, which ANDs one extra clause onto the recycle clause. Each row
 * becomes a GalleryRecycleImage or a GalleryRecycleVideo, and an item the DataManager already
 * holds for the same path is reused. A ChangeNotifier on the gallery media URI drives reload, and
 * the count stays cached while mCachedCount is not -1.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryRecycleImage;
import com.android.gallery3d.data.video.GalleryRecycleVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.photos.R;

import java.util.ArrayList;

/**
 * The recycle bin of the gallery ("/gallery/album/virtual/recycle/single"): the rows whose
 * recycle flag marks them recycled, newest recycled first. Its items are GalleryRecycleImage and
 * GalleryRecycleVideo.
 */
public class GalleryRecycleAlbum extends GalleryMediaSetBase {
    /**
     * Recycling changes rows of the gallery media table, so that is the URI to watch.
     */
    public static final Uri RECYCLE_FLAG_URI = GalleryMedia.URI;

    private static final String TAG = LogTags.getAppTag("GalleryRecycleAlbum");
    private static final String ORDER_BY = "recycledTime DESC, _id DESC";
    /**
     * Both the count and query pass null arguments, so this clause must hold no "?".
     */
    private static final String WHERE_CLAUSE = RecycleUtils.RECYCLE_WHERE_CLAUSE;

    private final ChangeNotifier mNotifier;

    public GalleryRecycleAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, new Uri[] {RECYCLE_FLAG_URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.list_divide_title_recent_delete);
    }

    @Override
    public synchronized int getMediaItemCount() {
        if (mCachedCount == -1) {
            mCachedCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, WHERE_CLAUSE, null);
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // "1 = 1" keeps the AND built in query valid when nothing narrows the rows.
        return query(start, count, "1 = 1");
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        // A null or empty id list returns an empty list without touching the provider.
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        // The ids go into the SQL text as given; for example, "12,15" yields "_id IN (12,15)".
        return query(start, count, "_id IN (" + ids + ")");
    }

    private ArrayList<MediaItem> query(int start, int count, String whereClause) {
        ArrayList<MediaItem> list = new ArrayList<>();
        DataManager dataManager = mApplication.getDataManager();
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, ORDER_BY, start, count);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, getProjection(),
                    WHERE_CLAUSE + " AND " + whereClause, null, ORDER_BY);
            while (cursor != null && cursor.moveToNext()) {
                list.add(loadOrUpdateItemInfo(cursor));
            }
        } catch (SecurityException e) {
            // Without permission, the rows read so far are returned.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Builds, or refreshes, the recycle item of a row; photos and videos hang under their own
     * recycle paths.
     */
    @Override
    public GalleryMediaItem loadOrUpdateItemInfo(Cursor cursor) {
        // Column 23 of getProjection equal to 1 picks the image path; any other value is treated
        // as a video.
        boolean isImage = cursor.getInt(23) == 1;
        int id = cursor.getInt(0);
        // The row id is the child of the type's recycle path, so an image and a video with the
        // same id get different paths.
        Path path = (isImage ? GalleryRecycleImage.IMAGE_PATH : GalleryRecycleVideo.VIDEO_PATH)
                .getChild(id);
        // Lookup and creation run under the lock of this Path object, so threads holding the same
        // instance do not both build an item.
        synchronized (path) {
            MediaObject object = mApplication.getDataManager().peekMediaObject(path).orElse(null);
            // An existing item is refreshed in place, so its holders see the new row values; when
            // no object is held, or the held one is not a GalleryMediaItem, a new item is built.
            if (object instanceof GalleryMediaItem) {
                GalleryMediaItem item = (GalleryMediaItem) object;
                item.updateContent(cursor);
                return item;
            }
            return isImage ? new GalleryRecycleImage(path, mApplication, cursor)
                    : new GalleryRecycleVideo(path, mApplication, cursor);
        }
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    @Override
    public long getSupportedOperations() {
        return 0x1L;
    }
}
