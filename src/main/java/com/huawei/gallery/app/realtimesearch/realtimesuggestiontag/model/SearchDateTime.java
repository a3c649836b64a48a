/*
 * Holds a start and end date, plus optional start and end times, for search history. Equality,
 * hash and the string form use only the two dates. toString writes "start&end", and newInstance
 * parses that form back into an instance.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import android.text.TextUtils;

import com.huawei.gallery.util.StringHelper;

import java.io.Serializable;

/**
 * used at search history, save mStartDate and endDate date.
 */
public class SearchDateTime implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mStartDate = null;
    private String mStartTime = null;
    private String mEndDate = null;
    private String mEndTime = null;

    /**
     * StartEndDate.
     *
     * @param startDate StartDate.
     * @param endDate EndDate.
     */
    public void setStartEndDate(String startDate, String endDate) {
        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    /**
     * The times are left out; a null date prints as "null".
     */
    @Override
    public String toString() {
        return mStartDate + "&" + mEndDate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchDateTime)) {
            return false;
        }
        SearchDateTime tmp = (SearchDateTime) o;
        return StringHelper.equals(mStartDate, tmp.getStartDate())
                && StringHelper.equals(mEndDate, tmp.getEndDate());
    }

    @Override
    public int hashCode() {
        // Uses only the two dates with a multiplier of 31, matching equals; a null date counts as
        // 0.
        int result = mStartDate == null ? 0 : mStartDate.hashCode();
        return 31 * result + (mEndDate == null ? 0 : mEndDate.hashCode());
    }

    /**
     * newInstance.
     *
     * @param string input String.
     * @return SearchDateTime.
     */
    public static SearchDateTime newInstance(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // Example: "a&b" gives start "a" and end "b". Anything without exactly two parts gives
        // null, and since split drops trailing empty strings, "a&" also gives null.
        String[] strings = string.split("&");
        if (strings.length != 2) {
            return null;
        }
        SearchDateTime instance = new SearchDateTime();
        instance.setStartEndDate(strings[0], strings[1]);
        return instance;
    }

}
