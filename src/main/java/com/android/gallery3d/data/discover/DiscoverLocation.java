/*
 * Serves one place cell's items by filtering the gallery media table with the place where clause.
 * The count, the paged item reads and the day groups all bind the place key to that clause's
 * placeholder. getGroupDataList queries the timeline groups and keeps them, and
 * getGroupDataByIndex reads from those kept groups, so the list must be fetched before groups are
 * read by index. A ChangeNotifier on the gallery table feeds reload.
 */
package com.android.gallery3d.data.discover;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.TimelineDataHelper;
import com.huawei.gallery.data.TimelineQueryParam;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The photos and videos taken in one place ("/gallery/album/place/<place>"). A place is a cell of
 * a tenth of a degree of latitude and longitude, named "<latitude>_<longitude>" by the tenths of
 * its south-west corner, such as "397_1164". Its days are the groups of its timeline (Show date).
 */
public class DiscoverLocation extends GalleryMediaSetBase implements GroupAlbum {
    /**
     * The place cell of a row, as text: the tenths of degree of latitude and longitude.
     */
    static final String PLACE_KEY = "(CAST(round(latitude * 10 - 0.5) AS INTEGER) || '_' || "
            + "CAST(round(longitude * 10 - 0.5) AS INTEGER))";
    /**
     * Rows at exactly 0, 0 count as having no location and fall in no place.
     */
    static final String HAS_LOCATION = "(latitude != 0 OR longitude != 0)";

    private static final String TAG = LogTags.getAppTag("DiscoverLocation");
    /**
     * Newest show date comes first, and the name and then the unique id break ties, so rows with
     * equal dates keep one order from page to page.
     */
    private static final String ORDER_BY = "showDateToken DESC, _display_name DESC, _id DESC";
    private static final int TENTHS = 10;

    private final ChangeNotifier mNotifier;
    private final String mPlaceKey;
    private List<AbsGroupData> mGroupDataList = new ArrayList<>();

    public DiscoverLocation(Path path, GalleryApp application, String placeKey) {
        super(path, nextVersionNumber(), application);
        mPlaceKey = placeKey;
        mNotifier = new ChangeNotifier(this, new Uri[] {GalleryMedia.URI}, application);
    }

    private String getWhereClause() {
        // The single placeholder takes mPlaceKey in every query of this class, and
        // getExpandWhereClause is appended after it.
        return HAS_LOCATION + " AND " + PLACE_KEY + " = ?" + getExpandWhereClause();
    }

    @Override
    public String getName() {
        String[] parts = mPlaceKey.split("_");
        if (parts.length != 2) {
            return mPlaceKey;
        }
        try {
            // Tenths become degrees with a dot, whatever the locale. For example, "397_1164" gives
            // "39.7, 116.4", and "-12_-5" gives "-1.2, -0.5".
            return String.format(Locale.ROOT, "%.1f, %.1f",
                    Integer.parseInt(parts[0]) / (double) TENTHS,
                    Integer.parseInt(parts[1]) / (double) TENTHS);
        } catch (NumberFormatException e) {
            // A key that is not two integers is shown as it stands.
            GalleryLog.warning(TAG, "bad place " + mPlaceKey);
            return mPlaceKey;
        }
    }

    @Override
    public int getMediaItemCount() {
        // A value of -1 means not counted: the count query runs once, and its result is kept until
        // the cached count is set back to -1.
        if (mCachedCount == -1) {
            mCachedCount = GalleryDatabaseUtils.queryCount(mResolver, mBaseUri, getWhereClause(),
                    new String[] {mPlaceKey});
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, getWhereClause(), new String[] {mPlaceKey},
                new OrderColumnItem(ORDER_BY, "showDateToken"));
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        // The groups are kept for getGroupDataByIndex, and callers get a copy so they cannot
        // change the kept list.
        mGroupDataList = TimelineDataHelper.getGroupDataList(mResolver, getWhereClause(), new String[] {mPlaceKey});
        return new ArrayList<>(mGroupDataList);
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        // Before getGroupDataList has run, the kept list is empty, so every index gives an empty
        // result.
        if (ListUtil.indexOutOfRange(mGroupDataList, index)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDataList.get(index));
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int slotIndex, AbsGroupData groupData) {
        // With no group there is no date range to read, so the result is an empty list.
        if (groupData == null) {
            return new ArrayList<>(0);
        }
        // The group's first and last taken dates bound the rows that are read.
        return getMediaItem(start, count, groupData.getStartDateTaken(), groupData.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTime, long endTime) {
        TimelineQueryParam param = new TimelineQueryParam.Builder().setWhereClause(getWhereClause())
                .setWhereArgs(new ArrayList<>(Collections.singletonList(mPlaceKey)))
                .setExtraWhereArgs(new ArrayList<>(Collections.singletonList(Long.toString(getStartTakenTime()))))
                .setDateRange(new DateRange(startTime, endTime)).build();
        return TimelineDataHelper.getMediaItemByShowDateTaken(mApplication, mResolver,
                decorateQueryExternalFileUri(GalleryMedia.URI, ORDER_BY, start, count), param);
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    public boolean isLeafAlbum() {
        // The set holds items and no sub sets.
        return true;
    }
}
