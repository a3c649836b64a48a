/*
 * Maps the numeric capture-mode value recorded for a photo to the string resource that names that
 * mode. Each enum constant pairs a mode number with a resource id. The static block copies those
 * ids into an array indexed by mode number, so getPhotoModeResId can look them up directly. The
 * four light-painting modes are left out of the array and are resolved by a switch fallback
 * instead. getPhotoMode supplies the raw mode value from a MediaItem's details as a string, or
 * "-1" when none can be read.
 */
package com.huawei.gallery.util;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

/**
 * Mode numbers are not contiguous (for example 28 to 33 are absent), and several constants share
 * one resource: the four SUPER_CAMERA_* modes all use the night-scene string, and HIGH_RES_AI and
 * HIGH_RES both use the high-pixel string.
 */
public enum PhotoModeInfoUtil {
    NORMAL(0, R.string.capture_mode_normal),
    BURST(1, R.string.capture_mode_burst),
    PROPHOTO(2, R.string.capture_mode_prophoto),
    PANORAMA_3D(3, R.string.capture_mode_3d_panorama),
    MONOCHROME(4, R.string.capture_mode_mono_photography),
    HDR(5, R.string.capture_mode_hdr),
    ORIGINALITY_3D(6, R.string.capture_mode_3d_originality),
    NIGHTSHOT(7, R.string.capture_mode_night_scene),
    PANORAMA(8, R.string.capture_mode_panorama),
    TAILLIGHT(9, R.string.capture_mode_taillighttrails),
    LIGHTGRAFFITI(10, R.string.capture_mode_lightraffiti),
    SILKYWATER(11, R.string.capture_mode_silkywater),
    STARTRACK(12, R.string.capture_mode_startrack),
    WATERMARK(13, R.string.capture_mode_watermark),
    AUDIONOTE(14, R.string.capture_mode_audio_note),
    DOCUMENTSCAN(15, R.string.capture_mode_DocumentScan),
    FAIR(16, R.string.capture_mode_fair),
    FILTER(17, R.string.capture_mode_filter),
    GOODFOOD(18, R.string.capture_mode_good_food),
    WIDEAPERTURE(19, R.string.capture_mode_wide_aperture),
    MOVINGPICTURE(20, R.string.capture_mode_moving_picture),
    PAINTERMODE(21, R.string.capture_mode_painter),
    INTEREST(22, R.string.capture_mode_interest),
    PORTRAIT(23, R.string.capture_mode_portrait),
    AI_IDENTIFY(24, R.string.capture_mode_intelligent_identify),
    AR_3D_THING(25, R.string.capture_mode_virtual_goods),
    AR_STAR_PICTURE(26, R.string.capture_mode_phtots_with_star),
    AR_KATOON(27, R.string.capture_mode_ar_group_photo),
    MONO_APERTURE(34, R.string.capture_mode_large_mix_aperture),
    MONO_PORTRAIT(35, R.string.capture_mode_mix_portraits),
    MONO_PROFESSIONAL(36, R.string.capture_mode_mix_professional),
    AR_3D_CUTEMOJI(39, R.string.ar_animoji_title),
    AR_GESTURE(40, R.string.capture_mode_gesture_effects),
    BACKGROUND(41, R.string.capture_mode_gout_drag),
    SUPER_CAMERA_DEFAULT(42, R.string.capture_mode_night_scene),
    SUPER_CAMERA_NIGHT(43, R.string.capture_mode_night_scene),
    SUPER_CAMERA_BACKLIGHTING(44, R.string.capture_mode_night_scene),
    SUPER_CAMERA_WATER(45, R.string.capture_mode_night_scene),
    SUPER_MACRO(47, R.string.capture_mode_super_macro),
    HIGH_RES_AI(52, R.string.capture_mode_high_pixel),
    HIGH_RES(53, R.string.capture_mode_high_pixel),
    SNAP_SHOT(62, R.string.capture_mode_performance),
    MULTI_CAM(63, R.string.capture_mode_multi_cam),
    FLUORESCENCE_PHOTO(67, R.string.capture_mode_fluorescence),
    PHOTO_SNAP(66, R.string.capture_mode_photo_snap);

    /**
     * These repeat the numbers passed to the enum constructors. The static block keys the lookup
     * array by these constants, not by mIndex, so a changed mode number must be updated in both
     * places or lookups and getIndex will disagree.
     */
    private static final int INDEX_3D_ORIGINALITY = 6;
    private static final int INDEX_3D_PANORAMA = 3;
    private static final int INDEX_AI_IDENTIFY = 24;
    private static final int INDEX_AR_3D_CUTEMOJI = 39;
    private static final int INDEX_AR_3D_THING = 25;
    private static final int INDEX_AR_GESTURE = 40;
    private static final int INDEX_AR_KATOON = 27;
    private static final int INDEX_AR_STAR_PICTURE = 26;
    private static final int INDEX_AUDIONOTE = 14;
    private static final int INDEX_BACKGROUND = 41;
    private static final int INDEX_BURST = 1;
    private static final int INDEX_CAPTURE_MODE_PHOTO_SNAP = 66;
    private static final int INDEX_DOCUMENTSCAN = 15;
    private static final int INDEX_FAIR = 16;
    private static final int INDEX_FILTER = 17;
    private static final int INDEX_FLUORESCENCE = 67;
    private static final int INDEX_GOODFOOD = 18;
    private static final int INDEX_HDR = 5;
    private static final int INDEX_HIGH_PIXEL = 53;
    private static final int INDEX_HIGH_PIXEL_AI = 52;
    private static final int INDEX_INTEREST = 22;

    /**
     * Returned by the fallback for any unrecognised type, and returned as a string by getPhotoMode
     * when no mode can be read.
     */
    private static final int INDEX_INVALID = -1;

    private static final int INDEX_LIGHT_GRAFFITI = 10;
    /**
     * Length of the lookup array, so direct lookup covers mode numbers 0 to 99 only; any larger
     * mode added later also needs this raised or it will always go to the fallback.
     */
    private static final int INDEX_MAX = 100;
    private static final int INDEX_MONOCHROME = 4;
    private static final int INDEX_MONO_APERTURE = 34;
    private static final int INDEX_MONO_PORTRAIT = 35;
    private static final int INDEX_MONO_PROFESSIONAL = 36;
    private static final int INDEX_MOVINGPICTURE = 20;
    private static final int INDEX_MULTI_CAM = 63;
    private static final int INDEX_NIGHT_SHOT = 7;
    private static final int INDEX_NORMAL = 0;
    private static final int INDEX_PAINTERMODE = 21;
    private static final int INDEX_PANORAMA = 8;
    private static final int INDEX_PORTRAIT = 23;
    private static final int INDEX_PROPHOTO = 2;
    private static final int INDEX_SILKY_WATER = 11;
    private static final int INDEX_SNAP_SHOT = 62;
    private static final int INDEX_STAR_TRACK = 12;
    private static final int INDEX_SUPER_CAMERA_BACKLIGHTING = 44;
    private static final int INDEX_SUPER_CAMERA_DEFAULT = 42;
    private static final int INDEX_SUPER_CAMERA_NIGHT = 43;
    private static final int INDEX_SUPER_CAMERA_WATER = 45;
    private static final int INDEX_SUPER_MACRO = 47;
    private static final int INDEX_TAIL_LIGHT = 9;
    private static final int INDEX_WATERMARK = 13;
    private static final int INDEX_WIDEAPERTURE = 19;
    /**
     * Unassigned slots keep Java's default 0, which getPhotoModeResId treats as "no entry".
     * Android resource ids are never 0, so 0 cannot collide with a real id.
     */
    private static final int[] INDEX_RESID_MAP = new int[INDEX_MAX];

    private static final String TAG = LogTags.getAppTag("PhotoModeInfoUtil");
    /**
     * Mode number as given to the constructor; it is only exposed through getIndex and is not used
     * to build the lookup array.
     */
    private final int mIndex;
    private final int mResId;

    private PhotoModeInfoUtil(int index, int resId) {
        mIndex = index;
        mResId = resId;
    }

    static {
        // Enum constants are constructed before this block runs, so each mResId read here is
        // already set. Modes 9 to 12 are not stored, so their slots stay 0 and lookups for them go
        // through getLightPaintingResId.
        INDEX_RESID_MAP[INDEX_NORMAL] = NORMAL.mResId;
        INDEX_RESID_MAP[INDEX_BURST] = BURST.mResId;
        INDEX_RESID_MAP[INDEX_PROPHOTO] = PROPHOTO.mResId;
        INDEX_RESID_MAP[INDEX_3D_PANORAMA] = PANORAMA_3D.mResId;
        INDEX_RESID_MAP[INDEX_MONOCHROME] = MONOCHROME.mResId;

        INDEX_RESID_MAP[INDEX_HDR] = HDR.mResId;
        INDEX_RESID_MAP[INDEX_3D_ORIGINALITY] = ORIGINALITY_3D.mResId;
        INDEX_RESID_MAP[INDEX_NIGHT_SHOT] = NIGHTSHOT.mResId;
        INDEX_RESID_MAP[INDEX_PANORAMA] = PANORAMA.mResId;
        INDEX_RESID_MAP[INDEX_WATERMARK] = WATERMARK.mResId;

        INDEX_RESID_MAP[INDEX_AUDIONOTE] = AUDIONOTE.mResId;
        INDEX_RESID_MAP[INDEX_DOCUMENTSCAN] = DOCUMENTSCAN.mResId;
        INDEX_RESID_MAP[INDEX_FAIR] = FAIR.mResId;
        INDEX_RESID_MAP[INDEX_FILTER] = FILTER.mResId;
        INDEX_RESID_MAP[INDEX_GOODFOOD] = GOODFOOD.mResId;
        INDEX_RESID_MAP[INDEX_WIDEAPERTURE] = WIDEAPERTURE.mResId;
        INDEX_RESID_MAP[INDEX_MOVINGPICTURE] = MOVINGPICTURE.mResId;

        INDEX_RESID_MAP[INDEX_PAINTERMODE] = PAINTERMODE.mResId;
        INDEX_RESID_MAP[INDEX_INTEREST] = INTEREST.mResId;
        INDEX_RESID_MAP[INDEX_PORTRAIT] = PORTRAIT.mResId;
        INDEX_RESID_MAP[INDEX_AI_IDENTIFY] = AI_IDENTIFY.mResId;
        INDEX_RESID_MAP[INDEX_AR_3D_THING] = AR_3D_THING.mResId;
        INDEX_RESID_MAP[INDEX_AR_STAR_PICTURE] = AR_STAR_PICTURE.mResId;
        INDEX_RESID_MAP[INDEX_AR_KATOON] = AR_KATOON.mResId;

        INDEX_RESID_MAP[INDEX_MONO_APERTURE] = MONO_APERTURE.mResId;
        INDEX_RESID_MAP[INDEX_MONO_PORTRAIT] = MONO_PORTRAIT.mResId;
        INDEX_RESID_MAP[INDEX_MONO_PROFESSIONAL] = MONO_PROFESSIONAL.mResId;
        INDEX_RESID_MAP[INDEX_AR_3D_CUTEMOJI] = AR_3D_CUTEMOJI.mResId;
        INDEX_RESID_MAP[INDEX_AR_GESTURE] = AR_GESTURE.mResId;

        INDEX_RESID_MAP[INDEX_BACKGROUND] = BACKGROUND.mResId;
        INDEX_RESID_MAP[INDEX_SUPER_CAMERA_DEFAULT] = SUPER_CAMERA_DEFAULT.mResId;
        INDEX_RESID_MAP[INDEX_SUPER_CAMERA_NIGHT] = SUPER_CAMERA_NIGHT.mResId;
        INDEX_RESID_MAP[INDEX_SUPER_CAMERA_BACKLIGHTING] = SUPER_CAMERA_BACKLIGHTING.mResId;
        INDEX_RESID_MAP[INDEX_SUPER_CAMERA_WATER] = SUPER_CAMERA_WATER.mResId;
        INDEX_RESID_MAP[INDEX_SUPER_MACRO] = SUPER_MACRO.mResId;

        INDEX_RESID_MAP[INDEX_HIGH_PIXEL_AI] = HIGH_RES_AI.mResId;
        INDEX_RESID_MAP[INDEX_HIGH_PIXEL] = HIGH_RES.mResId;
        INDEX_RESID_MAP[INDEX_SNAP_SHOT] = SNAP_SHOT.mResId;
        INDEX_RESID_MAP[INDEX_MULTI_CAM] = MULTI_CAM.mResId;
        INDEX_RESID_MAP[INDEX_FLUORESCENCE] = FLUORESCENCE_PHOTO.mResId;
        INDEX_RESID_MAP[INDEX_CAPTURE_MODE_PHOTO_SNAP] = PHOTO_SNAP.mResId;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getResId() {
        return mResId;
    }

    /**
     * Resolves a mode number to a string resource id, or -1. Example: 5 hits its slot and returns
     * HDR's id; 9 finds slot 0 and falls back to TAILLIGHT's id; 30 finds slot 0 and the fallback
     * returns -1; 150 or -3 fail the range check and also end at -1.
     */
    public static int getPhotoModeResId(int type) {
        // Logs at info level on every call, so each lookup adds a log line.
        GalleryLog.info(TAG, "photo mode type " + type);
        // The range test is evaluated before the array read, so negative or too-large values never
        // index the array and cannot throw.
        if (type < 0 || type >= INDEX_MAX || INDEX_RESID_MAP[type] == 0) {
            return getLightPaintingResId(type);
        }
        return INDEX_RESID_MAP[type];
    }

    /**
     * Returns the mode number stored under detail key 100 as a decimal string, or "-1" when the
     * item is null or that detail is not an Integer.
     */
    public static String getPhotoMode(MediaItem item) {
        if (item == null) {
            GalleryLog.error(TAG, "item is null");
            return String.valueOf(INDEX_INVALID);
        }
        Object photoMode = item.getDetails().getDetail(100);
        // Only an Integer counts; null or a value of any other type falls through to the invalid
        // result.
        if (photoMode instanceof Integer) {
            GalleryLog.debug(TAG, "photoMode: " + photoMode);
            return photoMode.toString();
        }
        return String.valueOf(INDEX_INVALID);
    }

    /**
     * Second-chance lookup for mode numbers with no array entry; only 9 to 12 map to a resource,
     * and every other value yields -1.
     */
    private static int getLightPaintingResId(int type) {
        GalleryLog.info(TAG, "Light painting type " + type);
        switch (type) {
            case INDEX_TAIL_LIGHT:
                return TAILLIGHT.mResId;
            case INDEX_LIGHT_GRAFFITI:
                return LIGHTGRAFFITI.mResId;
            case INDEX_SILKY_WATER:
                return SILKYWATER.mResId;
            case INDEX_STAR_TRACK:
                return STARTRACK.mResId;
            default:
                return INDEX_INVALID;
        }
    }
}
