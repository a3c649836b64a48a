/*
 * Represents the images whose image_collection sub_label holds one id, mSubLabel, or any card bag
 * id when the id is 1000. Count and page queries go through mResolver, using a where clause that
 * selects by image hash, drops category_id -2 rows and applies the gallery filter. When the cloud
 * photo switch is off, they also keep only rows that have a local media id. The count is cached in
 * mCachedCount, and reload delegates to the base class with this set's ChangeNotifier. The cover
 * comes from the highest-probability hash for the label and is cached through CoverCacheUtils
 * until notifyCoverChange sets mNeedNewCover.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ClassifyTypeDefine;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.io.Closeable;
import java.util.ArrayList;

public class DiscoverLocalSubLabelThings extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalSubLabelThings");

    private final ChangeNotifier mNotifier;
    private String mSubLabel;

    private static Uri[] sWatchUris = new Uri[] {
        ImageCollectionFile.URI,
        GalleryMedia.URI,
        GalleryUtils.EXTERNAL_FILE_URI,
    };
    private static final String CARDHOLDER_CLAUSE = getCardHolderClause();

    public DiscoverLocalSubLabelThings(Path path, GalleryApp application, String subLabel) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        mSubLabel = subLabel;
    }

    // Matches images carrying any of the card bag sub labels.
    private static String getCardHolderClause() {
        // With CARDBAG_ARRAY {4, 5, 6}, this builds three LIKE tests on '%,4,%', '%,5,%' and
        // '%,6,%', joined by or and closed with one parenthesis. Prefixing sub_label with a comma
        // lets the first id in the column match, and it stops 5 from matching 15.
        String clause = "hash in (select hash from image_collection where  ','||sub_label like '%," +
                DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[0] + ",%' ";
        for (int i = 1 ; i < DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY.length - 1; i++) {
            clause += "or ','||sub_label like '%," + DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[i] + ",%' ";
        }
        int i = DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY.length - 1;
        clause += "or ','||sub_label like '%," + DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[i] + ",%' )";
        return clause;
    }

    @Override
    public String getName() {
        // A null label yields an empty name, and a non-numeric label is passed on as -1.
        if (mSubLabel == null) {
            return "";
        }
        return ClassifyTypeDefine.getCategoryNameFromId(Utils.parseIntSafely(mSubLabel, -1));
    }
    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    public int getMediaItemCount() {
        long startTime = System.currentTimeMillis();
        // A value of -1 means not yet counted; after a successful query the stored count is
        // returned without touching the provider.
        if (mCachedCount == -1) {
            if (mSubLabel == null) {
                Utils.closeSilently((Closeable) null);
                return 0;
            }
            Cursor cursor = null;
            try {
                String where;
                // Id 1000 stands for the whole card bag group. A non-numeric label throws here and
                // is caught below, which returns 0.
                if (Integer.parseInt(mSubLabel) == 1000) {
                    where = CARDHOLDER_CLAUSE;
                } else {
                    where = "hash in (select hash from image_collection where ','||sub_label like '%,"
                            + mSubLabel + ",%')";
                }
                // Counting distinct hashes makes each image count once, even if several rows share
                // its hash.
                String whereClause = where + " AND category_id != -2 AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause();
                if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                    whereClause = "local_media_id !=-1 AND " + whereClause;
                }
                cursor = mResolver.query(mBaseUri, new String[] {
                        "count(distinct hash)"
                }, whereClause, null, null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    printExcuteInfo(startTime, "getMediaItemCount");
                    return 0;
                }
                // If the cursor has no row, mCachedCount stays -1, so the next call queries again.
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                }
            } catch(SecurityException ex) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
                return 0;
            } catch(Exception e) {
                GalleryLog.w(TAG, "move to next fail.");
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        printExcuteInfo(startTime, "getMediaItemCount");

        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        // The limit parameter has the form "start,count"; for example, start 20 and count 10 give
        // "20,10".
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(10);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            if (mSubLabel == null) {
                Utils.closeSilently(cursor);
                return list;
            }
            String where;
            if (Integer.parseInt(mSubLabel) == 1000) {
                where = CARDHOLDER_CLAUSE;
            } else {
                where = "hash in (select hash from image_collection where ','||sub_label like '%,"
                        + mSubLabel + ",%')";
            }
            // The trailing ") GROUP BY (hash" closes the provider's parenthesized selection to group by hash.
            String whereClause = where + " AND category_id != -2 AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause() +") GROUP BY (hash";
            // Uses the same cloud-switch rule as getMediaItemCount, so the count and the pages
            // agree.
            if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                whereClause = "local_media_id !=-1 AND " + whereClause;
            }
            cursor = mResolver.query(uri, PROJECTION,
                    whereClause, null, "showDateToken DESC, _id DESC");
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + uri);
                printExcuteInfo(startTime, "getMediaItem");
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(loadOrUpdateThingsImage(cursor, dataManager, mApplication));
            }
        } catch(SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }

        printExcuteInfo(startTime, "getMediaItem");
        return list;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        // First looks for a cover by sub_label alone. If that yields -1, it retries with hashes
        // limited to gallery_media rows that pass the gallery filter.
        int coverId = getCoverId(true);
        if (coverId == -1) {
            coverId = getCoverId(false);
        }
        Path itemPath = ThingsImage.IMAGE_PATH.getChild(coverId);
        MediaItem mediaItem = (MediaItem)dataManager.getMediaObject(itemPath);

        // A cloud placeholder is cleared from the path and looked up again, so the data manager
        // builds a fresh object.
        if (mediaItem != null && mediaItem.isCloudPlaceholder()){
            itemPath.clearObject();
            mediaItem = (MediaItem)dataManager.getMediaObject(itemPath);
        }

        // If no item resolves, the base class picks the cover.
        if (mediaItem == null) {
            return super.getCoverMediaItem();
        }
        return mediaItem;
    }

    @Override
    public String getCategoryName() {
        if (mSubLabel != null) {
            return ClassifyTypeDefine.getCategoryNameFromId(Utils.parseIntSafely(mSubLabel, -1));
        }
        return null;
    }

    private int getCoverId(boolean without_location) {
        // Reuses the cached cover, keyed by "sub_label" and this path, until notifyCoverChange
        // asks for a new one.
        if (!mNeedNewCover) {
            MediaObject mediaObject = CoverCacheUtils.getCacheCover("sub_label", mPath.toString());
            if (mediaObject instanceof MediaItem) {
                return ((MediaItem) mediaObject).getId();
            }
        }

        String whereClause;
        if (without_location) {
            whereClause = " ','||sub_label like '%," + mSubLabel + ",%' ";
        } else {
            whereClause = " ','||sub_label like '%," + mSubLabel
                    + ",%' AND hash IN (SELECT hash FROM gallery_media WHERE "
                    + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ")";
        }

        String hash = ImageCollectionFile.getMaxProbHash(
                mApplication.getAndroidContext(), whereClause);

        int coverItemId = QueryUtils.getMediaItemIdByHash(mApplication.getAndroidContext()
                .getContentResolver(), hash);
        // Stores whatever id was found and clears the flag, so later calls read the cache until
        // the next cover change.
        CoverCacheUtils.updateCache("sub_label", mPath.toString(), coverItemId, 1);
        mNeedNewCover = false;
        return coverItemId;
    }

    @Override
    protected void notifyCoverChange() {
        mNeedNewCover = true;
    }

    @Override
    public int getAlbumType() {
        return 12;
    }
}
