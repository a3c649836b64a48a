/*
 * Lists the thing-category albums that currently have at least one matching image.
 * getCategoryClauseByCategoryID builds one EXISTS column per category id. reloadMediaSet sends
 * that text as a path segment of a provider URI and reads the single returned row. Each column
 * with a non-zero value becomes a child set keyed by the column's name. reload passes a changed
 * flag to the base reload whenever the cloud photo switch differs from its last seen state.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoverLocalCategoryThingsSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryThingsSet");

    private static final Uri[] WATCH_URIS =
            new Uri[] { ImageCollectionFile.URI, GalleryMedia.URI,
                    GalleryUtils.EXTERNAL_FILE_URI };
    /**
     * Ids queried when all thing types are wanted; the display list is a subset of these.
     */
    private static final int[] CATEGORY_NEED_SEARCH_ARRAY =
            new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
    private static final int[] CATEGORY_NEED_DISPLAY_ARRAY = new int[] { 1, 2, 3, 7, 8 };
    /**
     * Last cloud photo switch state seen by reload. It starts false, so the first reload with the
     * switch on counts as a change.
     */
    private boolean mIsCloudAutoUploadSwitchOpen = false;

    private boolean mIsNeedAllThingsType;

    // needAllThingsType == true, obtains all thing types, false obtains types specified by
    // CATEGORY_NEED_DISPLAY_ARRAY
    public DiscoverLocalCategoryThingsSet(Path path, GalleryApp application,
                                          boolean needAllThingsType) {
        super(path, application, WATCH_URIS);
        mIsNeedAllThingsType = needAllThingsType;
    }

    public DiscoverLocalCategoryThingsSet(Path path, GalleryApp application) {
        this(path, application, false);
    }

    /**
     * Linear scan of the five display ids: 7 gives true and 4 gives false.
     */
    public static boolean isBelongToDisplayCategoryThing(int id) {
        for (int categoryID : CATEGORY_NEED_DISPLAY_ARRAY) {
            if (id == categoryID) {
                return true;
            }
        }
        return false;
    }
    /**
     * Synchronized so that the switch check and the update of mIsCloudAutoUploadSwitchOpen happen
     * together for concurrent callers. Returns mDataVersion as left by the base reload.
     */
    @Override
    public synchronized long reload() {
        boolean changed = false;
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            changed = true;
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        }
        reload(changed, "DiscoverLocalCategoryThingsSet");
        return mDataVersion;
    }

    // NeedAll == true, obtain all thing types
    // Need == false: Only obtains categories 1, 2, 3, 7, and 8.
    public static String getCategoryClauseByCategoryID(boolean needAll) {
        int[] categoryArray =
                needAll ? CATEGORY_NEED_SEARCH_ARRAY : CATEGORY_NEED_DISPLAY_ARRAY;
        StringBuffer categoryFilter = new StringBuffer(10);
        // Every "?" in the template is replaced by the same id, the alias included. For id 7 the
        // expression binds 7 to both category_id tests and names its column [7].
        String clause = "EXISTS ( SELECT category_id FROM gallery_media"
                + " WHERE category_id = ? AND "
                + LocalClassifyTableOperateHelper.getGalleryFilterClause() + " AND "
                + "hash IN ( SELECT hash FROM image_collection WHERE category_id = ? )) AS[?]";
        // Expressions are joined with commas and no trailing comma. In display mode this yields
        // five expressions, named 1, 2, 3, 7 and 8.
        for (int index = 0; index < categoryArray.length; index++) {
            if (index == categoryArray.length - 1) {
                categoryFilter.append(clause.replace("?", "" + categoryArray[index]));
            } else {
                categoryFilter.append(clause.replace("?", "" + categoryArray[index]));
                categoryFilter.append(",");
            }
        }
        return categoryFilter.toString();
    }

    /**
     * Only the first row is read. With no row or a null cursor, no column names are taken and the
     * list comes back empty. The LinkedHashMap keeps the column order, so albums appear in that
     * order. A SecurityException or any other exception returns an empty list after closing the
     * trace section.
     */
    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        TraceControllerUtils.beginSection("ThingsSet reloadAlbums ");
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>(10);
        LinkedHashMap<String, Integer> cursorFilter = new LinkedHashMap<String, Integer>(10);
        Cursor cursor = null;
        String[] colsName = null;
        try {
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    GalleryProvider.BASE_URI
                            .buildUpon()
                            .appendPath("local_image_collection")
                            .appendPath(getCategoryClauseByCategoryID(mIsNeedAllThingsType))
                            .build(), null, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                colsName = cursor.getColumnNames();
            }
            if (colsName != null) {
                int length = colsName.length;
                for (int index = 0; index < length; index++) {
                    int columnIndex = cursor.getColumnIndex(colsName[index]);
                    cursorFilter.put(colsName[index], cursor.getInt(columnIndex));
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
            TraceControllerUtils.endSection();
            return albums;
        } catch (Exception e) {
            GalleryLog.w(TAG, "move to next fail.");
            TraceControllerUtils.endSection();
            return albums;
        } finally {
            Utils.closeSilently(cursor);
        }

        for (Map.Entry<String, Integer> entry : cursorFilter.entrySet()) {
            // A zero value means the EXISTS test found no image for that category, so no album is
            // made for it.
            if (entry.getValue() != 0) {
                // The column name is used as the child key: column "7" resolves to this set's path
                // plus /7.
                Path path = super.mPath.getChild(entry.getKey());
                MediaSet mediaSet = mManager.getMediaSet(path);
                if (mediaSet != null) {
                    albums.add(mediaSet);
                }
            }
        }
        TraceControllerUtils.endSection();
        return albums;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_label_things);
    }

    /**
     * Returns a copy, so callers cannot change the static display list.
     */
    public static int[] getCategoryNeedDisplayArray() {
        return CATEGORY_NEED_DISPLAY_ARRAY.clone();
    }
}
