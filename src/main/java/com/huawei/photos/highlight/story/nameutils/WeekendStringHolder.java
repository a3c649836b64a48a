/*
 * Returns one of five weekend greeting titles, chosen at random from string resources. When
 * Resources is null it logs an error and returns an empty string.
 */
package com.huawei.photos.highlight.story.nameutils;

import android.content.res.Resources;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

import java.security.SecureRandom;

public class WeekendStringHolder implements TitleStringHolder {
    private static final String TAG = "WeekendStringHolder";

    /**
     * The random index in getTitleString spans this array's full length, so the number of entries
     * sets how many greetings can appear.
     */
    private static final int[] WEEKEND_DECORATE_STRING_IDS = {
            R.string.title_happy_weekend1,
            R.string.title_happy_weekend2,
            R.string.title_happy_weekend3,
            R.string.title_happy_weekend4,
            R.string.title_happy_weekend5 };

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
        SecureRandom random = new SecureRandom();
        random.setSeed(System.currentTimeMillis());
        // nextInt(5) gives 0 to 4, so each of the five greetings can be chosen and every index is
        // in range.
        baseIndex = random.nextInt(WEEKEND_DECORATE_STRING_IDS.length);
        return resources.getString(WEEKEND_DECORATE_STRING_IDS[baseIndex]);
    }
}
