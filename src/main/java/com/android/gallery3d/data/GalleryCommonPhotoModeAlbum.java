/*
 * Lists the images of one photo-mode category, chosen by a PhotoModeAlbumType constant name, from
 * the media content URI. The type supplies the selection, which is always joined with the gallery
 * filter clause. reload checks the ChangeNotifier and, when the watched URIs changed, invalidates
 * the cached count and bumps the data version. getMediaItemCount then recounts distinct hash
 * values, and getMediaItem pages through rows grouped by hash, so both agree on one item per hash.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;

import java.util.ArrayList;

public class GalleryCommonPhotoModeAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("GalleryCommonPhotoModeAlbum");
    private static final String[] COUNT_PROJECTION = {
            "count(distinct hash)"
    };
    /**
     * reload acts on changes under either URI through mNotifier.
     */
    private static Uri[] sWatchUris = {
            GalleryMedia.URI, MediaStore.Files.getContentUri("external")
    };
    private final GalleryCommonPhotoModeAlbumSet.PhotoModeAlbumType mType;
    protected final ChangeNotifier mNotifier;
    private final String mOrderClause;

    public GalleryCommonPhotoModeAlbum(Path path, GalleryApp application, String type) {
        super(path, nextVersionNumber(), application);
        // Newest first by date taken, with _id breaking ties so paging with limit keeps a fixed
        // order.
        mOrderClause = "datetaken DESC, _id DESC";
        // valueOf throws IllegalArgumentException unless type is exactly a PhotoModeAlbumType
        // constant name, such as the child path segments built by the album set.
        mType = GalleryCommonPhotoModeAlbumSet.PhotoModeAlbumType.valueOf(type);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
    }

    /**
     * Maps each current type to a detail key; the null default is reached only by a type without a
     * case here.
     */
    public String getPhotoModeDetail() {
        switch (mType) {
        case VIRTUAL_DOC_RECTIFY:
            return "docRectify";
        case VIRTUAL_CAMERA_3D_PANORAMA:
            return "camera3dPanorama";
        case VIRTUAL_THREE_D_MODEL_IMAGE:
            return "3dModelImage";
        default:
            return null;
        }
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(mType.getNameId());
    }

    @Override
    public long reload() {
        // The count reset and version bump happen together under the lock, so the next
        // getMediaItemCount queries again; with no change the same version is returned.
        synchronized (this) {
            if (mNotifier.isDirty()) {
                refreshExcludeHiddenWhereClause();
                mCachedCount = -1;
                mDataVersion = nextVersionNumber();
            }
        }
        return mDataVersion;
    }

    @Override
    public int getMediaItemCount() {
        long beginTime = System.currentTimeMillis();
        int count = mCachedCount;
        // -1 marks the count as unknown; query failures cache 0, so no retry happens until reload
        // sees another change.
        if (count == -1) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, mType.getWhereClause()
                        + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause(),
                        mType.getWhereArgs(), null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    mCachedCount = count = 0;
                    printExcuteInfo(beginTime, "getMediaItemCount");
                    return count;
                }
                // An aggregate count query yields one row, so moveToNext is expected to succeed.
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = count = cursor.getInt(0);
            } catch (RuntimeException ex) {
                GalleryLog.w(TAG, "query fail!");
                mCachedCount = count = 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        printExcuteInfo(beginTime, "getMediaItemCount");
        return count;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long beginTime = System.currentTimeMillis();
        GalleryUtils.assertNotInRenderThread();
        // limit uses offset,count form: start 20 and count 10 give 20,10, skipping 20 rows and
        // returning up to 10.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>(10);
        DataManager dataManager = mApplication.getDataManager();
        Cursor cursor = null;
        try {
            // The appended text closes the selection and groups by hash, so rows sharing a hash
            // yield one item, matching the distinct-hash count.
            cursor = mResolver.query(uri, PROJECTION, mType.getWhereClause()
                            + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause()
                    + ") GROUP BY ( hash ", mType.getWhereArgs(), mOrderClause);
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + uri);
                return mediaItems;
            }
            while (cursor.moveToNext()) {
                mediaItems.add(loadOrUpdateItem(cursor, dataManager, mApplication));
            }
        } catch (RuntimeException ex) {
            // On failure the items loaded so far are returned, possibly none.
            GalleryLog.w(TAG, "getMediaItem query fail! ");
        } finally {
            Utils.closeSilently(cursor);
            printExcuteInfo(beginTime, "getMediaItem");
        }
        return mediaItems;
    }

    @Override
    public long getSupportedOperations() {
        return 268436485L;
    }
}
