/*
 * Static entry points for picture rating: one recomputes a media row's comprehensive score through
 * ComprehensiveScore and writes it back, and the other two store and read integers in the
 * preference group named by PICTURE_THRESHOLD_SCORE_RECORD.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.Context;

import com.android.gallery3d.util.SharePreferenceUtils;

public class ComprehensiveRatingHelper {
    public final static int DEFAULT_PICTURE_VERSION = 0;
    public final static int INVALID_PICTURE_PREFERRED_THRESHOLD = -1;
    public final static int DEFAULT_PICTURE_SCORE = 0;
    public static final String PICTURE_RATING_VERSION = "picture-rating-version";
    public static final String PICTURE_THRESHOLD_SCORE_RECORD = "picture-threshold-score-record";
    public static final String KEY_THRESHOLD_SCORE = "key-threshold-score";

    /**
     * The constructor loads the row by _id; nothing is written when the computed score is zero.
     */
    public static void updatePhotoComprehensiveRating(ContentResolver resolver, int id, boolean isFavorite) {
        new ComprehensiveScore(resolver, id, isFavorite).updateComprehensiveScoreInGalleryMediaDataBase(resolver);
    }

    public static void saveToPreference(String key, int value, Context context) {
        SharePreferenceUtils.putInt(context, PICTURE_THRESHOLD_SCORE_RECORD, key, value);
    }

    /**
     * Reads the group saveToPreference writes, so both must use the same key.
     */
    public static int getPictureRatingPreferred(Context context, String preferenceKey, int defaultValue) {
        return SharePreferenceUtils.getInt(context, PICTURE_THRESHOLD_SCORE_RECORD, preferenceKey, defaultValue);
    }
}
