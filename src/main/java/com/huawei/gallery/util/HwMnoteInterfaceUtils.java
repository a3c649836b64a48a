package com.huawei.gallery.util;

/**
 * Tag ids of the camera's maker note ("HwMakerNote" in the EXIF data), as the device's maker note
 * reader (HwMnoteInterfaceEx.getTagIntValue) takes them: the number of faces, the confidence of
 * each scene the camera recognised, and the capture mode.
 */
public final class HwMnoteInterfaceUtils {
    public static final int HW_MNOTE_TAG_CAPTURE_MODE = 0x0200;
    public static final int HW_MNOTE_TAG_FACE_COUNT = 0x0300;
    public static final int HW_MNOTE_TAG_SCENE_FOOD_CONF = 0x0401;
    public static final int HW_MNOTE_TAG_SCENE_STAGE_CONF = 0x0402;
    public static final int HW_MNOTE_TAG_SCENE_BLUESKY_CONF = 0x0403;
    public static final int HW_MNOTE_TAG_SCENE_GREENPLANT_CONF = 0x0404;
    public static final int HW_MNOTE_TAG_SCENE_BEACH_CONF = 0x0405;
    public static final int HW_MNOTE_TAG_SCENE_SNOW_CONF = 0x0406;
    public static final int HW_MNOTE_TAG_SCENE_SUNSET_CONF = 0x0407;
    public static final int HW_MNOTE_TAG_SCENE_FLOWERS_CONF = 0x0408;
    public static final int HW_MNOTE_TAG_SCENE_NIGHT_CONF = 0x0409;
    public static final int HW_MNOTE_TAG_SCENE_TEXT_CONF = 0x040A;

    private HwMnoteInterfaceUtils() {
    }
}
