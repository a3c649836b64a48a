/*
 * Holds paints, text sizes, colors, heights and margins for time-axis labels and group titles. It
 * has no logic, and its package-private fields get no initial values here.
 */
package com.huawei.gallery.view.config;

import android.text.TextPaint;

public abstract class TimeAxisLabelTitleSpec extends Configurable {
    int bardianTimeLineGroupTitleTextColor;
    TextPaint groupTitleTextPaint;
    int labelMinHeight;
    int mGroupTitleTextHeight;
    int mTimeTextHeight;
    int timeLineBottomMargin;
    int timeLineGroupTitleTextSize;
    int timeLineTextColor;
    int timeLineTextSize;
    int timeLineTopMargin;
    TextPaint timeTextPaint;

    TimeAxisLabelTitleSpec() {
    }
}
