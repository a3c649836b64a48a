package com.huawei.gallery.app;

import android.graphics.RectF;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.LatitudeLongitude;
import com.huawei.gallery.data.TimelineGroupLatLong;
import com.huawei.gallery.provider.AddressInfo;
import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Loader of the time line (and of other time-grouped sets): the items of a day, month or year
 * view, the rows of several items and the place of each group.
 */
public class TimeBucketItemsDataLoader extends MediaItemsDataLoader implements AddressAcquire {
    private static final String TAG = LogTags.getAppTag("TimeBucketItemsDataLoader");
    private static final String HAS_LOCATION_ITEM = "HAS_LOCATION_ITEM";
    private static final int MIN_LOAD_DIVISOR = 8;

    public TimeBucketItemsDataLoader(GalleryContext context, MediaSet mediaSet) {
        this(context, mediaSet, TimeBucketPageViewMode.DAY, ConstantUtils.DATA_LOADER_CACHE_SIZE,
                ConstantUtils.DATA_LOADER_CACHE_SIZE / MIN_LOAD_DIVISOR);
    }

    public TimeBucketItemsDataLoader(GalleryContext context, MediaSet mediaSet, TimeBucketPageViewMode mode,
            int cacheSize, int minLoadCount) {
        super(context, mediaSet, mode, cacheSize, minLoadCount);
    }

    /**
     * Resumes; with isForceReload every loaded slot is read again.
     */
    public void resume(boolean isForceReload) {
        resume();
        if (isForceReload) {
            reloadAll();
        }
    }

    /**
     * The items of one row of the view.
     */
    public List<MediaItem> getRange(TimeBucketPositionType positionType) {
        if (positionType == null) {
            return new ArrayList<>();
        }
        return getRange(positionType.getStart(), positionType.getEnd());
    }

    /**
     * Number of items loaded now.
     */
    public int getDataCacheSize() {
        return getRange(0, size()).size();
    }

    /**
     * Lets the set count its groups again, e.g. after the column count changed.
     */
    public void invalidateGroupData() {
        if (mSource instanceof GroupAlbum) {
            ((GroupAlbum) mSource).invalidateGroupData();
        }
        reloadAll();
    }

    /**
     * Forgets what was loaded, e.g. before another search shows in the same view.
     */
    public void clear() {
        reloadAll();
    }

    /**
     * The view of the listener is gone: it hears no more changes.
     */
    public void onDestroy(DataListener listener) {
        removeDataListener(listener);
        setIrregularInfo(null);
    }

    @Override
    public String getAddressString(long startDateTaken, long endDateTaken) {
        if (!(mSource instanceof TimelineGroupLatLong)) {
            return "";
        }
        List<LatitudeLongitude> points = ((TimelineGroupLatLong) mSource).getGroupLatLong(startDateTaken,
                endDateTaken);
        if (points == null || points.isEmpty()) {
            return "";
        }
        LatitudeLongitude point = points.get(0);
        AddressInfo address = AddressInfo.queryAddressInfo(
                new LatLng(point.getLatitude(), point.getLongitude())).orElse(null);
        if (address == null) {
            return HAS_LOCATION_ITEM;
        }
        if (!TextUtils.isEmpty(address.locality)) {
            return address.locality;
        }
        if (!TextUtils.isEmpty(address.adminArea)) {
            return address.adminArea;
        }
        GalleryLog.debug(TAG, "address without a name");
        return HAS_LOCATION_ITEM;
    }

    @Override
    public Optional<RectF> getAddressRect(long startDateTaken, long endDateTaken) {
        if (!(mSource instanceof TimelineGroupLatLong)) {
            return Optional.empty();
        }
        return ((TimelineGroupLatLong) mSource).getGroupRect(startDateTaken, endDateTaken);
    }
}
