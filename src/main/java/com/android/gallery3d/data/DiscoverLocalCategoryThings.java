/*
 * Presents the images of one classification category as a media set. The constructor maps a
 * numeric category name onto the Category enum and registers a ChangeNotifier on the watched URIs,
 * which reload passes to the base class. getMediaItemCount counts distinct hashes once and caches
 * the result. getMediaItem pages through the same filter, grouped by hash. getCoverMediaItem picks
 * its cover through getCoverId, which reuses a cached cover until notifyCoverChange sets
 * mNeedNewCover. When the cloud photo switch is off, both item queries also require local_media_id
 * to differ from -1.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;

public class DiscoverLocalCategoryThings extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryThings");

    /**
     * Changes under these URIs reach mNotifier, which reload hands to the base class.
     */
    private static Uri[] sWatchUris =
            new Uri[] { ImageCollectionFile.URI, GalleryMedia.URI,
                    GalleryUtils.EXTERNAL_FILE_URI };

    private final ChangeNotifier mNotifier;
    private Category mCategory;
    /**
     * Sorts by newest showDateToken first, with _id descending breaking ties.
     */
    private String mOrderClause;
    /**
     * Distinct hashes collected by the last count query that was not served from the cache, in
     * cursor order.
     */
    private String[] mHashInfo = null;

    public DiscoverLocalCategoryThings(Path path, GalleryApp application, String categoryName) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        // The category stays null when the name maps to no entry, such as "99". getName then
        // returns "" and both item queries return nothing.
        mCategory = Category.getByName(categoryName);
        mOrderClause = "showDateToken DESC, _id DESC";
    }

    @Override
    public String getName() {
        // A resId of 0 is treated as no label.
        if (mCategory != null && mCategory.getResId() != 0) {
            return mApplication.getResources().getString(mCategory.getResId());
        }
        return "";
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    /**
     * Counts distinct hashes only while mCachedCount is -1; after that, calls return the cached
     * value. The same category id is bound to both placeholders, so a row counts only if its own
     * category matches and its hash is also in image_collection for that category. A failure
     * before the count is read returns 0 and leaves the cache at -1, so the next call queries
     * again.
     */
    @Override
    public int getMediaItemCount() {
        int count = 0;
        long startTime = System.currentTimeMillis();

        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                if (mCategory == null) {
                    return 0;
                }

                String filterWhere = "category_id = ? "
                        + "AND hash in (select hash from image_collection where category_id = ? ) "
                        + "AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause();
                // With the cloud switch off, rows whose local_media_id is -1 are left out of the
                // count.
                if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                    filterWhere = "local_media_id !=-1" + " AND " + filterWhere;
                }
                cursor = mResolver.query(mBaseUri, new String[] { "distinct hash" },
                        filterWhere, new String[] { Integer.toString(mCategory.getCategoryId()),
                        Integer.toString(mCategory.getCategoryId()) }, null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                } else {
                    count = mCachedCount = cursor.getCount();
                    // The array is sized from getCount, so each distinct hash fills exactly one
                    // slot in cursor order.
                    mHashInfo = new String[count];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        mHashInfo[i++] = cursor.getString(0);
                    }
                }
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
                return 0;
            } catch (Exception e) {
                GalleryLog.w(TAG, "move to next fail.");
                return 0;
            }  finally {
                Utils.closeSilently(cursor);
            }
            printExcuteInfo(startTime, "getMediaItemCount");
            return count;
        } else {
            printExcuteInfo(startTime, "getMediaItemCount");
            return mCachedCount;
        }
    }

    /**
     * Returns one page of items. The limit parameter carries "start,count": start 40 and count 20
     * give "40,20". Must not run on the render thread. A SecurityException is logged and yields
     * the list built so far. A null category or cursor gives an empty list. Other exceptions
     * propagate after the cursor is closed.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(10);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            if (mCategory == null) {
                return list;
            }
            // the provider wraps the selection in parentheses, so the GROUP BY clause is closed by it
            String filterWhere = "category_id = ? "
                    + "AND hash in (select hash from image_collection where category_id = ? ) "
                    + "AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ")"
                    + " GROUP BY (hash";
            if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                filterWhere = "local_media_id !=-1" + " AND " + filterWhere;
            }
            cursor = mResolver.query(uri, PROJECTION, filterWhere,
                    new String[] { Integer.toString(mCategory.getCategoryId()), Integer.toString(mCategory.getCategoryId()) }, mOrderClause
                    );
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + uri);
            } else {
                while (cursor.moveToNext()) {
                    // Each row becomes one item via loadOrUpdateThingsImage, in the order set by
                    // mOrderClause.
                    list.add(loadOrUpdateThingsImage(cursor, dataManager, mApplication));
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(startTime, "getMediaItem");
        return list;
    }

    /**
     * First asks getCoverId for a cover drawn from the category alone. If that yields -1, it asks
     * again with the gallery filter applied. The id is resolved as a ThingsImage path. With a null
     * category, or an object that cannot be resolved, the base class cover is used.
     */
    @Override
    public MediaItem getCoverMediaItem() {
        if (mCategory == null) {
            return super.getCoverMediaItem();
        }
        DataManager dataManager = mApplication.getDataManager();
        int coverItemId = getCoverId(mCategory.getCategoryId(), true);
        if (coverItemId == -1) {
            coverItemId = getCoverId(mCategory.getCategoryId(), false);
        }
        Path coverItemPath = ThingsImage.IMAGE_PATH.getChild(coverItemId);
        MediaItem coverItem = (MediaItem) dataManager.getMediaObject(coverItemPath);

        // A cloud placeholder, or an item whose thumb type is below 1, is cleared from its path
        // and looked up again, so the data manager builds a fresh object for the same id.
        if (coverItem != null && (coverItem.isCloudPlaceholder() || coverItem.getThumbType() < 1)) {
            coverItemPath.clearObject();
            coverItem = (MediaItem) dataManager.getMediaObject(coverItemPath);
        }

        if (coverItem == null) {
            return super.getCoverMediaItem();
        }
        return coverItem;
    }

	@Override
    public String getCategoryName() {
        if (mCategory == null) {
            return null;
        }
        return mCategory.toString();
    }

    /**
     * While mNeedNewCover is false, a MediaItem held in the cover cache under this set's path is
     * reused, so on a cache hit both calls in getCoverMediaItem get the same id. Otherwise
     * needMirror true passes a filter on category_id alone to getMaxProbHash. needMirror false
     * also requires the hash to appear in gallery_media for that category under the gallery
     * filter. The chosen hash is mapped to a media id, that id is stored in the cache and the flag
     * is cleared.
     */
    private int getCoverId(int categoryId, boolean needMirror) {
        if (!mNeedNewCover) {
            MediaObject cacheCover = CoverCacheUtils.getCacheCover("category_id", mPath.toString());
            if (cacheCover instanceof MediaItem) {
                return ((MediaItem)cacheCover).getId();
            }
        }

        String filterWhere = "category_id = " + categoryId;
        if (!needMirror) {
            filterWhere = filterWhere + " AND hash IN "
                + "( SELECT hash FROM gallery_media WHERE category_id = " + categoryId
                + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ")";
        }
        String coverHash = ImageCollectionFile.getMaxProbHash(mApplication.getAndroidContext(), filterWhere);
        ContentResolver contentResolver = mApplication.getAndroidContext().getContentResolver();
        int coverId = QueryUtils.getMediaItemIdByHash(contentResolver, coverHash);
        CoverCacheUtils.updateCache("category_id", mPath.toString(), coverId, 1);
        mNeedNewCover = false;
        return coverId;
    }

    @Override
    protected void notifyCoverChange() {
        mNeedNewCover = true;
    }

    @Override
    public int getAlbumType() {
        return 12;
    }

    /**
     * Maps the numeric category ids used in queries to display string resources. OTHER holds -1,
     * which is also the value used when parsing fails.
     */
    private enum Category {
        PEOPLE(0, R.string.photoshare_classify_people),
        FOOD(1, R.string.photoshare_classify_food),
        LANDSCAPE(2, R.string.photoshare_classify_landscape),
        TEXT(3, R.string.photoshare_classify_document),
        FESTIVAL(4, R.string.classify_festival),
        ACTIVITIES(5, R.string.classify_activities),
        ANIMAL(6, R.string.classify_animal),
        SPORTS(7, R.string.classify_sports),
        VEHICLE(8, R.string.classify_vehicle),
        HOUSEHOLD_PRODUCTS(9, R.string.classify_household_products),
        APPLIANCE(10, R.string.classify_appliance),
        ART(11, R.string.classify_art),
        TOOLS(12, R.string.classify_tools),
        APPAREL(13, R.string.classify_apparel),
        ACCESSORIES(14, R.string.classify_accessories),
        TOY(15, R.string.classify_toy),
        OTHER(-1, R.string.string_more);

        private final int categoryId;

        private final int resId;

        Category(int categoryId, int resId) {
            this.categoryId = categoryId;
            this.resId = resId;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public int getResId() {
            return resId;
        }

        /**
         * Examples: "2" gives LANDSCAPE, "abc" parses to -1 and gives OTHER, and "99" matches no
         * id and gives null.
         */
        public static Category getByName(String name) {
            int id = Utils.parseIntSafely(name, OTHER.getCategoryId());
            // names that can't be parsed fall back to OTHER
            for (Category category : Category.values()) {
                if (category.getCategoryId() == id) {
                    return category;
                }
            }
            return null;
        }
    }
}
