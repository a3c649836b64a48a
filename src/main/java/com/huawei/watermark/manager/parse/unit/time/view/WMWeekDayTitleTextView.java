/*
 * Shows the weekday of the configured year, month and week as an upper-case short name, in place
 * of the base class's localized day-of-month number.
 */
package com.huawei.watermark.manager.parse.unit.time.view;

import com.huawei.watermark.manager.parse.util.WMDateUtil;
import com.huawei.watermark.wmutil.WMStringUtil;

import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class WMWeekDayTitleTextView extends WMWeekText {
    public WMWeekDayTitleTextView(XmlPullParser element) {
        super(element);
    }

    @Override
    protected void consRealDayInMonthValue() {
        Calendar calendar = WMDateUtil.getCalendarWithDateTime(mItemDateTime);
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        // The name follows the default locale, while uppercasing uses Locale.US so the case rules
        // don't vary with the device locale.
        String day = calendar.getDisplayName(
                Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        // An empty name leaves mDayValue as it was.
        if (!WMStringUtil.isEmptyString(day)) {
            mDayValue = day.toUpperCase(Locale.US);
        }
    }
}
