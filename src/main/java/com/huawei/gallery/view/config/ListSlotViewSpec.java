/*
 * Holds column, row, gap and title sizes for a time-grouped list of slots, and picks the right
 * value for the view mode, orientation and display. Each field starts at -1 and its getter returns
 * it unchanged, so a value no subclass assigns reaches callers as -1. Most getters choose between
 * a regular and a Tahiti variant according to whether the full display is in use.
 */
package com.huawei.gallery.view.config;

import android.app.Activity;
import android.content.Context;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.huawei.util.ProductShape;

public abstract class ListSlotViewSpec extends Configurable {
    private static final int DEFAULT_COUNT_DAY = 1;
    private static final int INITIALIZE_VALUE = -1;
    int slotPortCountByDay = INITIALIZE_VALUE;
    int slotLandCountByDay = INITIALIZE_VALUE;
    int slotPortColCountByMonth = INITIALIZE_VALUE;
    int slotRowCountByMonth = INITIALIZE_VALUE;
    int slotPortColCountByYear = INITIALIZE_VALUE;
    int slotRowCountByYear = INITIALIZE_VALUE;
    int slotLandColCountByMonth = INITIALIZE_VALUE;
    int slotLandColCountByYear = INITIALIZE_VALUE;
    int tahitiSlotPortCountByDay = INITIALIZE_VALUE;
    int tahitiSlotLandCountByDay = INITIALIZE_VALUE;
    int tahitiSlotPortColCountByMonth = INITIALIZE_VALUE;
    int tahitiSlotPortColCountByYear = INITIALIZE_VALUE;
    int tahitiSlotLandColCountByMonth = INITIALIZE_VALUE;
    int tahitiSlotLandColCountByYear = INITIALIZE_VALUE;
    int tahitiSlotLandMultiWindowColCountByYear = INITIALIZE_VALUE;
    int slotGap = INITIALIZE_VALUE;
    int titleHeight = INITIALIZE_VALUE;

    public ListSlotViewSpec() {
    }

    /**
     * Day view: a portrait or landscape count, each with a Tahiti variant when the full display is
     * used.
     */
    public int getSlotCountByDay(boolean isPort) {
        if (isPort) {
            if (ProductShape.isFullDisplay()) {
                return this.tahitiSlotPortCountByDay;
            }
            return this.slotPortCountByDay;
        } else if (ProductShape.isFullDisplay()) {
            return this.tahitiSlotLandCountByDay;
        } else {
            return this.slotLandCountByDay;
        }
    }

    /**
     * Tablets always get the regular count. With an Activity, a phone-port or Tahiti-like
     * phone-port layout gets the regular count and anything else the Tahiti one. Without an
     * Activity, the full-display flag decides.
     */
    public int getSlotPortColCountByMonth(Context context) {
        if (ProductShape.isTabletProduct(context)) {
            return this.slotPortColCountByMonth;
        }
        if (context instanceof Activity) {
            if (ProductShape.checkIsPhonePortOrTahitiLikePhonePort((Activity) context)) {
                return this.slotPortColCountByMonth;
            }
            return this.tahitiSlotPortColCountByMonth;
        } else if (ProductShape.isFullDisplay()) {
            return this.tahitiSlotPortColCountByMonth;
        } else {
            return this.slotPortColCountByMonth;
        }
    }

    /**
     * Same selection as the month variant, applied to the year view.
     */
    public int getSlotPortColCountByYear(Context context) {
        if (ProductShape.isTabletProduct(context)) {
            return this.slotPortColCountByYear;
        }
        if (context instanceof Activity) {
            if (ProductShape.checkIsPhonePortOrTahitiLikePhonePort((Activity) context)) {
                return this.slotPortColCountByYear;
            }
            return this.tahitiSlotPortColCountByYear;
        } else if (ProductShape.isFullDisplay()) {
            return this.tahitiSlotPortColCountByYear;
        } else {
            return this.slotPortColCountByYear;
        }
    }

    /**
     * Null or DAY gives one column. MONTH switches on the full display only, and any other mode is
     * treated as year, where multi-window also matters on a full display. Example: YEAR with full
     * display and multi-window true returns tahitiSlotLandMultiWindowColCountByYear.
     */
    public int getSlotLandColCount(TimeBucketPageViewMode pageViewMode, boolean isMultiWindow) {
        if (pageViewMode == null || pageViewMode == TimeBucketPageViewMode.DAY) {
            return 1;
        }
        if (pageViewMode == TimeBucketPageViewMode.MONTH) {
            if (ProductShape.isFullDisplay()) {
                return this.tahitiSlotLandColCountByMonth;
            }
            return this.slotLandColCountByMonth;
        } else if (ProductShape.isFullDisplay()) {
            if (isMultiWindow) {
                return this.tahitiSlotLandMultiWindowColCountByYear;
            }
            return this.tahitiSlotLandColCountByYear;
        } else {
            return this.slotLandColCountByYear;
        }
    }

    /**
     * Null or DAY gives one row. MONTH uses the month row count, and any other mode uses the year
     * count.
     */
    public int getSlotRowCount(TimeBucketPageViewMode pageViewMode) {
        if (pageViewMode == null || pageViewMode == TimeBucketPageViewMode.DAY) {
            return 1;
        }
        if (pageViewMode == TimeBucketPageViewMode.MONTH) {
            return this.slotRowCountByMonth;
        }
        return this.slotRowCountByYear;
    }

    public int getSlotGap() {
        return this.slotGap;
    }

    public int getTitleHeight() {
        return this.titleHeight;
    }
}
