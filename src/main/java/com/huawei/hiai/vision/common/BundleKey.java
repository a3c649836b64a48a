/*
 * Collects the string keys used to put and read values in bundles and maps across the vision APIs,
 * plus a few int constants grouped beside them. Lookups go by exact string, so each constant's
 * value, not its name, is what must match on both sides. The class only holds constants and cannot
 * be instantiated.
 */
package com.huawei.hiai.vision.common;

public class BundleKey {
    /**
     * Several language keys exist with different spellings: language, language_type
     * (LANGUAGE_TYPE), languageType (TEXT_LANGUAGE_TYPE), pageLanguage and cloud_language; each is
     * a separate entry, so one cannot stand in for another.
     */
    public static final String LANGUAGE = "language";

    /**
     * ApiClassMap pairs this key with TextDetector, so changing its value changes which result key
     * leads to that class.
     */
    public static final String COMMON_TEXT = "common_text";

    /**
     * The TEXT_ keys below use bare or camelCase values such as value, rect and cornerPoints
     * rather than the snake_case used by most other keys; bundle keys match case-sensitively, so
     * cornerPoints and corner_points would be two different entries.
     */
    public static final String TEXT_VALUE = "value";

    public static final String TEXT_PROBABILITY = "probability";

    public static final String TEXT_RECT = "rect";

    public static final String TEXT_CORNER_POINTS = "cornerPoints";

    public static final String TEXT_CLUSTER_ID = "clusterId";

    public static final String TEXT_PREFIX_ID = "prefixId";

    public static final String TEXT_LANGUAGE_TYPE = "languageType";

    public static final String TEXT_PAGE_LANGUAGE = "pageLanguage";

    public static final String TEXT_BLOCKS = "blocks";

    public static final String TEXT_LINES = "lines";

    public static final String TEXT_ELEMENTS = "elements";

    /**
     * The AE_ keys share the ae_ prefix, but AE_VIDEO_ASYNC stores ae_async, without the word
     * video in its value.
     */
    public static final String AE_TYPE = "ae_type";

    public static final String AE_CONFIG = "ae_config";

    public static final String AE_RESULT = "ae_result";

    public static final String AE_CALLBACK = "ae_callback";

    public static final String AE_VIDEO_ASYNC = "ae_async";

    public static final String RESULT_CODE = "result_code";

    /**
     * ApiClassMap pairs this key with LabelDetector.
     */
    public static final String LABEL = "label";

    public static final String SCENE = "scene";

    public static final String CAMERA_MOVEMENT = "camera_movement";

    public static final String IS_FACEDETECTION_ON = "is_facedetection_on";

    public static final String IS_HUMANDETECTION_ON = "is_humandetection_on";

    public static final String PORTRAIT_STATUS = "portrait_status";

    /**
     * The two coordinate keys carry a longer portrait_tracking_ prefix in their values than their
     * constant names show.
     */
    public static final String FACE_COORDINATE = "portrait_tracking_face_coordinate";

    public static final String HUMAN_COORDINATE = "portrait_tracking_human_coordinate";

    public static final String FA_JSON = "fa_json";

    public static final String PE_JSON = "pe_json";

    public static final String PE_POINT_NUM = "pe_point_num";

    public static final String PE_YOGA_IF_ONE_FRAME = "pe_yoga_if_one_frame";

    public static final String ROI = "roi";

    public static final String LANDMARK = "land_mark";

    /**
     * ApiClassMap pairs this key with FaceDetector; it is a different entry from FACE_INFO below.
     */
    public static final String FACES = "faces";

    public static final String FACE_INFO = "face_info";

    public static final String LEVEL = "level";

    public static final String ROBOT_CARD = "robot_card";

    public static final String ROBOT_CONFIGURATION = "robot_configuration";

    public static final String CLOUD_RESULT = "cloud_result";

    public static final String CLOUD_LANGUAGE = "cloud_language";

    public static final String CLOUD_TIMEZONE = "cloud_timezone";

    public static final String CLOUD_DEVICEID = "cloud_deviceid";

    public static final String CLOUD_TIME = "cloud_time";

    public static final String FACE_FEATURE_CONFIGURATION = "face_feature_configuration";

    public static final String FACE_FEATURES = "face_features";

    public static final String FACE_CMP_SAME_PERSON = "face_cmp_same_person";

    public static final String FACE_CMP_SCORE = "face_cmp_score";

    public static final String CLIENT_VERSION = "client_version";

    public static final String CLIENT_STATE = "client_state";

    public static final String FACE_CLUSTER_CONFIGURATION = "face_cluster_configuration";

    public static final String FACE_CLUSTER_MAX_TIME = "face_cluster_max_time";

    public static final String FACE_CLUSTER_INPUT = "face_cluster_input";

    public static final String FACE_CLUSTER = "face_cluster";

    public static final String SALIENCY_RECTS = "saliency_rects";

    /**
     * The saliency size keys abbreviate height and width to originH and originW in their values,
     * unlike ORIGIN_HEIGHT and ORIGIN_WIDTH further down.
     */
    public static final String SALIENCY_ORIGIN_HEIGHT = "saliency_originH";

    public static final String SALIENCY_ORIGIN_WIDTH = "saliency_originW";

    public static final String SALIENCY_MASKS = "saliency_masks";

    public static final String SALIENCY_MAX_TIME = "saliency_max_time";

    /**
     * Each posture correction key runs its flag words together, such as isdistanceopen, in both
     * name and value.
     */
    public static final String POSTURE_CORRECTION_ISCLOSE = "posture_correction_isclose";

    public static final String POSTURE_CORRECTION_ISDISTANCEOPEN = "posture_correction_isdistanceopen";

    public static final String POSTURE_CORRECTION_ISPOSTUREOPEN = "posture_correction_ispostureopen";

    public static final String POSTURE_CORRECTION_ISLYING = "posture_correction_islying";

    public static final String POSTURE_CORRECTION_ISCHILDRENONLY = "posture_correction_ischildrenonly";

    public static final String VISION_SISR_CONFIG = "vision_sisr_config";

    public static final String BITMAP_INPUT = "bitmap_input";

    public static final String BITMAP_OUTPUT = "bitmap_output";

    /**
     * VISION_TEXT_CONFIG, TEXT_CONFIG and CARD_CONFIG all store values starting with ocr_, which
     * their names leave out.
     */
    public static final String VISION_TEXT_CONFIG = "ocr_vision_text_config";

    public static final String TEXT_CONFIG = "ocr_text_config";

    public static final String VISION_FACE_CLUSTER_CONFIGURATION = "vision_face_cluster_configuration";

    /**
     * The name reads SYNCE but the stored value is vision_async_detect; code should refer to the
     * constant rather than retype the string.
     */
    public static final String VISION_SYNCE_DETECT = "vision_async_detect";

    public static final String APP_TYPE = "app_type";

    public static final String CLIENT_PKG_NAME = "client_pkg_name";

    public static final String ENGINE_VERSION = "engine_version";

    public static final String OUTPUT_TYPE = "output_type";

    public static final String BARCODE_INPUT = "barcode_input";

    public static final String BARCODE_FORMAT = "barcode_format";

    public static final String BARCODE_RESULT = "barcode_result";

    public static final String STOP_TYPE = "stop_type";

    public static final String CARD_CONFIG = "ocr_card_config";

    public static final String CARD_TYPE = "card_type";

    public static final String CARD_RECTIFY_IMAGE = "card_rectify_image";

    public static final String CARD_RECTIFY_DATA = "card_rectify_data";

    public static final String GESTURE_RECT = "gesture_rect";

    public static final String GESTURE_STATUS = "gesture_status";

    public static final String VIDEO_INPUT = "video_input";

    public static final String VIDEO_SHOT = "video_shot";

    public static final String VIDEO_SEMANTIC = "video_semantic";

    public static final String MULTIOBJECT_RECTS = "multiobject_rects";

    public static final String CURVE_SUPPORT = "curve_support";

    /**
     * FACE_RATING stores the mixed-case faceRating_info, while FACE_RATING_PARAMS stores
     * face_params without the word rating.
     */
    public static final String FACE_RATING = "faceRating_info";

    public static final String FACE_RATING_PARAMS = "face_params";

    public static final String YUV_ROTATION_TYPE = "yuv_rotation_type";

    /**
     * FIX_, MAX_, MIN_ and ORIGIN_ each come as a width and height pair, stored as fix_width,
     * max_width and so on.
     */
    public static final String FIX_WIDTH = "fix_width";

    public static final String FIX_HEIGHT = "fix_height";

    public static final String MAX_WIDTH = "max_width";

    public static final String MAX_HEIGHT = "max_height";

    public static final String MIN_WIDTH = "min_width";

    public static final String MIN_HEIGHT = "min_height";

    public static final String ORIGIN_WIDTH = "origin_width";

    public static final String ORIGIN_HEIGHT = "origin_height";

    public static final String BYTEARRAY_INPUT = "bytearray_input";

    public static final String TEMPLATE_INPUT_JSON = "template_input_json";

    public static final String BYTEARRAY_OUTPUT = "bytearray_output";

    public static final String NEED_RESIZE = "need_resize";

    public static final String SUPPORT_LANGUAGE_LIST = "support_language_list";

    public static final String DETECT_MODE = "detect_mode";

    public static final String MANAGER_DETECT_MODE = "manager_detect_mode";

    /**
     * These four keys name a YUV420 frame's strides and size as bundle entries; they are plain
     * strings with no tie to the fields of VisionImageMetadata.
     */
    public static final String YUV420_PIXEL_STRIDE = "yuv420_pixel_stride";

    public static final String YUV420_ROW_STRIDE = "yuv420_row_stride";

    public static final String YUV420_WIDTH = "yuv420_width";

    public static final String YUV420_HEIGHT = "yuv420_height";

    public static final String PROCESS_MODE = "process_mode";

    /**
     * The VIDEO_MULTI_ keys store short generic values such as path, mode, tasks and result; the
     * prefix appears only in the constant names, so in a bundle they stay distinct only from keys
     * that do not use the same bare word.
     */
    public static final String VIDEO_MULTI_PATH = "path";

    public static final String VIDEO_MULTI_TASKS = "tasks";

    public static final String VIDEO_MULTI_MODE = "mode";

    public static final String VIDEO_MULTI_RESULT = "result";

    public static final String VIDEO_MULTI_PROGRESS_CALLBACK = "progress_callback";

    public static final String VIDEO_MULTI_CLUSTER_CALLBACK = "cluster_callback";

    public static final String VIDEO_MULTI_FACE_CALLBACK = "face_callback";

    public static final String VIDEO_MULTI_AESTHIC_CALLBACK = "aesthetic_callback";

    public static final String VIDEO_MULTI_FEATURE_CALLBACK = "feature_callback";

    public static final String VIDEO_MULTI_PROGRESS_LOWER = "progress_lower";

    public static final String VIDEO_MULTI_PROGRESS_UPPER = "progress_upper";

    public static final String VIDEO_MULTI_HUMAN = "human";

    public static final String DETECT_TYPE = "detect_type";

    /**
     * MAX_LONG_EDGE and MAX_SHORT_EDGE have 1x and 3x variants further down, each a separate key
     * with its own suffixed value.
     */
    public static final String MAX_LONG_EDGE = "max_long_edge";

    public static final String MAX_SHORT_EDGE = "max_short_edge";

    public static final String VIDEO_PARSING = "video_parsing";

    public static final String VIDEO_ANALYZE = "video_analyze";

    public static final String VIDEO_ANALYSIS_TYPE = "video_analysis_type";

    public static final String VIDEO_SEMANTIC_TYPE = "video_semantic_type";

    public static final String FRAME_RATE = "frame_rate";

    public static final String VIDEO_PARSING_TYPE = "video_parsing_type";

    /**
     * VIDEO_PARSING_SEMANTIC and VIDEO_PARSING_MULTI are int constants, not keys; their values
     * overlap other ints in this class, for example IMAGE_CAPTION_ENGINE is also 1, so a number on
     * its own does not say which group it came from.
     */
    public static final int VIDEO_PARSING_SEMANTIC = 1;

    public static final int VIDEO_PARSING_MULTI = 2;

    public static final String VIDEO_CONTINUE_TYPE = "video_continue_type";

    public static final String VIDEO_SEG_WIDTH = "video_seg_width";

    public static final String VIDEO_SEG_HEIGHT = "video_seg_height";

    public static final String VIDEO_SEG_ROTATION = "video_seg_rotation";

    public static final String DOC_CONVERT_STATE = "convert_state";

    public static final String HEADPOSE_CONFIDENCE = "headpose_confidence";

    public static final String HEADPOSE_POSE = "headpose_pose";

    public static final String DETECT_END_CLOUD_MODE = "detect_end_cloud_mode";

    public static final String GESTURE_FACE_RECT = "gesture_face_rect";

    public static final String GESTURE_EVENT = "gesture_event";

    public static final String GESTURE_EVENT_OFFSET = "gesture_event_offset";

    /**
     * ICON_DETECT_ENGINE and IMAGE_CAPTION_ENGINE are ints 0 and 1, the same numbers as
     * DOCREFINE_FUNC_DETECT/REFINE and LANGUAGE_CHINA/ENGLISH.
     */
    public static final int ICON_DETECT_ENGINE = 0;

    public static final int IMAGE_CAPTION_ENGINE = 1;

    /**
     * Each of these four values is its base key plus a _1x or _3x suffix, e.g. max_long_edge plus
     * _1x gives max_long_edge_1x.
     */
    public static final String MAX_LONG_EDGE_1X = "max_long_edge_1x";
    public static final String MAX_SHORT_EDGE_1X = "max_short_edge_1x";
    public static final String MAX_LONG_EDGE_3X = "max_long_edge_3x";
    public static final String MAX_SHORT_EDGE_3X = "max_short_edge_3x";

    public static final String VIDEO_DECREASE_TYPE = "video_decrease_type";
    public static final String VIDEO_DECREASE = "video_decrease";

    // docrefine key
    public static final String DOCREFINE_FUNC = "key_docrefine_func";

    /**
     * The other docrefine keys store values starting with docrefine_, while DOCREFINE_FUNC stores
     * key_docrefine_func with an extra key_ prefix.
     */
    public static final String DOCREFINE_IN_COORD = "docrefine_in_coord";

    public static final String DOCREFINE_DETECT = "docrefine_detect";

    public static final String DOCREFINE_REFINE = "docrefine_refine";

    public static final String MAX_PIXEL_SIZE = "max_pixel_size";
    // docrefine func type
    public static final int DOCREFINE_FUNC_DETECT = 0;

    /**
     * DOCREFINE_FUNC_REFINE is 1 and DOCREFINE_FUNC_DETECT 0; both are ints, not keys.
     */
    public static final int DOCREFINE_FUNC_REFINE = 1;

    /**
     * Stored with camelCase labelObject, so the value differs in case from the snake_case constant
     * name.
     */
    public static final String LABELOBJECT_DETECT_TYPE = "labelObject_detect_type";

    public static final String FACE_CONFIGURATION = "face_configuration";

    public static final String ACCESSIBILITY = "accessibility";

    /**
     * The HUMAN_ATTRIBUTE keys store values starting with camelCase humanAttribute_, while their
     * names use HUMAN_ATTRIBUTE.
     */
    public static final String HUMAN_ATTRIBUTE = "humanAttribute_info";

    public static final String HUMAN_ATTRIBUTE_AGE = "humanAttribute_age";

    public static final String HUMAN_ATTRIBUTE_DISTANCE = "humanAttribute_distance";

    public static final String HUMAN_ATTRIBUTE_FACE_NUM = "humanAttribute_face_num";

    // mulitiobject key
    public static final String MULTIOBJECT_INPUT_MODE = "multiobject_input_mode";

    public static final String MULTIOBJECT_RECTS_KEYS = "multiobject_rects_keys";

    /**
     * LANGUAGE_CHINA and LANGUAGE_ENGLISH are int values 0 and 1, distinct from the string
     * LANGUAGE_TYPE key declared after them.
     */
    public static final int LANGUAGE_CHINA = 0;

    public static final int LANGUAGE_ENGLISH = 1;

    public static final String LANGUAGE_TYPE = "language_type";
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private BundleKey() {
    }
}
