package com.huawei.gallery.app;

import android.graphics.RectF;

import java.util.Optional;

/**
 * Gives the place where the photos of a time range were taken: its name for a group title and the
 * area of a map that shows them.
 */
public interface AddressAcquire {
    /**
     * The address, "HAS_LOCATION_ITEM" when the range has located photos but no known address, or
     * an empty string.
     */
    String getAddressString(long startDateTaken, long endDateTaken);

    Optional<RectF> getAddressRect(long startDateTaken, long endDateTaken);
}
