/*
 * Displays one day value in a TextView with WMUtil's LK typeface, derived from a year, month,
 * week-of-month and weekday applied on top of the item's date-time. The value is first computed
 * when base logic data is initialised, and the TextView is captured when it is decorated. After
 * that, callers set new fields through the setters, call refreshData to recompute the value, and
 * then call refreshView to show it. Subclasses change only how the string is built, by overriding
 * consRealDayInMonthValue.
 */
package com.huawei.watermark.manager.parse.unit.time.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.watermark.manager.parse.WMElement;
import com.huawei.watermark.manager.parse.WMText;
import com.huawei.watermark.manager.parse.util.WMDateUtil;
import com.huawei.watermark.wmutil.LocalizeUtil;
import com.huawei.watermark.wmutil.WMUtil;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class WMWeekText extends WMText {
    protected TextView mTextView;

    /**
     * Text shown by the view; it stays null until a computation stores a value.
     */
    protected String mDayValue;

    protected int mYearValue;

    /**
     * Passed straight to Calendar.MONTH, so it is zero-based.
     */
    protected int mMonthValue;

    protected int mWeekValue;

    protected int mWeekDayValue;

    public WMWeekText(XmlPullParser element) {
        super(element);
    }

    @Override
    public void initBaseLogicData(Context context, WMElement.LogicDelegate logicDelegate) {
        super.initBaseLogicData(context, logicDelegate);
        consLogicValue();
    }

    @Override
    public void decoratorText(final TextView text) {
        if (text == null) {
            return;
        }
        // Kept so refreshView and getView can reach the view later; refreshView needs this to have
        // run with a non-null view first.
        mTextView = text;
        WMUtil.setLKTypeFace(mTextView.getContext(), mTextView);
        text.setText(mDayValue);
    }

    private void consLogicValue() {
        consRealDayInMonthValue();
    }

    /**
     * Computes the localized day of month for the set year, month, week and weekday.
     */
    protected void consRealDayInMonthValue() {
        Calendar calendar = WMDateUtil.getCalendarWithDateTime(mItemDateTime);
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayValue = LocalizeUtil.getLocalizeNumber(day);
    }

    public void setYearData(final int year) {
        mYearValue = year;
    }

    public void setMonthData(final int month) {
        mMonthValue = month;
    }

    public void setWeekData(final int week) {
        mWeekValue = week;
    }

    public void setWeekDayData(final int weekDay) {
        mWeekDayValue = weekDay;
    }

    public void refreshData() {
        consRealDayInMonthValue();
    }

    public void refreshView() {
        mTextView.setText(mDayValue);
    }


    @Override
    public View getView() {
        return mTextView;
    }
}
