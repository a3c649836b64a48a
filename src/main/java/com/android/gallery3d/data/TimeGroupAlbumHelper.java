/*
 * Builds lists of LocalGroupData time groups for a timeline album from content-provider queries,
 * and regroups them into coarser buckets. One path queries one aggregated row per group (first and
 * last local date strings, count, minimum and maximum showDateToken) and turns each row into a
 * group through handleGroupDatas. Another path queries one row per item and folds rows that share
 * a key through a map in handleGroupDataMap, or folds all rows into a single group through
 * handleSingleGroupData. The list-based getGroupData merges day groups into buckets for a view
 * mode, and the count helpers sum over any such list.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeGroupAlbumHelper  {
    private static final String TAG = LogTags.getAppTag("TimeGroupAlbumHelper");
    private static final int COLUMN_INDEX_TWO = 2;
    private static final int COLUMN_INDEX_THREE = 3;
    /**
     * Initial capacity for the group lists and maps; it is not a limit, and the lists grow past
     * it.
     */
    private static final int DEFAULT_GROUP_DATA = 20;

    private TimeGroupAlbumHelper() {
    }

    /**
     * Sums getCount over every group. A null list yields 0, and the list must hold no null
     * elements because each one is dereferenced.
     */
    public static int getMediaItemCount(List<LocalMediaAlbum.LocalGroupData> groupData) {
        if (groupData == null) {
            return 0;
        }
        int itemCount = 0;
        for (int i = 0, size = groupData.size(); i < size; i++) {
            itemCount += groupData.get(i).getCount();
        }
        return itemCount;
    }

    /**
     * Same summation as getMediaItemCount, but over getVideoCount; groups built by
     * handleGroupDatas carry a video count of 0.
     */
    public static int getVideoItemCount(List<LocalMediaAlbum.LocalGroupData> groupData) {
        if (groupData == null) {
            return 0;
        }
        int itemCount = 0;
        for (int i = 0, size = groupData.size(); i < size; i++) {
            itemCount += groupData.get(i).getVideoCount();
        }
        return itemCount;
    }

    /**
     * The class is for time album, we need to cluster items into groups.
     * @param dayGroupData The original day data.
     * @param timeBucketMode The group group mode.
     * @return The new list data.
     */
    public static List<LocalMediaAlbum.LocalGroupData> getGroupData(List<LocalMediaAlbum.LocalGroupData> dayGroupData,
                                               TimeBucketPageViewMode timeBucketMode) {
        // Null or empty input yields a fresh empty list rather than null, so callers can iterate
        // without checks.
        if (dayGroupData == null || dayGroupData.size() == 0) {
            return new ArrayList<LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        }
        // The copy means DAY mode returns a new list holding the same group objects, not the
        // caller's list.
        ArrayList<LocalMediaAlbum.LocalGroupData> localDayGroupData =
                new ArrayList<LocalMediaAlbum.LocalGroupData>(dayGroupData);
        if (timeBucketMode == TimeBucketPageViewMode.DAY) {
            return localDayGroupData;
        }
        TraceControllerUtils.beginSection("clusterGroupDataByDay");
        // groupBy maps each bucket key to the group already emitted for it, and dayGroupDataList
        // keeps the buckets in order of first appearance. Both hold the same objects, so a merge
        // through groupBy also changes the returned entry.
        SparseArray<LocalMediaAlbum.LocalGroupData> groupBy =
                new SparseArray<LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        List<LocalMediaAlbum.LocalGroupData> dayGroupDataList =
                new ArrayList<LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        for (int i = 0, size = localDayGroupData.size(); i < size; i++) {
            LocalMediaAlbum.LocalGroupData dayGroupDataItem = localDayGroupData.get(i);
            // Null day entries are logged and skipped instead of failing the whole regrouping.
            if (dayGroupDataItem == null) {
                GalleryLog.error(TAG, "dayGroupData is null, index = " + i);
                continue;
            }
            // The key depends only on the day group's start time, so day groups that fall in the
            // same bucket for this mode share a key.
            int key = TimelineUtils.getDateKey(dayGroupDataItem.getStartDateTaken(), timeBucketMode);
            // Merging into an existing bucket adds the counts and widens the time range. For
            // example, a bucket with start 5000, end 9000 and count 3, plus a day with start 2000,
            // end 4000 and count 2, gives count 5, start 2000 and end 9000.
            if (groupBy.get(key) != null) {
                LocalMediaAlbum.LocalGroupData groupData = groupBy.get(key);
                groupData.setCount(groupData.getCount() + dayGroupDataItem.getCount());
                if (groupData.getStartDateTaken() > dayGroupDataItem.getStartDateTaken()) {
                    groupData.setStartDateTaken(dayGroupDataItem.getStartDateTaken());
                    groupData.setStartDate(dayGroupDataItem.getStartDate());
                }
                if (groupData.getEndDateTaken() < dayGroupDataItem.getEndDateTaken()) {
                    groupData.setEndDateTaken(dayGroupDataItem.getEndDateTaken());
                    groupData.setEndDate(dayGroupDataItem.getEndDate());
                    // dateTaken follows the latest end time, so it stays equal to getEndDateTaken.
                    groupData.setDateTaken(dayGroupDataItem.getEndDateTaken());
                }
                // The title is rebuilt from the start and end date strings, which may have just
                // widened.
                groupData.setTitle(groupData.getStartDate() + "-" + groupData.getEndDate());
                continue;
            }
            // get value from dayGroupDataItem
            LocalMediaAlbum.LocalGroupData monthGroupData = new LocalMediaAlbum.LocalGroupData();
            monthGroupData.setStartDate(dayGroupDataItem.getStartDate());
            monthGroupData.setEndDate(dayGroupDataItem.getEndDate());
            monthGroupData.setTitle(dayGroupDataItem.getStartDate() + "-" + dayGroupDataItem.getEndDate());
            monthGroupData.setCount(dayGroupDataItem.getCount());
            monthGroupData.setStartDateTaken(dayGroupDataItem.getStartDateTaken());
            monthGroupData.setEndDateTaken(dayGroupDataItem.getEndDateTaken());
            monthGroupData.setDateTaken(dayGroupDataItem.getEndDateTaken());
            // A new bucket is registered in both structures. The day item itself is copied, not
            // reused, so later merges never modify the caller's groups.
            groupBy.put(key, monthGroupData);
            dayGroupDataList.add(monthGroupData);
        }
        TraceControllerUtils.endSection();
        return dayGroupDataList;
    }

    /**
     * Each cursor row carries one aggregated group. With mergeNormal, every row is folded into the
     * first group. On a permission or SQLite error, the groups read so far are returned.
     */
    public static ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(ContentResolver resolver,
                                                    Uri uri,
                                                    TimeGroupDbParameter parameter,
                                                    boolean mergeNormal) {
        long startTime = System.currentTimeMillis();
        ArrayList<LocalMediaAlbum.LocalGroupData> dayGroupDataList =
                new ArrayList<LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        if (resolver == null || parameter == null) {
            GalleryLog.error(TAG, "try to get group data with null object of resolver or parameter.");
            return ListUtil.asArrayList(dayGroupDataList);
        }
        // showDateToken is divided by 1000 because strftime's unixepoch modifier expects seconds,
        // which means the column holds milliseconds. The column order here fixes indexes 0 to 4,
        // which handleGroupDatas reads by position.
        String[] projection = new String[] {
                "strftime('%Y%m%d',MIN(showDateToken) / 1000,'unixepoch','localtime')",
                "strftime('%Y%m%d',MAX(showDateToken) / 1000,'unixepoch','localtime')",
                parameter.getCountColumn(),
                "MIN(showDateToken)",
                "MAX(showDateToken)"
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    projection,
                    parameter.getWhereClause(),
                    parameter.getWhereArgs(),
                    parameter.getOrderBy());
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail");
                return ListUtil.asArrayList(dayGroupDataList);
            }
            while (cursor.moveToNext()) {
                handleGroupDatas(dayGroupDataList, mergeNormal, cursor);
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "get group data fail, because of permission.");
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "getGroupData SQLiteException , whereClause = "
                            + parameter.getWhereClause() + " , whereArgs = "
                            + Arrays.asList(parameter.getWhereArgs()).toString());
        } finally {
            // Runs on every exit path, including the null-cursor return and the caught exceptions.
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - startTime));
        return ListUtil.asArrayList(dayGroupDataList);
    }

    /**
     * Convenience form that queries neither width and height nor folds everything into a single
     * group.
     */
    public static ArrayList<LocalMediaAlbum.LocalGroupData> getQuickGroupData(ContentResolver resolver,
                                                         Uri uri,
                                                         TimeGroupDbParameter parameter) {
        return getQuickGroupData(resolver, uri, parameter, false, false);
    }

    /**
     * <br> Description: query group data
     */
    public static ArrayList<LocalMediaAlbum.LocalGroupData> getQuickGroupData(ContentResolver resolver,
                                                                               Uri uri,
                                                                               TimeGroupDbParameter parameter,
                                                                               boolean needWidthAndHeight,
                                                                               boolean refactorYear) {
        // Unlike getGroupData, each cursor row here is one item, and rows are grouped in memory by
        // the mode-time column value. refactorYear folds all rows into one group and reads columns
        // 2 and 3, so it needs needWidthAndHeight set.
        long startTime = System.currentTimeMillis();
        // map gives lookup by key, while monthDataList keeps the groups in order of their first
        // appearance in the cursor, which follows the parameter's order-by.
        HashMap<String, LocalMediaAlbum.LocalGroupData> map =
                new HashMap<String, LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        ArrayList<LocalMediaAlbum.LocalGroupData> monthDataList =
                new ArrayList<LocalMediaAlbum.LocalGroupData>(DEFAULT_GROUP_DATA);
        // Null inputs return an empty list; unlike the other getGroupData, a null uri is rejected
        // here too.
        if (resolver == null || uri == null || parameter == null) {
            GalleryLog.debug(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - startTime));
            return ListUtil.asArrayList(monthDataList);
        }
        // Column 0 is the grouping key and column 1 is the item time. When requested, width and
        // height land at indexes 2 and 3.
        String[] projection = new String[] { parameter.getModeTimeColumn(), "showDateToken"};
        String[] widthAndHeightProjection = new String[] { parameter.getModeTimeColumn(),
                "showDateToken", "width", "height" };
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    needWidthAndHeight ? widthAndHeightProjection : projection,
                    parameter.getWhereClause(),
                    parameter.getWhereArgs(),
                    parameter.getOrderBy());
            if (cursor == null) {
                return ListUtil.asArrayList(monthDataList);
            }
            while (cursor.moveToNext()) {
                handleGroupDataMap(cursor, map, needWidthAndHeight, monthDataList, refactorYear);
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "get group data fail, because of permission.");
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "getQuickGroupData SQLiteException," + " whereClause = "
                    + parameter.getWhereClause()
                    + " , whereArgs = "
                    + Arrays.asList(parameter.getWhereArgs()).toString());
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - startTime));
        return ListUtil.asArrayList(monthDataList);
    }

    private static void handleGroupDataMap(Cursor cursor, Map<String, LocalMediaAlbum.LocalGroupData> map,
                                           boolean needWidthAndHeight,
                                           List<LocalMediaAlbum.LocalGroupData> monthDataList,
                                           boolean refactorYear) {
        String key = cursor.getString(0);
        long showDateToken = cursor.getLong(1);
        // refactorYear bypasses both the map and the empty-key repair, and every row joins the
        // single first group.
        if (refactorYear) {
            handleSingleGroupData(cursor, showDateToken, key, monthDataList);
            return;
        }
        // An empty key is replaced by a yyyyMMdd string formatted from showDateToken as
        // milliseconds in the default time zone. The item then lands in a day group instead of a
        // group with an empty key.
        if (TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, "handleGroupDataMap() key is empty, error." +
                            " Try fix it with showDataTaken: " + showDateToken);
            key = DateFormat.format("yyyyMMdd", new Date(showDateToken)).toString();
        }
        // For an existing group, the count grows by one and the range widens to include this item.
        // For example, a range of 3000 to 7000 and an item at 8000 give 3000 to 8000, with
        // dateTaken 8000.
        if (map.containsKey(key)) {
            LocalMediaAlbum.LocalGroupData groupData = map.get(key);
            groupData.setCount(groupData.getCount() + 1);
            groupData.setStartDateTaken(
                    Math.min(groupData.getStartDateTaken(), showDateToken));
            groupData.setEndDateTaken(
                    groupData.getEndDateTaken() >= showDateToken ? groupData.getEndDateTaken() : showDateToken);
            groupData.setDateTaken(groupData.getEndDateTaken());
            if (needWidthAndHeight) {
                WidthAndHeight widthAndHeight = new WidthAndHeight(cursor.getInt(COLUMN_INDEX_TWO), cursor.getInt(COLUMN_INDEX_THREE));
                // The group's own list gets one entry per item, in cursor order, and is set back
                // on the group.
                List<WidthAndHeight> items = groupData.getItemsWidthAndHeight();
                items.add(widthAndHeight);
                GalleryLog.debug(TAG, "itemandwidth list size is " + items.size());
                groupData.setItemsWidthAndHeight(items);
            }
        } else {
            // On the first row for a key, the group starts with count 1 and a zero-length time
            // range at this item. Start and end date both equal the key, so the title reads
            // key-key.
            LocalMediaAlbum.LocalGroupData monthGroupData = new LocalMediaAlbum.LocalGroupData();
            if (needWidthAndHeight) {
                List<WidthAndHeight> list = new ArrayList<WidthAndHeight>(DEFAULT_GROUP_DATA);
                WidthAndHeight widthAndHeight = new WidthAndHeight(cursor.getInt(COLUMN_INDEX_TWO), cursor.getInt(COLUMN_INDEX_THREE));
                list.add(widthAndHeight);
                monthGroupData.setItemsWidthAndHeight(list);
            }
            monthGroupData.setStartDate(key);
            monthGroupData.setEndDate(key);
            monthGroupData.setTitle(monthGroupData.getStartDate() + "-" + monthGroupData.getEndDate());
            monthGroupData.setCount(1);
            monthGroupData.setStartDateTaken(showDateToken);
            monthGroupData.setEndDateTaken(showDateToken);
            monthGroupData.setDateTaken(monthGroupData.getEndDateTaken());
            map.put(key, monthGroupData);
            monthDataList.add(monthGroupData);
        }
    }

    /**
     * Folds every row into the first element of monthDataList, creating it on the first row. Start
     * date, end date and title come from that first row's key and never change, while the count,
     * time range and width/height list grow with each row.
     */
    private static void handleSingleGroupData(Cursor cursor, long showDateToken,
                                              String key, List<LocalMediaAlbum.LocalGroupData> monthDataList) {
        List<WidthAndHeight> list = new ArrayList<WidthAndHeight>(DEFAULT_GROUP_DATA);
        // Columns 2 and 3 are read unconditionally, so the query must have used the width/height
        // projection.
        WidthAndHeight widthAndHeight = new WidthAndHeight(cursor.getInt(COLUMN_INDEX_TWO), cursor.getInt(COLUMN_INDEX_THREE));
        list.add(widthAndHeight);
        if (monthDataList.size() != 0) {
            LocalMediaAlbum.LocalGroupData groupData = monthDataList.get(0);
            groupData.setCount(groupData.getCount() + 1);
            groupData.setStartDateTaken(Math.min(groupData.getStartDateTaken(), showDateToken));
            groupData.setEndDateTaken(groupData.getEndDateTaken() >= showDateToken ? groupData.getEndDateTaken() : showDateToken);
            groupData.setDateTaken(groupData.getEndDateTaken());
            List<WidthAndHeight> items = groupData.getItemsWidthAndHeight();
            items.add(widthAndHeight);
            groupData.setItemsWidthAndHeight(items);
        } else {
            LocalMediaAlbum.LocalGroupData monthGroupData = new LocalMediaAlbum.LocalGroupData();
            monthGroupData.setItemsWidthAndHeight(list);
            monthGroupData.setStartDate(key);
            monthGroupData.setEndDate(key);
            monthGroupData.setTitle(monthGroupData.getStartDate() + "-" + monthGroupData.getEndDate());
            monthGroupData.setCount(1);
            monthGroupData.setStartDateTaken(showDateToken);
            monthGroupData.setEndDateTaken(showDateToken);
            monthGroupData.setDateTaken(monthGroupData.getEndDateTaken());
            monthDataList.add(monthGroupData);
            monthGroupData.setItemsWidthAndHeight(list);
        }
    }

    private static void handleGroupDatas(List<LocalMediaAlbum.LocalGroupData> dayGroupDataList, boolean mergeNormal,
                                         Cursor cursor) {
        // With mergeNormal, only the first row creates a group. Later rows add their counts and
        // widen its min and max times, while its date strings and title stay those of the first
        // row.
        if (mergeNormal && dayGroupDataList.size() > 0) {
            LocalMediaAlbum.LocalGroupData groupData = dayGroupDataList.get(0);
            groupData.setCount(groupData.getCount() + cursor.getInt(2));
            long min = cursor.getLong(3);
            long max = cursor.getLong(4);
            // Keeps the smaller start and the larger end. For example, a group spanning 4000 to
            // 6000 and a row with min 1000 and max 5000 become 1000 to 6000.
            groupData.setStartDateTaken(groupData.getStartDateTaken() <= min ?
                    groupData.getStartDateTaken() : min);
            groupData.setEndDateTaken(groupData.getEndDateTaken() >= max ?
                    groupData.getEndDateTaken() : max);
            groupData.setDateTaken(groupData.getEndDateTaken());
        } else {
            LocalMediaAlbum.LocalGroupData dayGroupData = new LocalMediaAlbum.LocalGroupData();
            dayGroupData.setStartDate(cursor.getString(0));
            dayGroupData.setEndDate(cursor.getString(1));
            dayGroupData.setTitle(dayGroupData.getStartDate() + "-" + dayGroupData.getEndDate());
            dayGroupData.setCount(cursor.getInt(2));
            dayGroupData.setStartDateTaken(cursor.getLong(3));
            dayGroupData.setEndDateTaken(cursor.getLong(4));
            dayGroupData.setDateTaken(dayGroupData.getEndDateTaken());
            // Video count is not part of this projection, so groups built here carry 0.
            dayGroupData.setVideoCount(0);
            dayGroupDataList.add(dayGroupData);
        }
    }

    /**
     * Query score, rotation and size of items.
     *
     * @param resolver The content resolver.
     * @param contentUri The content uri.
     * @param parameter The query parameter.
     * @return The score list of items.
     */
    public static ArrayList<IrregularItemInfo> queryPictureScoreAndRotation(ContentResolver resolver,
                                                                            Uri contentUri,
                                                                            TimeGroupDbParameter parameter) {
        // A null resolver or parameter gives an empty list without querying.
        if (resolver == null || parameter == null) {
            return new ArrayList<IrregularItemInfo>(0);
        }
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        List<IrregularItemInfo> rotationList = new ArrayList<IrregularItemInfo>(DEFAULT_GROUP_DATA);
        // Columns are looked up by name below, so their order here does not matter.
        String[] projection = new String[] {
                "picture_score",
                "orientation",
                "height",
                "width",
                "_display_name",
        };
        try {
            // The trace section opens inside the try block and is closed in finally, so it ends
            // even on the null-cursor return or a caught exception.
            TraceControllerUtils.beginSection("queryPictureScoreAndRotation");
            cursor = resolver.query(contentUri, projection, parameter.getWhereClause(),
                    parameter.getWhereArgs(), parameter.getOrderBy());
            if (cursor == null) {
                GalleryLog.warning(TAG, "query picture score and rotation fail");
                return ListUtil.asArrayList(rotationList);
            }
            // index is the row's position in cursor order, starting at 0, and is given to each
            // IrregularItemInfo in sequence.
            int index = 0;
            while (cursor.moveToNext()) {
                int score;
                String displayName = cursor.getString(
                        cursor.getColumnIndex("_display_name"));
                int picScore = cursor.getInt(cursor.getColumnIndex(
                        "picture_score"));
                // A screenshot, meaning a display name containing Screenshot_ anywhere, whose
                // score reaches the preferred threshold gets score 0; every other item keeps its
                // raw score. For example, a screenshot name scoring at or above the threshold
                // yields 0, while the same score under another name is kept.
                if (picScore >= GalleryUtils.getPicturePreferredThreshold() &&
                        !TextUtils.isEmpty(displayName) &&
                        displayName.matches(".*Screenshot_.*")) {
                    score = 0;
                } else {
                    score = picScore;
                }
                rotationList.add(new IrregularItemInfo(
                        index++,
                        score,
                        cursor.getInt(cursor.getColumnIndex("orientation")),
                        cursor.getInt(cursor.getColumnIndex("height")),
                        cursor.getInt(cursor.getColumnIndex("width"))));
            }
        } catch (SecurityException e) {
            // Permission, illegal-state and SQLite errors are logged, and the entries read so far
            // are returned.
            GalleryLog.warning(TAG, "get picture score and rotation fail, because of permission."
                    + e.getMessage());
        } catch (IllegalStateException e) {
            GalleryLog.warning(TAG, "get picture score and rotation fail, because of illegalState."
                    + e.getMessage());
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "queryPictureScoreAndRotation SQLiteException , whereArgs = "
                    + Arrays.asList(parameter.getWhereArgs()).toString());
        } finally {
            TraceControllerUtils.endSection();
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "get picture score and rotation time(ms):" + (System.currentTimeMillis() - startTime));
        return ListUtil.asArrayList(rotationList);
    }

    /**
     * Holds one item's pixel width and height as read from the query columns. The constructor is
     * package-private, so instances are created only within this package.
     */
    public static class WidthAndHeight {
        int width;
        int height;

        WidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return height;
        }
    }
}
