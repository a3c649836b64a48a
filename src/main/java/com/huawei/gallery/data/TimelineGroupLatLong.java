package com.huawei.gallery.data;

import android.graphics.RectF;

import java.util.List;
import java.util.Optional;

/**
 * Source of location points and the bounding rectangle for a timeline group within a time range.
 */
public interface TimelineGroupLatLong {

    /**
     * get lat & lng list
     * @param startDate start datetime
     * @param endDate end datetime
     * @return lat & lng list
     */
    List<LatitudeLongitude> getGroupLatLong(long startDate, long endDate);

    /**
     * get the rect in the time range
     * @param startDate start datetime
     * @param endDate end datetime
     * @return the rect
     */
    Optional<RectF> getGroupRect(long startDate, long endDate);

}
