/*
 * Holds one group of gallery items, such as a time span, and places its items on a four-column
 * grid. The count drives every layout method: slot 0 is the group header and slots 1 to count are
 * items, and getSubDataSize, getLeft, getHeightRatio and getTotalHeightRatio all assume that
 * numbering. The date range, title and cloud flag are plain holders. The irregular item list and
 * the size list can be replaced, and the getters return the stored lists themselves, so changes
 * made by callers are seen here.
 */
package com.huawei.gallery.data;

import android.text.TextUtils;

import com.android.gallery3d.data.TimeGroupAlbumHelper;
import com.huawei.gallery.ui.IrregularItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AbsGroupData {
    /**
     * Column count of the grid; each layout method divides by it or takes the remainder.
     */
    private static final int QUART_DIVIDED = 4;
    private int mCount;
    private String mDefaultTitle;
    private long mDateTaken;
    private long startDateTaken;
    private long endDateTaken;
    private String startDate;
    private String endDate;
    private boolean mIsCloudHistoryData;
    private int mIncreasedByIrregularLayout;
    private List<IrregularItemInfo> irregularItems;
    private List<TimeGroupAlbumHelper.WidthAndHeight> mItemsWidthAndHeight;

    public AbsGroupData() {
        irregularItems = new ArrayList<>();
        mItemsWidthAndHeight = new ArrayList<>();
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getTitle() {
        return mDefaultTitle;
    }

    public void setTitle(String title) {
        mDefaultTitle = title;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public long getStartDateTaken() {
        return startDateTaken;
    }

    public long getEndDateTaken() {
        return endDateTaken;
    }

    public void setStartDateTaken(long startDateTaken) {
        this.startDateTaken = startDateTaken;
    }

    public void setEndDateTaken(long endDateTaken) {
        this.endDateTaken = endDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public boolean getIsCloudHistoryData() {
        return mIsCloudHistoryData;
    }

    public int getIncreasedByIrregulayOut() {
        return mIncreasedByIrregularLayout;
    }

    public void setIncreasedByIrregular(int increase) {
        mIncreasedByIrregularLayout = increase;
    }

    public String getStartDate() {
        // Null and empty both come back as an empty string, so callers can concatenate or compare
        // without a null check.
        if (TextUtils.isEmpty(startDate)) {
            return "";
        }
        return startDate;
    }

    public String getEndDate() {
        if (TextUtils.isEmpty(endDate)) {
            return "";
        }
        return endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setIsCloudHistoryData(boolean cloudHistoryData) {
        mIsCloudHistoryData = cloudHistoryData;
    }

    public List<IrregularItemInfo> getIrregularItems() {
        return irregularItems;
    }

    public void setIrregularItems(List<IrregularItemInfo> irregularItems) {
        this.irregularItems = irregularItems;
    }

    /**
     * True only when equals holds and both irregular item lists are equal element by element, so
     * two entries for the same group with different big items count as different.
     */
    public boolean equalsWithBigItems(AbsGroupData anotherEntry) {
       return this.equals(anotherEntry) && irregularItems.equals(anotherEntry.irregularItems);
    }

    /**
     * Rows needed for count items at four per row, rounded up, plus one row for the header: count
     * 5 gives 5 / 4 + 1 = 2 item rows, total 3, and count 0 gives 1.
     */
    public int getTotalHeightRatio() {
        return (mCount % QUART_DIVIDED == 0 ? mCount / QUART_DIVIDED : (mCount / QUART_DIVIDED) + 1) + 1;
    }

    /**
     * One slot for the header plus one per item.
     */
    public int getSubDataSize() {
        return mCount + 1;
    }

    /**
     * Column of a slot: the header sits at 0 and item slots start at 1, so index 5 gives (5 - 1) %
     * 4 = 0, the first column of the second item row.
     */
    public int getLeft(int index) {
        if (index == 0) {
            return 0;
        }
        return (index - 1) % QUART_DIVIDED;
    }

    /**
     * Row of a slot, where the header is row 0 and items start at row 1; index 5 gives 4 / 4 + 1 =
     * 2, index 4 gives 3 / 4 + 1 = 1.
     */
    public int getHeightRatio(int index) {
        if (index == 0) {
            return 0;
        }
        return ((index - 1) / QUART_DIVIDED + 1);
    }

    public List<TimeGroupAlbumHelper.WidthAndHeight> getItemsWidthAndHeight() {
        return mItemsWidthAndHeight;
    }

    public void setItemsWidthAndHeight(List<TimeGroupAlbumHelper.WidthAndHeight> mItemsWidthAndHeight) {
        this.mItemsWidthAndHeight = mItemsWidthAndHeight;
    }

    /**
     * An overload taking the global position, not an override of hashCode(); it hashes the date
     * range, title and position joined by dashes, so the same group at two positions yields
     * different key strings.
     */
    public int hashCode(int positionInGlobal) {
        return (getStartDateTaken() + "-" + getEndDateTaken() + "-" + mDefaultTitle + "-" + positionInGlobal).hashCode();
    }
}
