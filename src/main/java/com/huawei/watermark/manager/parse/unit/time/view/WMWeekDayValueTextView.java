/*
 * Shows the localized day-of-month number for the configured year, month, week and weekday, using
 * the same computation WMWeekText performs.
 */
package com.huawei.watermark.manager.parse.unit.time.view;

import com.huawei.watermark.manager.parse.util.WMDateUtil;
import com.huawei.watermark.wmutil.LocalizeUtil;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class WMWeekDayValueTextView extends WMWeekText {
    public WMWeekDayValueTextView(XmlPullParser element) {
        super(element);
    }

    @Override
    protected void consRealDayInMonthValue() {
        Calendar calendar = WMDateUtil.getCalendarWithDateTime(mItemDateTime);
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        // Week-of-month and weekday are set last, so Calendar resolves the date from that pair,
        // and the day of month read next comes from them rather than from mItemDateTime's own day.
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayValue = LocalizeUtil.getLocalizeNumber(day);
    }
}
