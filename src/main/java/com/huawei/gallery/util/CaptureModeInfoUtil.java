/*
 * Maps numeric capture-mode codes to name strings. Each constant holds its code and its name. A
 * static map, keyed by the INDEX_ constants and filled with each constant's resId, serves
 * getCaptureModeName. Unknown codes give an empty string.
 */
package com.huawei.gallery.util;

import java.util.HashMap;
import java.util.Map;

public enum CaptureModeInfoUtil {
    /**
     * Codes run from 0 to 23 in declaration order, so each code equals the constant's ordinal().
     */
    NORMAL(0, "NormalPhoto"),
    BURST(1, "Burst"),
    PROPHOTO(2, "ProPhoto"),
    PANORAMA_3D(3, "3D panorama"),
    MONOCHROME(4, "Monochrome"),
    HDR(5, "HDR"),
    ORIGINALITY_3D(6, "3DOriginality"),
    NIGHTSHOT(7, "NightShot"),
    PANORAMA(8, "panorama"),
    TAILLIGHT(9, "LightPainting_TailLightTrails"),
    LIGHTGRAFFITI(10, "LightPainting_LightGraffiti"),
    SILKYWATER(11, "LightPainting_SilkyWater"),
    STARTRACK(12, "LightPainting_StarTrack"),
    WATERMARK(13, "WaterMark"),
    AUDIONOTE(14, "AudioNote"),
    DOCUMENTSCAN(15, "DocumentScan"),
    FAIR(16, "Fair"),
    FILTER(17, "Filter"),
    GOODFOOD(18, "GoodFood"),
    WIDEAPERTURE(19, "WideAperture"),
    MOVINGPICTURE(20, "MovingPicture"),
    PAINTERMODE(21, "PainterMode"),
    INTEREST(22, "Interest"),
    PORTRAIT(23, "Portrait");

    /**
     * These values repeat each constant's index argument. The map keys come from these constants,
     * not from the index field, so a code changed in only one place makes lookups and index
     * disagree.
     */
    private static final int INDEX_3D_ORIGINALITY = 6;
    private static final int INDEX_3D_PANORAMA = 3;
    private static final int INDEX_AUDIONOTE = 14;
    private static final int INDEX_BURST = 1;
    private static final int INDEX_DOCUMENTSCAN = 15;
    private static final int INDEX_FAIR = 16;
    private static final int INDEX_FILTER = 17;
    private static final int INDEX_GOODFOOD = 18;
    private static final int INDEX_HDR = 5;
    private static final int INDEX_INTEREST = 22;
    private static final int INDEX_LIGHT_GRAFFITI = 10;
    private static final int INDEX_MONOCHROME = 4;
    private static final int INDEX_MOVINGPICTURE = 20;
    private static final int INDEX_NIGHT_SHOT = 7;
    private static final int INDEX_NORMAL = 0;
    private static final int INDEX_PAINTERMODE = 21;
    private static final int INDEX_PANORAMA = 8;
    private static final int INDEX_PORTRAIT = 23;
    private static final int INDEX_PROPHOTO = 2;
    private static final int INDEX_SILKY_WATER = 11;
    private static final int INDEX_STAR_TRACK = 12;
    private static final int INDEX_TAIL_LIGHT = 9;
    private static final int INDEX_WATERMARK = 13;
    private static final int INDEX_WIDEAPERTURE = 19;
    /**
     * The instance initializer of this anonymous HashMap subclass runs during static
     * initialization. That happens after the enum constants are built, so every resId is already
     * set.
     */
    private static final Map<Integer, String> CAPTURE_MODE_MAP = new HashMap<Integer, String>() {
        {
            put(INDEX_NORMAL, CaptureModeInfoUtil.NORMAL.resId);
            put(INDEX_BURST, CaptureModeInfoUtil.BURST.resId);
            put(INDEX_PROPHOTO, CaptureModeInfoUtil.PROPHOTO.resId);
            put(INDEX_3D_PANORAMA, CaptureModeInfoUtil.PANORAMA_3D.resId);
            put(INDEX_MONOCHROME, CaptureModeInfoUtil.MONOCHROME.resId);
            put(INDEX_HDR, CaptureModeInfoUtil.HDR.resId);
            put(INDEX_3D_ORIGINALITY, CaptureModeInfoUtil.ORIGINALITY_3D.resId);
            put(INDEX_NIGHT_SHOT, CaptureModeInfoUtil.NIGHTSHOT.resId);
            put(INDEX_PANORAMA, CaptureModeInfoUtil.PANORAMA.resId);
            put(INDEX_TAIL_LIGHT, CaptureModeInfoUtil.TAILLIGHT.resId);
            put(INDEX_LIGHT_GRAFFITI, CaptureModeInfoUtil.LIGHTGRAFFITI.resId);
            put(INDEX_SILKY_WATER, CaptureModeInfoUtil.SILKYWATER.resId);
            put(INDEX_STAR_TRACK, CaptureModeInfoUtil.STARTRACK.resId);
            put(INDEX_WATERMARK, CaptureModeInfoUtil.WATERMARK.resId);
            put(INDEX_AUDIONOTE, CaptureModeInfoUtil.AUDIONOTE.resId);
            put(INDEX_DOCUMENTSCAN, CaptureModeInfoUtil.DOCUMENTSCAN.resId);
            put(INDEX_FAIR, CaptureModeInfoUtil.FAIR.resId);
            put(INDEX_FILTER, CaptureModeInfoUtil.FILTER.resId);
            put(INDEX_GOODFOOD, CaptureModeInfoUtil.GOODFOOD.resId);
            put(INDEX_WIDEAPERTURE, CaptureModeInfoUtil.WIDEAPERTURE.resId);
            put(INDEX_MOVINGPICTURE, CaptureModeInfoUtil.MOVINGPICTURE.resId);
            put(INDEX_PAINTERMODE, CaptureModeInfoUtil.PAINTERMODE.resId);
            put(INDEX_INTEREST, CaptureModeInfoUtil.INTEREST.resId);
            put(INDEX_PORTRAIT, CaptureModeInfoUtil.PORTRAIT.resId);
        }
    };
    /**
     * The code passed at construction. getCaptureModeName does not read it.
     */
    public final int index;
    /**
     * Holds a plain name string such as "NightShot".
     */
    public final String resId;

    private CaptureModeInfoUtil(int index, String resId) {
        this.index = index;
        this.resId = resId;
    }

    /**
     * The int key is boxed to look it up. For example, 12 gives "LightPainting_StarTrack", while
     * 24 or -1 gives "". The method never returns null.
     */
    public static String getCaptureModeName(int key) {
        if (CAPTURE_MODE_MAP.containsKey(key)) {
            return CAPTURE_MODE_MAP.get(key);
        }
        return "";
    }
}
