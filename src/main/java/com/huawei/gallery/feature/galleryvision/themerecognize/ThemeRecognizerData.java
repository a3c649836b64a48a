/*
 * Carries per-image inputs for theme recognition: hash, category, labels, hour taken and
 * coordinates. setLabels stores a copy of the given list, and setDatetaken reduces a millisecond
 * timestamp to an hour of day.
 */
package com.huawei.gallery.feature.galleryvision.themerecognize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThemeRecognizerData {

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final int WEEHOUR_BEGIAN = 0;

    private static final int WEEHOUR_LAST = 24;

    private String mHash;

    private int mCategoryId;

    private List<String> mLabels;

    private int mDateTaken;

    private double mLatitude;

    private double mLongitude;

    public String getHash() {
        return mHash;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    /**
     * Returns null until setLabels has been called.
     */
    public List<String> getLabels() {
        return mLabels;
    }

    public void setLabels(List<String> mLabels) {
        // Always builds a fresh list, so later changes to the caller's list do not show here; a
        // null argument leaves an empty list, not null.
        this.mLabels = new ArrayList<String>(DEFAULT_LIST_SIZE);
        if(mLabels != null){
            this.mLabels.addAll(mLabels);
        }
    }

    /**
     * Returns the hour of day stored by setDatetaken, not a full date; it is 0 until that setter
     * runs.
     */
    public int getDateTaken() {
        return mDateTaken;
    }

    public void setDatetaken(long dateTaken) {
        // Calendar.getInstance uses the default time zone, so the hour depends on the device zone;
        // for example, a timestamp at 14:30 local time stores 14.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(dateTaken);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= WEEHOUR_BEGIAN && hour <= WEEHOUR_LAST) {
            this.mDateTaken = hour;
        } else {
            this.mDateTaken = -1;
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

}
