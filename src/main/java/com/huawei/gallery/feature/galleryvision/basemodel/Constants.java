/*
 * Holds the shared vocabulary of the vision feature: run modes, intent command values under the
 * "task" key, extra keys for video detection, task tags, version stages for video processing,
 * compute types and a tag-to-priority table. Only getProjectyMap has behaviour; it hands out a
 * copy of the private priority table so callers cannot change the shared one.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    /**
     * Modes range from background (1) through normal foreground (2) to urgent foreground (3).
     */
    public static final int MODE_BG = 1;
    public static final int MODE_FG_NORMAL = 2;
    public static final int MODE_FG_URGENT = 3;
    public static final String COMMAND_KEY = "task";
    public static final String COMMAND_STOP_FOREGROUND_VIDEO_DETECT =
            "foregroundVideoDetectStop";
    public static final String COMMAND_START_FOREGROUND_VIDEO_DETECT =
            "foregroundVideoDetectStart";
    public static final String COMMAND_START_CLASSIFY_IN_BACKEND = "classifyInBackend";
    public static final String COMMAND_STOP_CLASSIFY_IN_BACKEND = "stopClassifyInBackend";
    public static final String COMMAND_ETS_START_MULTIDETECT = "ets_start_multideetect";
    /**
     * Detect-file keys and the video keys below come in parallel sets for path, hash, duration and
     * listener.
     */
    public static final String DETECT_FILE_PATH = "detect_file_path";
    public static final String DETECT_FILE_HASH = "detect_file_hash";
    public static final String DETECT_FILE_DURATION = "detect_file_duration";
    public static final String DETECT_FILE_LISTENER = "detect_file_listener";
    public static final String KEY_VIDEO_FILE_PATH = "video_file_path";
    public static final String KEY_VIDEO_HASH = "video_hash";
    public static final String KEY_VIDEO_DURATION = "video_duration";
    public static final String KEY_VIDEO_LISTENER = "video_listener";
    /**
     * Joins several values stored in one field.
     */
    public static final String ONE_FIELD_MULTI_VALUE_SEPARATOR = "|";
    public static final String TAG_FORCE_CLASSIFY = "ForceClassify";
    public static final String TAG_FG_CLASSIFY = "ClassifyFg";
    public static final String TAG_BG_CLASSIFY = "ClassifyBg";
    public static final String TAG_EXTRACT_FEATURE = "ExtractFeature";
    public static final String TAG_DETECT_BARCODE = "DetectBarcode";
    public static final String TAG_FOREGROUND_DETECT_VIDEO = "DetectVideoForeground";
    public static final String TAG_DETECT_OBJECT = "DetectObject";
    public static final String TAG_DETECT_FACE = "DetectFace";
    /**
     * Video stages count upward: -1 none, 0 faces, 1 aesthetics, 2 summary; 3 and 4 mark the later
     * all-detected and all-searched stages.
     */
    public static final int INVALID_VERSION = -1;
    public static final int VIDEO_FACE_DETECT_FINISH_VERSION = 0;
    public static final int VIDEO_AESTHETIC_DETECT_FINISH_VERSION = 1;
    public static final int VIDEO_SUMMARY_DETECT_FINISH_VERSION = 2;
    // 3 videoStream type should all be detected
    public static final int VIDEO_FINISH_ALL_DETECT_VERSION = 3;
    // 4 videoStream type should all be searched a step
    public static final int VIDEO_FINISH_ALL_SEARCH_STEP_VERSION = 4;
    public static final int COMPUTE_TYPE_CLASSIFY = 1;
    public static final int COMPUTE_TYPE_EXTRACT = 2;
    public static final int COMPUTE_TYPE_DETECT = 3;
    public static final int MONITOR_LOOP_INTERVAL = 5;
    /**
     * Priority levels used in PRIORITY_MAP: background classify 0, ordinary tasks 10, foreground
     * video detection 20.
     */
    private static final int TAG_HIGH_HIGH_PRIORITY = 20;
    private static final int TAG_HIGH_PRIORITY = 10;
    /**
     * Capacity 16 holds the 8 entries below without rehashing, since 16 times the default load
     * factor 0.75 is 12.
     */
    private static final int PRIORITY_MAP_SIZE = 16;
    /**
     * Double-brace initialisation: an anonymous HashMap subclass fills itself in its instance
     * initialiser.
     */
    private static final Map<String, Integer> PRIORITY_MAP = new HashMap<String, Integer>(
            PRIORITY_MAP_SIZE) {
        {
            put(TAG_BG_CLASSIFY, 0);
            put(TAG_FG_CLASSIFY, TAG_HIGH_PRIORITY);
            put(TAG_FORCE_CLASSIFY, TAG_HIGH_PRIORITY);
            put(TAG_EXTRACT_FEATURE, TAG_HIGH_PRIORITY);
            put(TAG_DETECT_BARCODE, TAG_HIGH_PRIORITY);
            put(TAG_DETECT_OBJECT, TAG_HIGH_PRIORITY);
            put(TAG_DETECT_FACE, TAG_HIGH_PRIORITY);
            // Foreground video detection is the only tag given 20, ranking it above every other
            // tag.
            put(TAG_FOREGROUND_DETECT_VIDEO, TAG_HIGH_HIGH_PRIORITY);
        }
    };

    /**
     * Copies entry by entry into a new map, so callers may change the result without touching
     * PRIORITY_MAP.
     */
    public static Map<String, Integer> getProjectyMap() {
        Map<String, Integer> resultMap = new HashMap<>(PRIORITY_MAP_SIZE);
        for (Map.Entry<String, Integer> entry : PRIORITY_MAP.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue());
        }
        return resultMap;
    }

}
