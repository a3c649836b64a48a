/*
 * Parses the camera perception JSON string stored with a photo into a capture mode, a front-camera
 * flag and a list of scene codes. Keys are numeric strings. The constructor reads the capture-mode
 * and front-camera keys as plain integers, then walks the scene table and keeps each scene whose
 * confidence value passes hasScene. If the string is not valid JSON, the fields keep their
 * defaults and the scene list stays null, which getScene turns into an empty array.
 */
package com.huawei.vision.model;

import com.android.gallery3d.util.GalleryLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: parse camera perception info
 */
public class CamPerceptionInfo {
    /**
     * Marks a scene the camera reported without a confidence score; hasScene accepts it alongside
     * the 1 to 100 range.
     */
    private static final int NOT_PROVIDE_CONFIDENCE = 255;
    private static final int MAX_CONFIDENCE_VALUR = 100;
    private static final int MIN_CONFIDENCE_VALUR = 1;
    private static final int DEFAULT_CAPTURE_MODE = -1;
    private static final int DEFAULT_FRONT_CAMERA = -1;

    private static final int CLASSIFY_SCENE_FOOD = 0x01;
    private static final int CLASSIFY_SCENE_TEXT = 0x03;
    private static final int CLASSIFY_SCENE_SUNSET = 0x29;
    private static final int CLASSIFY_SCENE_SKY = 0x2C;
    private static final int CLASSIFY_SCENE_OCEAN_BEACH = 0x2A;
    private static final int CLASSIFY_SCENE_SNOW = 0x33;
    private static final int CLASSIFY_SCENE_FLOWERS = 0x19;
    private static final int CLASSIFY_SCENE_NIGHT = 0x2F;
    private static final int CLASSIFY_SCENE_STAGE = 0x7E;
    private static final int CLASSIFY_SCENE_GREENPLANT = 0x7F;

    private static final String SCENE_VERSION = "200";
    private static final String SCENE_FOOD_CONF = "201";
    private static final String SCENE_STAGE_CONF = "202";
    private static final String SCENE_BLUESKY_CONF = "203";
    private static final String SCENE_GREENPLANT_CONF = "204";
    private static final String SCENE_BEACH_CONF = "205";
    private static final String SCENE_SNOW_CONF = "206";
    private static final String SCENE_SUNSET_CONF = "207";
    private static final String SCENE_FLOWERS_CONF = "208";
    private static final String SCENE_NIGHT_CONF = "209";
    private static final String SCENE_TEXT_CONF = "210";

    private static final String CAPTURE_MODE = "100";
    private static final String BURST_NUMBER = "101"; // not used now
    private static final String FRONT_CAMERA = "102";

    /**
     * Maps each camera confidence key to the scene code used for classification; getSceneValue
     * visits the entries in this order, so the output follows this table, not the order of the
     * JSON.
     */
    private static final SceneMap[] SCNEN_MAPS = {
        new SceneMap(SCENE_FOOD_CONF, CLASSIFY_SCENE_FOOD),
        new SceneMap(SCENE_STAGE_CONF, CLASSIFY_SCENE_STAGE),
        new SceneMap(SCENE_BLUESKY_CONF, CLASSIFY_SCENE_SKY),
        new SceneMap(SCENE_GREENPLANT_CONF, CLASSIFY_SCENE_GREENPLANT),
        new SceneMap(SCENE_BEACH_CONF, CLASSIFY_SCENE_OCEAN_BEACH),
        new SceneMap(SCENE_SNOW_CONF, CLASSIFY_SCENE_SNOW),
        new SceneMap(SCENE_SUNSET_CONF, CLASSIFY_SCENE_SUNSET),
        new SceneMap(SCENE_FLOWERS_CONF, CLASSIFY_SCENE_FLOWERS),
        new SceneMap(SCENE_NIGHT_CONF, CLASSIFY_SCENE_NIGHT),
        new SceneMap(SCENE_TEXT_CONF, CLASSIFY_SCENE_TEXT),
    };

    private static final String TAG = "CamPerceptionInfo";

    /**
     * Both stay at -1 when their key is missing or the JSON fails to parse.
     */
    private int mCaptureMode = DEFAULT_CAPTURE_MODE;
    private int mIsFrontCamera = DEFAULT_FRONT_CAMERA;
    private ArrayList<Integer> mSceneList;

    /**
     * Description: parse camera perception info
     *
     * @param camPerception camPerception
     */
     public CamPerceptionInfo(String camPerception) {
        // Only the JSONObject constructor can throw here, because getIntValue and hasScene catch
        // their own lookup failures; a parse failure therefore skips all three assignments.
        try {
            JSONObject jsonObject = new JSONObject(camPerception);
            mCaptureMode = getIntValue(jsonObject, CAPTURE_MODE, DEFAULT_CAPTURE_MODE);
            mIsFrontCamera = getIntValue(jsonObject, FRONT_CAMERA, DEFAULT_FRONT_CAMERA);
            mSceneList = getSceneValue(jsonObject);
        } catch (JSONException e) {
            GalleryLog.warning(TAG, "parse camera perception info failed");
        }
    }

    /**
     * Returns the default when the key is absent or its value cannot be read as an integer.
     */
    private int getIntValue(JSONObject jsonObject, String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            return value;
        }
        return value;
    }

    private boolean hasScene(JSONObject jsonObject, String key) {
        try {
            int value = jsonObject.getInt(key);
            // A value counts as a detected scene when it lies in 1..100 or equals 255; for example
            // 80 and 255 pass, while 0, 101 and 254 fail, as does a missing key.
            if ((value < MIN_CONFIDENCE_VALUR || value > MAX_CONFIDENCE_VALUR)
                    && value != NOT_PROVIDE_CONFIDENCE) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Example: {"201": 80, "203": 0, "210": 255} yields [CLASSIFY_SCENE_FOOD,
     * CLASSIFY_SCENE_TEXT], since the blue-sky confidence of 0 is out of range.
     */
    private ArrayList<Integer> getSceneValue(JSONObject jsonObject) {
        ArrayList<Integer> sceneList = new ArrayList<>();
        for (SceneMap sceneMap : SCNEN_MAPS) {
            if (hasScene(jsonObject, sceneMap.mCameraSceneKey)) {
                sceneList.add(sceneMap.mClassifyScene);
            }
        }
        return sceneList;
    }

    /**
     * return the scene codes
     *
     * @return the scene detected by camera
     */
    public int[] getScene() {
        // Covers a failed parse, where mSceneList is null, and an input where no scene passed;
        // both give an empty array rather than null.
        int size = mSceneList == null ? 0 : mSceneList.size();
        if (size <= 0) {
            GalleryLog.debug(TAG, "getScene failed, size : " + size);
            return new int[0];
        }
        // Unboxes into a fresh array on each call, so callers cannot change the stored list
        // through the result.
        int[] scenes = new int[size];
        for (int i = 0; i < size; i++) {
            scenes[i] = mSceneList.get(i);
        }
        return scenes;
    }

    /**
     * return the capture mode when taking photo
     *
     * @return the capture mode
     */
    public int getCaptureMode() {
        return mCaptureMode;
    }

    /**
     * get whether is front camera
     *
     * @return front camera
     */
    public int getFrontCamera() {
        return mIsFrontCamera;
    }

    private static class SceneMap {
        private final String mCameraSceneKey;
        private final int mClassifyScene;

        private SceneMap(String cameraSceneKey, int classifyScene) {
            mCameraSceneKey = cameraSceneKey;
            mClassifyScene = classifyScene;
        }
    }
}
