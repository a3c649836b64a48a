/*
 * Presents media whose album row has hide = 1 as one virtual, merged album with no cover. Both the
 * listing path and the counting path build a WHERE clause the same way: the hidden-album subquery,
 * then the storage or cloud filter from getExpandWhereClause, then a caller condition. Rows become
 * GalleryHiddenImage or GalleryHiddenVideo objects, which are reused through DataManager. The item
 * count is cached in mCachedCount. reload clears that cache and bumps mDataVersion when the
 * notifier, reset or the cloud photo switch says the data changed.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class GalleryHiddenAlbum extends GalleryMediaSetBase{
    public static final Uri HIDDEN_FLAG_URI = GalleryMedia.URI;
    private static final String TAG = LogTags.getAppTag("GalleryHiddenAlbum");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    // including hwburstcover
    private final String mExcludeBurstNotCoverInSet;
    private final ChangeNotifier mNotifier;

    public GalleryHiddenAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mExcludeBurstNotCoverInSet = "( is_hw_burst = 0 OR is_hw_burst = 1 OR ( is_hw_burst = 2 AND  (bucket_id || substr(sourceFileName, 1, length(sourceFileName) - length('000.JPG')) NOT IN (SELECT bucket_id || substr(sourceFileName, 1, length(sourceFileName) - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1 AND albumId = 'default-album-4') OR bucket_id || substr(_display_name, 5, length(_display_name) - length('000.JPG') - 4) NOT IN (SELECT bucket_id || substr(_display_name, 5, length(_display_name) - length('000_COVER.JPG') - 4) FROM gallery_media WHERE is_hw_burst = 1 AND albumId = 'default-album-4')) ) ) AND (1=1)";
        // The notifier watches GalleryMedia.URI, which HIDDEN_FLAG_URI aliases. reload reads its
        // dirty flag.
        mNotifier = new ChangeNotifier(this, new Uri[]{HIDDEN_FLAG_URI}, application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.hide_albums);
    }

    @Override
    protected String getExpandWhereClause() {
        // Filter types 2, 3 and 4 all limit the result to rows with a local media id. Types 3 and
        // 4 also add their own storage condition.
        boolean filteredStorage = mFilterType == 2
                || mFilterType == 3
                || mFilterType == 4;
        boolean storageClauseAdded = false;
        String expandWhereClause = "";
        if (mFilterType == 1) {
            expandWhereClause += " AND " + PhotoShareUtils.CLOUD_ITEM_CLAUSE;
        } else if (filteredStorage) {
            expandWhereClause += " AND local_media_id!= -1 ";
            // Type 3 excludes the mounted outer storages but keeps rows with no storage id. If the
            // range clause is empty, storageClauseAdded stays false, and the default
            // inner-and-outer clause below is used.
            if (mFilterType == 3) {
                List<String> storageIdsList = GalleryStorageManager.getInstance()
                        .getOuterGalleryStorageIdsMountedOnCurrentUser();
                String rangeClause = GalleryMedia.getRangeWhereClause(
                        storageIdsList, " NOT IN ", "storage_id");
                if (!TextUtils.isEmpty(rangeClause)) {
                    storageClauseAdded = true;
                    expandWhereClause += (" AND (" + rangeClause
                            + " OR storage_id IS NULL OR storage_id = '')");
                }
            } else if (mFilterType == 4) {
                List<String> storageIdsList = GalleryStorageManager.getInstance()
                        .getOuterGalleryStorageIdsMountedOnCurrentUser();
                String rangeClause = GalleryMedia.getRangeWhereClause(
                        storageIdsList, " IN ", "storage_id");
                if (!TextUtils.isEmpty(rangeClause)) {
                    expandWhereClause += " AND " + rangeClause;
                } else {
                    // Type 4 with no mounted outer storage matches nothing. The clause is still
                    // marked as added, so the default storage clause is skipped.
                    expandWhereClause += " AND  1 != 1";
                }
                storageClauseAdded = true;
            }
        }

        // Used for types 0, 1, 2, any other value, and type 3 with an empty range. For example,
        // type 1 gives the cloud clause followed by storage_id in the inner/outer ids, a null or
        // empty storage id, or a cloud item.
        if (!storageClauseAdded) {
            List<String> storageIdsList = GalleryStorageManager.getInstance()
                    .getInnerAndOuterStorageIds();
            String rangeClause = GalleryMedia.getRangeWhereClause(
                    storageIdsList, " IN ", "storage_id");
            if (!TextUtils.isEmpty(rangeClause)) {
                expandWhereClause += (" AND ((" + rangeClause
                        + " OR storage_id IS NULL OR storage_id = '')"
                        + " OR " + PhotoShareUtils.CLOUD_ITEM_CLAUSE + ")");
            }
        }
        return expandWhereClause;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String excludeId) {
        // excludeId is an id list that goes into an _id IN (...) filter. When it is empty, no
        // query is run and an empty list is returned.
        if (TextUtils.isEmpty(excludeId)) {
            return new ArrayList<MediaItem>(10);
        } else {
            return getMediaItem(start, count, "_id in (  " + excludeId + ")", null,
                    new GalleryMediaSetBase.OrderColumnItem("showDateToken DESC, _display_name DESC, _id DESC",
                            "relative_bucket_id"));
        }
    }

    private ArrayList<MediaItem> getMediaItem(
            int start, int count, String where, String[] whereClauseArgs) {
        // The query blocks, so it must run off the render thread.
        GalleryUtils.assertNotInRenderThread();
        final DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        String orderClause = "showDateToken DESC, _display_name DESC, _id DESC";
        // Paging by start and count is encoded into the URI together with the order clause.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, orderClause, start, count);
        Cursor cursor = null;
        try {
            where = "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1)" + getExpandWhereClause()
                    + " AND " + where;
            cursor = mResolver.query(uri, PROJECTION, where, whereClauseArgs, orderClause);
            // A null cursor or a SecurityException produces an empty or partial list rather than
            // an exception.
            if (cursor == null) {
                LOG.w("query fail: " + uri);
                return mediaItems;
            }
            while (cursor.moveToNext()) {
                mediaItems.add(loadOrUpdateHiddenItem(cursor, dataManager, mApplication));
            }
        } catch (SecurityException e) {
            LOG.w("No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return mediaItems;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The default listing uses the burst filter, so burst frames that match a cover row are
        // left out.
        return getMediaItem(start, count, mExcludeBurstNotCoverInSet, null);
    }

    private int getCount(String where) {
        where = "albumId IN ( SELECT albumId FROM gallery_album WHERE hide = 1)" + getExpandWhereClause()
                + " AND " + where;
        return GalleryDatabaseUtils.queryCount(GalleryMedia.URI, where, null);
    }

    @Override
    public synchronized int getMediaItemCount() {
        // -1 means no cached count. The value is kept until reload sets it back to -1.
        if (mCachedCount == -1) {
            mCachedCount = getCount(mExcludeBurstNotCoverInSet);
        }
        return mCachedCount;
    }

    @Override
    public void reset() {
        synchronized (this) {
            // Only marks the data dirty. The version bump and cache clearing happen in the next
            // reload.
            mIsDataDirty = true;
        }
    }

    @Override
    public long reload() {
        boolean isDirty = false;
        // The switch state is compared outside the lock. A change in it alone is enough to force a
        // new data version.
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            isDirty = true;
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        }

        synchronized (this) {
            // Any one of the three dirty sources gives a new version and clears both cached
            // counts. mIsDataDirty is cleared, so a single reset forces exactly one bump.
            if (mNotifier.isDirty() || isDirty || mIsDataDirty) {
                mDataVersion = nextVersionNumber();
                mCachedCount = -1;
                mCachedVideoCount = -1;
                mIsDataDirty = false;
            }
        }
        return mDataVersion;
    }

    private static MediaItem loadOrUpdateHiddenItem(
            Cursor cursor, DataManager dataManager, GalleryApp application) {

        // Media type 0 is resolved from column 26. Sub type 4 gives 3, and any other sub type
        // gives 1. Only 1 becomes an image path, so 0 with sub type 7 becomes an image and 3
        // becomes a video.
        int mediaType = cursor.getInt(23);
        int subType = cursor.getInt(26);
        // a media type of 0 is resolved from the sub type
        if (mediaType == 0) {
            mediaType = (subType == 4 ? 3 : 1);
        }
        boolean isImage = (mediaType == 1);
        int id = cursor.getInt(0);
        Path path = (isImage ? GalleryHiddenImage.IMAGE_PATH
                : GalleryHiddenVideo.VIDEO_PATH).getChild(id);
        // The path's monitor is held from the peek through creation, so two loads on the same Path
        // object do not both build an item.
        synchronized (path) {
            GalleryMediaItem item = (GalleryMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                if (isImage) {
                    item = new GalleryHiddenImage(path, application, cursor);
                } else {
                    item = new GalleryHiddenVideo(path, application, cursor);
                }
            } else {
                // A cached object is refreshed from the current cursor row instead of being
                // replaced, so existing holders see the new content.
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public GalleryMediaItem loadOrUpdateItemInfo(Cursor cursor) {
        // A null cursor yields null instead of an item.
        if (cursor == null) {
            return null;
        }
        // A media type of 0 is resolved from the sub type. After that, only media type 1 maps
        // to an image, and every other value maps to a hidden video.
        int mediaType = cursor.getInt(23);
        if (mediaType == 0) {
            mediaType = (cursor.getInt(26) == 4 ? 3 : 1);
        }
        boolean isImage = (mediaType == 1);
        int id = cursor.getInt(0);
        Path path = (isImage ? GalleryHiddenImage.IMAGE_PATH
                : GalleryHiddenVideo.VIDEO_PATH).getChild(id);
        synchronized (path) {
            DataManager dataManager = mApplication.getDataManager();
            GalleryMediaItem item = (GalleryMediaItem) dataManager.peekMediaObject(path);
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
    public MediaItem getCoverMediaItem() {
        // No cover item is supplied for this virtual album.
        return null;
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
