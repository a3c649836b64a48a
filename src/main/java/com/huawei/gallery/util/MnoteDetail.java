/*
 * Reads an image's EXIF maker note and turns selected tags into a small SparseArray keyed by the
 * INDEX_ constants. The constructor loads a platform class by reflection, then caches an instance
 * of it and two of its methods. parseHashMapDatil fetches the "HwMakerNote" attribute as raw bytes
 * and passes them to readHwMnote on that cached instance. It then reads tag values one at a time
 * through getTagIntValue, so every lookup depends on readHwMnote having run first on the same
 * instance. When a method field is still null, the guard methods skip the reflective call.
 */
package com.huawei.gallery.util;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.wrapper.WrapperUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MnoteDetail {

    static final String TAG = LogTags.getMnoteDetailTag("MnoteDetail");
    private static final String SUNSET_CONF = "Sunset";
    private static final String SNOW_CONF = "Snow";
    private static final String BEACH_CONF = "Beach";
    private static final String GREENPLANT_CONF = "GreenPlant";
    private static final String BLUESKY_CONF = "Bluesky";
    private static final String STAGE_CONF = "Stage";
    private static final String FOOD_CONF = "Food";
    private static final String NIGHT_CONF = "Night";
    private static final String TEXT_CONF = "Text";
    private static final String FLOWERS_CONF = "Flowers";

    /**
     * Initial capacity matching the four INDEX_ keys that parseHashMapDatil fills.
     */
    private static final int SPARSE_ARRAY_SIZE = 4;

    /**
     * Keys of the returned array: the face entry holds a "true"/"false" string, scene and capture
     * mode hold strings, and the capture mode id holds an int.
     */
    public static final int INDEX_IMAGE_FACE_COUNT = 101;
    public static final int INDEX_IMAGE_SCENE_INFO = 100;
    public static final int INDEX_IMAGE_CAPTURE_MODE = 102;
    public static final int INDEX_IMAGE_CAPTURE_MODE_ID = 103;

    /**
     * Assigned only by the constructor; the instance carries the parsed note from readHwMnote into
     * later getTagIntValue calls.
     */
    Class<?> mHwMnoteClass = null;
    Object mHwMnoteInstance = null;
    Method mReadHwMnoteMethod = null;
    Method mGetTagIntValueMethod = null;

    /**
     * Invokes readHwMnote with params[0] as the note bytes; the result is passed back only when it
     * is an Integer, and readHwMnote ignores it either way.
     */
    private WrapperUtils.ReflectCaller mReadHwMnoteCaller = new WrapperUtils.ReflectCaller() {
        @Override
        public Object run(Object[] params) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
                NoSuchFieldException {
            Object result = mReadHwMnoteMethod.invoke(mHwMnoteInstance, params[0]);
            if (result instanceof Integer) {
                return (Integer) result;
            }
            GalleryLog.warning(TAG, "note return null by getTagIntValue");
            return null;
        }
    };

    /**
     * Invokes getTagIntValue with params[0] as the tag id; any non-Integer result is turned into
     * null.
     */
    private WrapperUtils.ReflectCaller mGetTagIntValueCaller = new WrapperUtils.ReflectCaller() {
        @Override
        public Object run(Object[] params) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
                NoSuchFieldException {
            Object result = mGetTagIntValueMethod.invoke(mHwMnoteInstance, params[0]);
            if (result instanceof Integer) {
                return (Integer) result;
            }
            GalleryLog.warning(TAG, "note return null by getTagIntValue");
            return null;
        }
    };

    public MnoteDetail() {
        // Order matters: the instance needs the loaded class, and getMethod looks up public
        // methods by exact parameter types, byte[] and primitive int.
        WrapperUtils.runCaller(new WrapperUtils.ReflectCaller() {
            @Override
            public Object run(Object[] params) throws IllegalArgumentException, InstantiationException,
                    InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                    ClassNotFoundException, NoSuchFieldException {
                        mHwMnoteClass = Class.forName("com.huawei.android.media.hwmnote.HwMnoteInterfaceEx");
                        mHwMnoteInstance = mHwMnoteClass.newInstance();
                        mReadHwMnoteMethod = mHwMnoteClass.getMethod("readHwMnote", byte[].class);
                        mGetTagIntValueMethod = mHwMnoteClass.getMethod("getTagIntValue", int.class);
                        return null;
            }
        });
    }

    /**
     * Returns the note's bytes, or an empty array when the attribute is absent or reading fails;
     * it never returns null, so callers can test length directly.
     */
    private byte[] getHwMnoteByExif(String filePath) {
        byte[] hwMnote = new byte[0];
        try {
            GalleryLog.debug(TAG, "try to open test file and do exif parse");
            ExifInterface exif = new ExifInterface(filePath);
            GalleryLog.debug(TAG, "open file and do exif successfully");
            String note = exif.getAttribute("HwMakerNote");
            if (note != null) {
                GalleryLog.debug(TAG, "get a hwmnote");
                // ISO-8859-1 maps each char 0 to 255 onto one byte, so raw bytes held in the
                // string come back unchanged.
                hwMnote = note.getBytes("ISO-8859-1");
            } else {
                GalleryLog.debug(TAG, "hwmnote is null");
            }
        } catch (UnsupportedEncodingException e) {
            GalleryLog.error(TAG, "get hwmnote error on encoding exception :" + e.getMessage());
            hwMnote = new byte[0];
        } catch (IOException e) {
            GalleryLog.error(TAG, "get hwmnote error on ioexception:" + e.getMessage());
            hwMnote = new byte[0];
        } catch (Throwable err) {
            GalleryLog.warning(TAG, "get hwmnote error:" + err.getMessage());
            hwMnote = new byte[0];
        }
        return hwMnote;
    }

    /**
     * Does nothing when the method could not be resolved, and then later tag lookups have no
     * parsed note to read from.
     */
    private void readHwMnote(byte[] hwMnote) {
        if (mReadHwMnoteMethod == null) {
            return;
        }
        WrapperUtils.runCaller(mReadHwMnoteCaller, hwMnote);
    }

    /**
     * Returns null when the method is unavailable, when the call fails, or when the result is not
     * an Integer.
     */
    private Integer getTagIntValue(int tagId) {
        if (mGetTagIntValueMethod == null) {
            return null;
        }
        // runCaller returns an Optional; an empty one becomes null here.
        Object note = WrapperUtils.runCaller(mGetTagIntValueCaller, tagId).orElse(null);
        return (Integer) note;
    }

    // A confidence in (0, 100] is appended to the scene name; 255 yields the bare name; anything else is dropped.
    private String getSceneInfo(int tagId, String defaultConf) {
        // Example: a value of 87 with "Food" gives "Food/87", 255 gives "Food", and 0 or 150 gives
        // "".
        String defaultConfIndex = "";
        Integer note = getTagIntValue(tagId);
        if (note != null) {
            if (note > 0 && note <= 100) {
                defaultConfIndex = defaultConf + "/" + note;
            } else if (note == 255) {
                defaultConfIndex = defaultConf;
            }
        } else {
            GalleryLog.debug(TAG, "scene is null");
        }
        return defaultConfIndex;
    }

    /**
     * Returns an empty array when the file has no maker note; otherwise all four keys are present.
     */
    public SparseArray<Object> parseHashMapDatil(String filepath) {
        SparseArray<Object> hashMap = new SparseArray<Object>(SPARSE_ARRAY_SIZE);
        byte[] hwMnote = getHwMnoteByExif(filepath);
        if (hwMnote.length > 0) {
            readHwMnote(hwMnote);
        } else {
            GalleryLog.debug(TAG, "There is no HW maker note(Perception info).");
            return hashMap;
        }
        Integer faceCount = getTagIntValue(HwMnoteInterfaceUtils.HW_MNOTE_TAG_FACE_COUNT);
        GalleryLog.debug(TAG, "Face count is " + faceCount);
        // Records only whether the tag was present, so a face count of 0 still stores "true".
        hashMap.put(INDEX_IMAGE_FACE_COUNT, Boolean.toString(faceCount != null));
        String scenceText = getScene();
        hashMap.put(INDEX_IMAGE_SCENE_INFO, scenceText);

        String captureModes = getCaptureMode();
        hashMap.put(INDEX_IMAGE_CAPTURE_MODE, captureModes);

        int captureID = getCaptureModeId();
        hashMap.put(INDEX_IMAGE_CAPTURE_MODE_ID, captureID);
        return hashMap;
    }

    private String getScene() {
        // The ten results are joined with no separator in a fixed order. Example: food at 80 and
        // night at 255, with every other scene empty, give "Food/80Night".
        StringBuffer sb = new StringBuffer();
        String foodScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_FOOD_CONF, FOOD_CONF);
        String stageScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_STAGE_CONF, STAGE_CONF);
        String blueSkyScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_BLUESKY_CONF, BLUESKY_CONF);
        String greenPlantScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_GREENPLANT_CONF,
                GREENPLANT_CONF);
        String beachScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_BEACH_CONF, BEACH_CONF);
        String snowScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_SNOW_CONF, SNOW_CONF);
        String sunsetScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_SUNSET_CONF, SUNSET_CONF);
        String flowersScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_FLOWERS_CONF, FLOWERS_CONF);
        String nightScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_NIGHT_CONF, NIGHT_CONF);
        String textScene = getSceneInfo(HwMnoteInterfaceUtils.HW_MNOTE_TAG_SCENE_TEXT_CONF, TEXT_CONF);
        sb.append(foodScene).append(stageScene).append(blueSkyScene).append(greenPlantScene).append(beachScene)
                .append(snowScene).append(sunsetScene).append(flowersScene).append(nightScene).append(textScene);
        return sb.toString();
    }

    private String getCaptureMode() {
        // The result is the literal string "null" when the tag is missing. Otherwise it is the
        // known mode name, or "other(n)" for an unnamed value, so an unnamed 37 gives "other(37)".
        String result = null;
        Integer captureModes = getTagIntValue(HwMnoteInterfaceUtils.HW_MNOTE_TAG_CAPTURE_MODE);

        if (captureModes != null) {
            String name = CaptureModeInfoUtil.getCaptureModeName(captureModes);
            if (!TextUtils.isEmpty(name)) {
                result = name;
            } else {
                result = "other(" + captureModes + ")";
            }
        } else {
            result = "null";
        }

        return result;
    }

    /**
     * Reads the same tag as getCaptureMode and returns -1 when it is absent, so the id entry is
     * always an int.
     */
    private int getCaptureModeId() {
        Integer captureModes = getTagIntValue(HwMnoteInterfaceUtils.HW_MNOTE_TAG_CAPTURE_MODE);
        if (captureModes != null) {
            return captureModes;
        }
        return -1;
    }
}
