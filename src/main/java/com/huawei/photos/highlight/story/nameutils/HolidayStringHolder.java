/*
 * Builds a holiday story title from a holiday name resource. When the name is fixed, the title is
 * that text alone. Otherwise one of five decorated format patterns is picked at random and the
 * holiday text is substituted into it. A null Resources yields an empty string.
 */
package com.huawei.photos.highlight.story.nameutils;

import android.content.res.Resources;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

import java.security.SecureRandom;
import java.util.Locale;

public class HolidayStringHolder implements TitleStringHolder {
    private static final String TAG = "HolidayStringHolder";

    /**
     * Each entry is used as a format pattern that receives the resolved holidayStringId text as
     * its single argument.
     */
    private static final int[] HOLIDAY_DECORATE_STRING_IDS = {
            R.string.title_happy_holiday_format,
            R.string.title_happy_dragon_boat_festival_format,
            R.string.title_happy_mid_autumn_festival_format,
            R.string.title_happy_national_day_holiday_format,
            R.string.title_happy_spring_festival_format };

    /**
     * When true, getTitleString returns the holiday text unchanged and skips the random pattern.
     */
    private boolean isNameFixed;

    /**
     * Resolved on every call, either as the whole title or as the format argument.
     */
    private int holidayStringId;

    public HolidayStringHolder(int holidayStringId, boolean fixHolidayStringHolder) {
        this.holidayStringId = holidayStringId;
        this.isNameFixed = fixHolidayStringHolder;
    }

    /**
     * Get Title string from name utils.
     * @param resources the Android resources.
     * @return String title.
     */
    @Override
    public String getTitleString(Resources resources) {
        if (resources == null) {
            GalleryLog.e(TAG, "context is null");
            return "";
        }
        int baseIndex;
        if (isNameFixed) {
            return resources.getString(holidayStringId);
        } else {
            SecureRandom random = new SecureRandom();
            random.setSeed(System.currentTimeMillis());
            baseIndex = random.nextInt(HOLIDAY_DECORATE_STRING_IDS.length);
            // Locale.ROOT keeps formatting independent of the device locale; localized wording
            // comes from the resources. For example, index 2 picks the mid-autumn pattern and
            // inserts the holiday name into it.
            return String.format(Locale.ROOT, resources.getString(
                    HOLIDAY_DECORATE_STRING_IDS[baseIndex]),
                    resources.getString(holidayStringId));
        }
    }
}
