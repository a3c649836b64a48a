/*
 * Lists the "things" albums. reload asks the provider for a single row in which each column is an
 * EXISTS test for one category id, and each column with a nonzero value becomes a child media set
 * whose path segment is the column name. The ids tested come from the display array by default, or
 * from the wider search array when the set is built with isNeedAllThingsType true. Each EXISTS
 * test reuses the category selection of DiscoverLocalCategoryThings, which reads
 * VIDEO_HIDDEN_CATEGORY_SET to leave video matching out for those ids.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoverLocalCategoryThingsSet extends DiscoverLocalClassifySetBase {
    // categories whose videos are not matched (text)
    static final HashSet<Integer> VIDEO_HIDDEN_CATEGORY_SET = new HashSet<Integer>();

    static {
        // Id 3 is the text category; its albums match only through image_collection.
        VIDEO_HIDDEN_CATEGORY_SET.add(3);
    }

    // food, landscape, text, sports, vehicle
    private static final int[] CATEGORY_NEED_DISPLAY_ARRAY = {1, 2, 3, 7, 8};
    // 1 food, 2 landscape, 3 text, 4 festival, 5 activities,
    // 6 animal, 7 sports, 8 vehicle, 9 household products,
    // 10 appliance, 11 art, 12 tools, 13 apparel,
    // 14 accessories, 15 toy
    private static final int[] CATEGORY_NEED_SEARCH_ARRAY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
            13, 14, 15
    };
    private static final String TAG =
            LogTags.getLocalClassifyTag(DiscoverLocalCategoryThingsSet.class.getSimpleName());
    private static final Uri[] WATCH_URIS = {
            ImageCollectionFile.URI,
            GalleryMedia.URI, DataUtils.EXTERNAL_FILE_URI
    };

    /**
     * True selects CATEGORY_NEED_SEARCH_ARRAY (ids 1 to 15); false selects the five ids in
     * CATEGORY_NEED_DISPLAY_ARRAY.
     */
    private boolean mIsNeedAllThingsType;

    public DiscoverLocalCategoryThingsSet(Path path, GalleryApp application) {
        this(path, application, false);
    }

    public DiscoverLocalCategoryThingsSet(Path path, GalleryApp application,
                                          boolean isNeedAllThingsType) {
        super(path, application, WATCH_URIS);
        mIsNeedAllThingsType = isNeedAllThingsType;
    }

    /**
     * For example, 7 returns true and 4 returns false.
     */
    public static boolean isBelongToDisplayCategoryThing(int category) {
        for (int index : CATEGORY_NEED_DISPLAY_ARRAY) {
            if (category == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized long reload() {
        // Whether the data-sync state changed is passed into the base reload.
        reload(isDataSyncStateChanged(), "DiscoverLocalCategoryThingsSet");
        return mDataVersion;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        TraceControllerUtils.beginSection("ThingsSet reloadAlbums ");
        ArrayList<MediaSet> mediaSetList = new ArrayList<>(10);
        LinkedHashMap<String, Integer> categoryMap = new LinkedHashMap<>(10);
        Cursor cursor = null;
        try {
            // The last path segment carries the comma-separated EXISTS expressions built by
            // getCategoryClauseByCategoryId.
            Uri uri = GalleryProvider.BASE_URI.buildUpon()
                    .appendPath("local_image_collection")
                    .appendPath(getCategoryClauseByCategoryId(mIsNeedAllThingsType))
                    .build();
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    uri, null, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves categoryMap empty, so no
                // albums are returned.
                String[] columnNames = cursor.moveToNext() ? cursor.getColumnNames() : null;
                if (columnNames != null) {
                    int length = columnNames.length;
                    for (int i = 0; i < length; i++) {
                        String columName = columnNames[i];
                        int columIndex = cursor.getColumnIndex(columName);
                        // Each column holds an EXISTS result, 0 or 1, under a name taken from the
                        // bracketed alias, such as "7".
                        int count = cursor.getInt(columIndex);
                        categoryMap.put(columName, count);
                    }
                }
            }
        } catch (SecurityException e) {
            // The trace section is closed here because this path skips the normal endSection; the
            // finally block still closes the cursor.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
            TraceControllerUtils.endSection();
            return mediaSetList;
        } finally {
            Utils.closeSilently(cursor);
        }
        for (Map.Entry<String, Integer> entry : categoryMap.entrySet()) {
            // LinkedHashMap keeps the column order, so albums follow the array order. Categories
            // with no match, and paths for which no media set is found, are skipped.
            if (entry.getValue() != 0) {
                Path item = mPath.getChild(entry.getKey());
                MediaSet set = mManager.getMediaSet(item).orElse(null);
                if (set == null) {
                    continue;
                }
                mediaSetList.add(set);
            }
        }
        TraceControllerUtils.endSection();
        return mediaSetList;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_label_things);
    }

    public static int[] getCategoryNeedDisplayArray() {
        // Returns a clone so that callers cannot change the shared static array.
        return CATEGORY_NEED_DISPLAY_ARRAY.clone();
    }

    public static int[] getCategoryNeedSearchArray() {
        return CATEGORY_NEED_SEARCH_ARRAY.clone();
    }

    public static String getCategoryClauseByCategoryId(boolean isNeedSearchAllCategory) {
        final int[] createTableCategoryArray = isNeedSearchAllCategory
                ? CATEGORY_NEED_SEARCH_ARRAY
                : CATEGORY_NEED_DISPLAY_ARRAY;
        StringBuffer sql = new StringBuffer(10);
        for (int index = 0; index < createTableCategoryArray.length; index++) {
            int category = createTableCategoryArray[index];
            // For category 1 this yields "EXISTS ( SELECT category_id FROM gallery_media WHERE
            // ((category_id = 1 ...) AND <filter>) AS[1]". A comma separates entries, with none
            // after the last.
            String sqlStr = "EXISTS ( SELECT category_id FROM "
                    + "gallery_media" + " WHERE "
                    + DiscoverLocalCategoryThings.getCategoryIdWhereClause(category)
                    + LocalClassifyTableOperateHelper.getGalleryFilterClause()
                    + ") AS" + "[" + category + "]";
            if (index == createTableCategoryArray.length - 1) {
                sql.append(sqlStr);
            } else {
                sql.append(sqlStr);
                sql.append(",");
            }
        }
        return sql.toString();
    }
}
