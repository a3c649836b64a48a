/*
 * Runs two kinds of timeline queries against a content provider. getGroupDataList groups media
 * rows by their day_mode column and turns each group row into an AbsGroupData holding the row
 * count and the earliest and latest showDateToken. getMediaItemByShowDateTaken builds a selection
 * from a TimelineQueryParam and loads one MediaItem per row, newest first. Both close their cursor
 * in a finally block, and a null cursor or a caught exception gives an empty or partly filled list
 * rather than an error.
 */
package com.huawei.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.common.GalleryGuard;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class TimelineDataHelper {
    private static final String TAG = LogTags.getAppTag(TimelineDataHelper.class.getSimpleName());

    /**
     * Columns are read by position in generateGroupData: index 0 is the group's row count, 1 its
     * earliest and 2 its latest showDateToken, while day_mode is looked up by name.
     */
    private static final String[] PROJECTION = new String[] {
        "count(0)", "MIN(showDateToken)", "MAX(showDateToken)", "day_mode"
    };

    /**
     * Newest first, with display name and then _id breaking ties so rows with equal showDateToken
     * keep a stable order.
     */
    private static final String ORDER_BY_SHOW_DATETAKEN = "showDateToken DESC, _display_name DESC, _id DESC";

    private TimelineDataHelper() {
        // Only for static functions
    }

    public static List<AbsGroupData> getGroupDataList(ContentResolver resolver, String where,
            String[] args) {
        if (null == resolver) {
            GalleryLog.error(TAG, "resolver is null");
            return new ArrayList<AbsGroupData>();
        }

        TraceControllerUtils.beginSection("getGroupDataList");
        List<AbsGroupData> groupDataList = new ArrayList<AbsGroupData>();
        Cursor cursor = null;
        // Closes the parenthesis around the selection and appends a GROUP BY, so the SQL reads
        // '(where ) GROUP BY (day_mode)'; the caller's where must be a complete condition on its
        // own.
        String whereField = where + " ) GROUP BY (day_mode";

        try {
            cursor = resolver.query(GalleryMedia.URI, PROJECTION, whereField, args,
                    ORDER_BY_SHOW_DATETAKEN);

            // The early return would skip the endSection further down, so the trace section is
            // closed here.
            if (null == cursor) {
                TraceControllerUtils.endSection();
                return new ArrayList<AbsGroupData>();
            }
            while (cursor.moveToNext()) {
                groupDataList.add(generateGroupData(cursor));
            }
        } catch (SecurityException e) {
            // Failures are only logged; the method still returns the rows added before the
            // failure, usually none.
            GalleryLog.error(TAG, "get group data fail, because of permission.");
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "getQuickGroupData SQLiteException");
        } finally {
            Utils.closeSilently(cursor);
        }
        if (0 == groupDataList.size()) {
            GalleryLog.debug(TAG, "groupDataList size = 0");
        }
        TraceControllerUtils.endSection();
        return groupDataList;
    }

    private static AbsGroupData generateGroupData(Cursor cursor) {
        int count = cursor.getInt(0);
        long startDateTaken = cursor.getLong(1);
        long endDateTaken = cursor.getLong(2);
        String dayMode = cursor.getString(cursor.getColumnIndex("day_mode"));
        AbsGroupData data = new AbsGroupData();
        // Start and end date both take the group's day_mode value, so a group whose day_mode is X
        // gets the title 'X-X'.
        data.setStartDate(dayMode);
        data.setEndDate(dayMode);
        data.setTitle(data.getStartDate() + "-" + data.getEndDate());
        data.setCount(count);
        data.setStartDateTaken(startDateTaken);
        data.setEndDateTaken(endDateTaken);
        // The group's date taken is its latest showDateToken, the MAX column read above.
        data.setDateTaken(data.getEndDateTaken()); // update date taken
        return data;
    }

    public static List<MediaItem> getMediaItemByShowDateTaken(GalleryApp app,
            ContentResolver resolver, Uri uri, TimelineQueryParam param) {
        if (app == null || resolver == null || param == null) {
            GalleryLog.error(TAG, "param is null");
            return new ArrayList<MediaItem>();
        }

        long start = System.currentTimeMillis();
        // query the db
        Cursor cursor = null;
        List<MediaItem> list = new ArrayList<MediaItem>();
        DataManager dataManager = app.getDataManager();
        try {
            GalleryGuard.getPolicy().onQueryDatabase();

            List<String> whereArgsLists = new ArrayList<String>();
            // Arguments bind by position in this order: extra args, then range start and end, then
            // filter args. The extra args must therefore hold exactly one value, for the leading
            // 'showDateToken > ?'.
            List<String> extraArgsLists = param.getExtraWhereArgs();
            if (!ListUtil.isEmpty(extraArgsLists)) {
                whereArgsLists.addAll(extraArgsLists);
            }

            // 1.add startDate and endDate
            DateRange dateRange = param.getDateRange();
            whereArgsLists.add(Long.toString(dateRange.getStartDate()));
            whereArgsLists.add(Long.toString(dateRange.getEndDate()));

            // 2.add filterCondition
            String whereClause = param.getWhereClause();
            List<String> whereArgs = param.getWhereArgs();
            if (!ListUtil.isEmpty(whereArgs)) {
                whereArgsLists.addAll(whereArgs);
            }

            // 3.add finalWhere
            String finalWhere = "showDateToken > ? AND showDateToken >= ? "
                    + "AND showDateToken <= ? AND " + whereClause;

            // The time column is fixed to showDateToken here; the param's time column, extra where
            // and order by are not read by this method.
            cursor = resolver.query(uri, GalleryMediaSetBase.getProjection(), finalWhere,
                    whereArgsLists.toArray(new String[0]), ORDER_BY_SHOW_DATETAKEN);

            if (null == cursor) {
                GalleryLog.error(TAG, "gallery media query fail: " + uri);
                return list;
            }
            // Thing-category rows use the things loader. Other rows use loadOrUpdateItem, whose
            // empty Optional is stored as null, so the list can hold null entries.
            while (cursor.moveToNext()) {
                // things category items have their own loader
                list.add(param.isThingCategory() ? GalleryMediaSetBase.loadOrUpdateThingsImage(cursor, dataManager,
                        app) : GalleryMediaSetBase.loadOrUpdateItem(cursor, dataManager, app)
                        .orElse(null));
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "No permission to query gallery media!");
            // A SecurityException returns what was loaded so far and skips the timing log; other
            // exceptions propagate after the cursor is closed.
            return list;
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getMediaItemByShowDateTaken time(ms):"
                + (System.currentTimeMillis() - start));
        return list;
    }

}
