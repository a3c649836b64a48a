/*
 * Turns integer codes from video metadata into string resources for a video details view. Filter
 * codes go through a dense array indexed by code, while camera-mode and lens codes go through
 * sparse tables. Each enum constant pairs a filter code with its label resource. The static
 * initializer copies those pairs into INDEX_ID_MAPS at the positions named by the INDEX_
 * constants, and fills MODE_IDS and LENS_IDS with literal resource ids. Each of the three lookups
 * logs the incoming code, then returns INVALID_VALUE (-1) or an empty string when the code is out
 * of range or unmapped; only getVideoLens resolves text through a Context.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.util.SparseArray;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Each constant holds a filter code and the string resource naming it. The codes have gaps (3, 10,
 * 26 and 30 to 59) with no constant. Some labels are shared: FILTER_BLACK_WHITE and
 * FILTER_COLOR_MONO both use mono_effect, and FILTER_BLUE and FILTER_COLOR_BLUE both use blue.
 */
public enum VideoInfoUtils {
    FILTER_NORMAL(0, R.string.video_detail_filters_leica_standard),
    FILTER_BRIGHT(1, R.string.video_detail_filters_leica_vivid),
    FILTER_SOFT(2, R.string.video_detail_filters_leica_smooth),
    FILTER_BLUR(4, R.string.video_detail_filters_background_blur),
    AI_COLOR(5, R.string.video_detail_filters_ai_color),
    AI_NOSTALGIA(6, R.string.video_detail_filters_nostalgia),
    AI_HITCHCOCK(7, R.string.video_detail_filters_suspense),
    AI_FRESH(8, R.string.video_detail_filters_fresh),
    FILTER_ORIGINAL(9, R.string.video_detail_filters_original),
    FILTER_PURE(11, R.string.video_detail_filters_pure),
    FILTER_NOSTALGIA(12, R.string.video_detail_filters_vintage),
    FILTER_VALENCIA(13, R.string.video_detail_filters_valencia),
    FILTER_VINTAGE(14, R.string.video_detail_filters_old_photos),
    FILTER_DAWN(15, R.string.video_detail_filters_dawn),
    FILTER_CHILDHOOD(16, R.string.video_detail_filters_childhood),
    FILTER_HALO(17, R.string.video_detail_filters_halo),
    FILTER_DUSK(18, R.string.video_detail_filters_dusk),
    FILTER_SWEET(19, R.string.video_detail_filters_sweet),
    FILTER_ILLUSION(20, R.string.video_detail_filters_illusion),
    FILTER_MONO(21, R.string.video_detail_filters_mono),
    FILTER_BLUE(22, R.string.video_detail_filters_blue),
    FILTER_HANDSOME(23, R.string.video_detail_filters_handsome),
    FILTER_SENTIMENTAL(24, R.string.video_detail_filters_sentimental),
    FILTER_INDIVIDUALITY(25, R.string.video_detail_filters_individuality),
    FILTER_BLACK_WHITE(27, R.string.video_detail_filters_mono_effect),
    FILTER_IMPACT(28, R.string.video_detail_filters_impact),
    FILTER_GRAY_LEVELS(29, R.string.video_detail_filters_nd),
    FILTER_COLOR_CLASSIC(60, R.string.video_detail_filters_classic),
    FILTER_COLOR_MONO(61, R.string.video_detail_filters_mono_effect),
    FILTER_COLOR_METALLIC(62, R.string.video_detail_filters_metallic),
    FILTER_COLOR_BLUE(63, R.string.video_detail_filters_blue),
    FILTER_COLOR_COOL(64, R.string.video_detail_filters_cool),
    FILTER_COLOR_CARAMEL(65, R.string.video_detail_filters_caramel),
    FILTER_COLOR_SOFT(66, R.string.video_detail_filters_soft),
    FILTER_COLOR_MOODY(67, R.string.video_detail_filters_moody),
    FILTER_COLOR_NATURAL(68, R.string.video_detail_filters_natural),
    FILTER_COLOR_BLOSSOM(69, R.string.video_detail_filters_blossom),
    FILTER_COLOR_FAIR(70, R.string.video_detail_filters_fair),
    FILTER_COLOR_PINK(71, R.string.video_detail_filters_pink);

    /**
     * These values repeat the codes passed to the enum constructors, and the static initializer
     * places resource ids by these constants rather than by getIndex(). A code changed in one
     * place must be changed in the other, or the array slot and the constant drift apart.
     */
    private static final int INDEX_FILTER_NORMAL = 0;
    private static final int INDEX_FILTER_BRIGHT = 1;
    private static final int INDEX_FILTER_SOFT = 2;
    private static final int INDEX_FILTER_BLUR = 4;
    private static final int INDEX_AI_COLOR = 5;
    private static final int INDEX_AI_NOSTALGIA = 6;
    private static final int INDEX_AI_HITCHCOCK = 7;
    private static final int INDEX_AI_FRESH = 8;
    private static final int INDEX_FILTER_ORIGINAL = 9;
    private static final int INDEX_FILTER_PURE = 11;
    private static final int INDEX_FILTER_NOSTALGIA = 12;
    private static final int INDEX_FILTER_VALENCIA = 13;
    private static final int INDEX_FILTER_VINTAGE = 14;
    private static final int INDEX_FILTER_DAWN = 15;
    private static final int INDEX_FILTER_CHILDHOOD = 16;
    private static final int INDEX_FILTER_HALO = 17;
    private static final int INDEX_FILTER_DUSK = 18;
    private static final int INDEX_FILTER_SWEET = 19;
    private static final int INDEX_FILTER_ILLUSION = 20;
    private static final int INDEX_FILTER_MONO = 21;
    private static final int INDEX_FILTER_BLUE = 22;
    private static final int INDEX_FILTER_HANDSOME = 23;
    private static final int INDEX_FILTER_SENTIMENTAL = 24;
    private static final int INDEX_FILTER_INDIVIDUALITY = 25;
    private static final int INDEX_FILTER_BLACK_WHITE = 27;
    private static final int INDEX_FILTER_IMPACT = 28;
    private static final int INDEX_FILTER_GRAY_LEVELS = 29;
    private static final int INDEX_FILTER_COLOR_CLASSIC = 60;
    private static final int INDEX_FILTER_COLOR_MONO = 61;
    private static final int INDEX_FILTER_COLOR_METALLIC = 62;
    private static final int INDEX_FILTER_COLOR_BLUE = 63;
    private static final int INDEX_FILTER_COLOR_COOL = 64;
    private static final int INDEX_FILTER_COLOR_CARAMEL = 65;
    private static final int INDEX_FILTER_COLOR_SOFT = 66;
    private static final int INDEX_FILTER_COLOR_MOODY = 67;
    private static final int INDEX_FILTER_COLOR_NATURAL = 68;
    private static final int INDEX_FILTER_COLOR_BLOSSOM = 69;
    private static final int INDEX_FILTER_COLOR_FAIR = 70;
    private static final int INDEX_FILTER_COLOR_PINK = 71;
    /**
     * This is one more than the highest filter code, 71, so the array covers codes 0 through 71. A
     * new filter with code 72 or more needs this raised, or the initializer store throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int INDEX_MAX = 72;
    /**
     * Java fills a new int array with zeros, so every code without a filter keeps 0 in its slot.
     * getVideoFilterResId reads 0 as unmapped, which works because a valid Android resource id is
     * never 0.
     */
    private static final int[] INDEX_ID_MAPS = new int[INDEX_MAX];

    private static final int MODE_VIDEO = 1;
    private static final int MODE_PROFESSIONAL = 2;
    private static final int MODE_APERTURE = 3;
    private static final int MODE_SLOW_MOTION = 4;
    private static final int MODE_TIME_LAPSE = 5;
    private static final int MODE_TWINS = 6;
    private static final int MODE_AI_TRACKING = 7;
    private static final int MODE_STORY_CREATOR = 8;
    /**
     * Holds the eight mode codes 1 to 8. Code 0 has no entry, which is why getVideoModeResId reads
     * with a default of 0.
     */
    private static final SparseArray<Integer> MODE_IDS = new SparseArray<Integer>(8);

    private static final int LENS_REAR_CAMERA = 11;
    private static final int LENS_REAR_WIDE_ANGLE = 12;
    private static final int LENS_REAR_TELEPHONE = 13;
    private static final int LENS_REAR_SUPER_TELEPHONE = 14;
    private static final int LENS_REAR_BLACK_WHITE = 15;
    private static final int LENS_FRONT_CAMERA = 21;
    private static final int LENS_FRONT_WIDE_ANGLE = 22;

    /**
     * Matches the seven lens entries put in the static block: rear codes 11 to 15 and front codes
     * 21 and 22.
     */
    private static final int LENS_SIZE = 7;
    private static final SparseArray<Integer> LENS_IDS = new SparseArray<Integer>(LENS_SIZE);

    /**
     * Returned by the filter and mode lookups for any code they cannot map. getVideoLens also uses
     * it as the sparse-array default to detect a missing lens.
     */
    private static final int INVALID_VALUE = -1;

    private static final String TAG = LogTags.getAppTag("VideoInfoUtils");

    /**
     * The filter code this constant stands for, as found in video metadata.
     */
    private final int mIndex;
    /**
     * The string resource id shown for this filter; the static block copies it into INDEX_ID_MAPS.
     */
    private final int mResId;

    static {
        MODE_IDS.put(MODE_VIDEO, R.string.video_detail_camera_mode_video);
        MODE_IDS.put(MODE_PROFESSIONAL, R.string.video_detail_camera_mode_pro);
        MODE_IDS.put(MODE_APERTURE, R.string.video_detail_camera_mode_aperture);
        MODE_IDS.put(MODE_SLOW_MOTION, R.string.video_detail_camera_mode_slow_mo);
        MODE_IDS.put(MODE_TIME_LAPSE, R.string.video_detail_camera_mode_time_lapse);
        MODE_IDS.put(MODE_TWINS, R.string.video_detail_camera_mode_dual_view);
        MODE_IDS.put(MODE_AI_TRACKING, R.string.video_detail_camera_mode_ai_track);
        MODE_IDS.put(MODE_STORY_CREATOR, R.string.video_detail_camera_mode_story_creator);

        LENS_IDS.put(LENS_REAR_CAMERA, R.string.video_detail_lens_rear_camera);
        LENS_IDS.put(LENS_REAR_WIDE_ANGLE, R.string.video_detail_lens_rear_wide_angle);
        LENS_IDS.put(LENS_REAR_TELEPHONE, R.string.video_detail_lens_rear_telephoto);
        LENS_IDS.put(LENS_REAR_SUPER_TELEPHONE, R.string.video_detail_lens_rear_super_telephoto);
        LENS_IDS.put(LENS_REAR_BLACK_WHITE, R.string.video_detail_lens_rear_black_and_white);
        LENS_IDS.put(LENS_FRONT_CAMERA, R.string.video_detail_lens_front_camera);
        LENS_IDS.put(LENS_FRONT_WIDE_ANGLE, R.string.video_detail_lens_front_wide_angle);


        // Calling getResId() here works because enum constants are declared first in the class, so
        // they are fully constructed before this static block runs.
        INDEX_ID_MAPS[INDEX_FILTER_NORMAL] = FILTER_NORMAL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_BRIGHT] = FILTER_BRIGHT.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_SOFT] = FILTER_SOFT.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_BLUR] = FILTER_BLUR.getResId();

        INDEX_ID_MAPS[INDEX_AI_COLOR] = AI_COLOR.getResId();
        INDEX_ID_MAPS[INDEX_AI_NOSTALGIA] = AI_NOSTALGIA.getResId();
        INDEX_ID_MAPS[INDEX_AI_HITCHCOCK] = AI_HITCHCOCK.getResId();
        INDEX_ID_MAPS[INDEX_AI_FRESH] = AI_FRESH.getResId();

        INDEX_ID_MAPS[INDEX_FILTER_ORIGINAL] = FILTER_ORIGINAL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_PURE] = FILTER_PURE.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_NOSTALGIA] = FILTER_NOSTALGIA.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_VALENCIA] = FILTER_VALENCIA.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_VINTAGE] = FILTER_VINTAGE.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_DAWN] = FILTER_DAWN.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_CHILDHOOD] = FILTER_CHILDHOOD.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_HALO] = FILTER_HALO.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_DUSK] = FILTER_DUSK.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_SWEET] = FILTER_SWEET.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_ILLUSION] = FILTER_ILLUSION.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_MONO] = FILTER_MONO.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_BLUE] = FILTER_BLUE.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_HANDSOME] = FILTER_HANDSOME.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_SENTIMENTAL] = FILTER_SENTIMENTAL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_INDIVIDUALITY] = FILTER_INDIVIDUALITY.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_BLACK_WHITE] = FILTER_BLACK_WHITE.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_IMPACT] = FILTER_IMPACT.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_GRAY_LEVELS] = FILTER_GRAY_LEVELS.getResId();

        INDEX_ID_MAPS[INDEX_FILTER_COLOR_CLASSIC] = FILTER_COLOR_CLASSIC.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_MONO] = FILTER_COLOR_MONO.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_METALLIC] = FILTER_COLOR_METALLIC.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_BLUE] = FILTER_COLOR_BLUE.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_COOL] = FILTER_COLOR_COOL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_CARAMEL] = FILTER_COLOR_CARAMEL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_SOFT] = FILTER_COLOR_SOFT.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_MOODY] = FILTER_COLOR_MOODY.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_NATURAL] = FILTER_COLOR_NATURAL.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_BLOSSOM] = FILTER_COLOR_BLOSSOM.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_FAIR] = FILTER_COLOR_FAIR.getResId();
        INDEX_ID_MAPS[INDEX_FILTER_COLOR_PINK] = FILTER_COLOR_PINK.getResId();

    }

    /**
     * Enum constructors are implicitly private, so the only instances are the constants listed
     * above.
     */
    VideoInfoUtils(int index, int resId) {
        mIndex = index;
        mResId = resId;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getResId() {
        return mResId;
    }

    /**
     * Checks the range, then reads the array slot. For example, type 27 gives the mono_effect
     * resource. Type 10 is in range but its slot is 0, so the result is -1. Types -1 and 72 fail
     * the bounds check and also give -1.
     */
    public static int getVideoFilterResId(int type) {
        int index;
        GalleryLog.info(TAG, "video filter type " + type);
        // The code is used directly as the array position, so a filter's INDEX_ constant must
        // equal its code.
        index = type;
        if (index < 0 || index >= INDEX_MAX) {
            return INVALID_VALUE;
        }
        // A zero slot means no filter has that code, so the caller gets INVALID_VALUE instead of
        // 0.
        if (INDEX_ID_MAPS[index] != 0) {
            return INDEX_ID_MAPS[index];
        }
        return INVALID_VALUE;
    }

    /**
     * The upper bound 8 is the highest mode code in MODE_IDS. For example, type 3 returns the
     * aperture label. Type 0 passes the range check but has no entry, so it falls through to -1.
     * Type 9 is rejected at once.
     */
    public static int getVideoModeResId(int type) {
        GalleryLog.info(TAG, "video mode type " + type);
        if (type < 0 || type > 8) {
            return INVALID_VALUE;
        }
        // Mode 0 has no entry, so look it up with a default instead of unboxing null
        if (MODE_IDS.get(type, 0) != 0) {
            // The key is known to exist by now, so the INVALID_VALUE default here is not reached
            // in practice; the stored resource id is returned.
            return MODE_IDS.get(type, INVALID_VALUE);
        }
        return INVALID_VALUE;
    }

    /**
     * Returns the localized lens label, or an empty string when the code is unmapped. For example,
     * 13 yields the rear telephoto text and 16 yields "". The context is only used after a mapping
     * is found, so unmapped codes never touch it.
     */
    public static String getVideoLens(Context context, int type) {
        GalleryLog.info(TAG, "video lens type " + type);
        // Reading with a default avoids unboxing a null Integer for an unknown code. The -1
        // sentinel cannot clash with a real entry, because stored values are resource ids.
        int resId = LENS_IDS.get(type, INVALID_VALUE);
        if (resId == INVALID_VALUE) {
            return "";
        }
        // Resolves the text with the context's current resources, so the label follows that
        // context's locale.
        return context.getResources().getString(resId);
    }
}
