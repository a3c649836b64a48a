/*
 * Holds integer identifiers for plugins and computer-vision capabilities as constants, and has no
 * behaviour of its own. Many values are built from two step sizes: 65536 between the larger IDs,
 * and 1024 between the private CV_* values above CV_FIELD. Every public CV_* ID lies less than
 * 1024 above one of those private values. Every field is a static final int set from a literal, so
 * callers compile the number in directly. A changed value only reaches code that is recompiled.
 */
package com.huawei.hiai.pdk.interfaces;

public class PluginId {
    /**
     * 65536 is 1 << 16. NLU (131072), AWARENESS (196608), NLP (262144), TRANSLATION (393216), DM
     * (458752), TTS (524288), DM_DATA_UPDATE (589824), CV_FIELD (655360), PERIPHERAL (720896),
     * VOICEKIT (786432) and COMPATIBLE (917504) are 2, 3, 4, 6, 7, 8, 9, 10, 11, 12 and 14 times
     * this value.
     */
    public static final int ASR_PLUGIN_ID = 65536;
    public static final int AWARENESS_PLUGIN_ID = 196608;
    public static final int COMPATIBLE = 917504;
    public static final int CV_AESTHETICS_SCORE_IMAGE = 656385;
    public static final int CV_AESTHETICS_SCORE_IMAGE_ONLY = 656390;
    public static final int CV_AESTHETICS_SCORE_VIDEO = 656386;
    public static final int CV_BARCODE = 659556;
    /**
     * 664576 is CV_FIELD + 9 × 1024, and the three CV_TV_* IDs sit 2 to 4 above it.
     */
    private static final int CV_BIGSCREEN = 664576;
    public static final int CV_CARD_BANKCARD = 659511;
    public static final int CV_CARD_CAR_LICENSE_CHINA = 659508;
    public static final int CV_CARD_DETECT = 659506;
    public static final int CV_CARD_DETECT_OLD = 659513;
    public static final int CV_CARD_DRIVER_LICENSE_CHINA = 659509;
    public static final int CV_CARD_IDCARD_CHINA = 659507;
    public static final int CV_CARD_PASSPORT_CHINA = 659510;
    public static final int CV_CLOTHING = 656485;
    public static final int CV_DOCDETECT = 659566;
    public static final int CV_DOCREFINE = 659567;
    public static final int CV_DOC_CONVERTER = 656465;
    public static final int CV_FACE_ATRRIBUTE = 658453;
    public static final int CV_FACE_ATRRIBUTE_NEW = 658454;
    public static final int CV_FACE_CLUSTER = 658494;
    public static final int CV_FACE_CLUSTER_NEW = 658496;
    public static final int CV_FACE_COMPARE = 658483;
    public static final int CV_FACE_DETECT = 658463;
    /**
     * 658432 is CV_FIELD + 3 × 1024. Every CV_FACE_* value, plus CV_HEADPOSE and
     * CV_HUMAN_ATTRIBUTE, falls between it and CV_TEXT_DETECTION. For example, CV_FACE_DETECT is
     * 658432 + 31.
     */
    private static final int CV_FACE_DETECTION = 658432;
    public static final int CV_FACE_DETECT_NEW = 658464;
    public static final int CV_FACE_FEATURE_EXTRACT = 658493;
    public static final int CV_FACE_FEATURE_EXTRACT_NEW = 658495;
    public static final int CV_FACE_LANDMARK = 658433;
    public static final int CV_FACE_PARSING = 658443;
    public static final int CV_FACE_RATING = 658474;
    public static final int CV_FACE_VIDEO_DETECT = 658503;
    /**
     * 655360 is 10 × 65536. The private CV_* values add multiples of 1024 to it, from 1024 for
     * CV_IMAGE_DETECTION up to 9216 for CV_BIGSCREEN.
     */
    private static final int CV_FIELD = 655360;
    public static final int CV_HANDWRITTEN_OCR = 659515;
    public static final int CV_HEADPOSE = 658473;
    public static final int CV_HUMAN_ATTRIBUTE = 658455;
    /**
     * 663552 is CV_FIELD + 8 × 1024, and CV_HYPERSPECTRAL is one above it.
     */
    private static final int CV_HYPERSPAECTRAL_DETECTION = 663552;
    public static final int CV_HYPERSPECTRAL = 663553;
    public static final int CV_IMAGECLASSIFIER = 661505;
    /**
     * 656384 is CV_FIELD + 1024. The aesthetics, label, scene, saliency, tracking and related
     * image and video IDs lie 1 to 101 above it, with CV_CLOTHING highest at 656485.
     */
    private static final int CV_IMAGE_DETECTION = 656384;
    private static final int CV_IMAGE_ENHANCEMENT = 660480;
    private static final int CV_IMAGE_SEGMENTATION = 657408;
    public static final int CV_IMAGE_SHOT_TYPE = 662530;
    public static final int CV_IMAGE_SR = 660481;
    public static final int CV_IMAGE_SR_TXT = 660491;
    private static final int CV_IMAGE_TRANSFER = 661504;
    public static final int CV_LABEL_CHANNEL_DETECT = 656418;
    public static final int CV_LABEL_IMAGE = 656415;
    public static final int CV_LABEL_OBJECT = 656425;
    public static final int CV_LABEL_OBJECT_CLOUD = 656426;
    public static final int CV_LABEL_VIDEO = 656416;
    public static final int CV_LABEL_VIDEO_THEME = 656417;
    public static final int CV_MOTION_DETECT = 657428;
    public static final int CV_MOTION_DETECT_VIDEO = 657429;
    public static final int CV_MULTIOBJECT = 656436;
    public static final int CV_OCR_ARABIC = 659488;
    public static final int CV_OCR_CLOUD = 659487;
    public static final int CV_OCR_FOCUS_AUTO = 659468;
    public static final int CV_OCR_FOCUS_CHINESE = 659477;
    public static final int CV_OCR_FOCUS_DETECT = 659467;
    public static final int CV_OCR_FOCUS_ENGLISH = 659478;
    public static final int CV_OCR_FOCUS_FRENCH = 659482;
    public static final int CV_OCR_FOCUS_GERMAN = 659481;
    public static final int CV_OCR_FOCUS_ITALIAN = 659480;
    public static final int CV_OCR_FOCUS_JAPANESE = 659484;
    public static final int CV_OCR_FOCUS_KOREAN = 659485;
    public static final int CV_OCR_FOCUS_PORTUGUESE = 659483;
    public static final int CV_OCR_FOCUS_RUSSIAN = 659486;
    public static final int CV_OCR_FOCUS_SPANISH = 659479;
    public static final int CV_OCR_SCREENSHOT = 659457;
    public static final int CV_OCR_SCREENSHOT_GENERAL = 659458;
    public static final int CV_PLACELANDMARK = 656445;
    public static final int CV_POSE_ESTIMATION = 657438;
    public static final int CV_SALIENCY = 656435;
    public static final int CV_SCENE = 656405;
    public static final int CV_SEG_PORTRAIT = 657418;
    public static final int CV_SEG_PORTRAIT_VIDEO = 657419;
    public static final int CV_SEG_SEMANTICS = 657409;
    public static final int CV_SHOPSIGN = 656455;
    public static final int CV_TABEL_DETECT = 659496;
    public static final int CV_TABEL_DETECT_OLD = 659497;
    public static final int CV_TEMPLATE_OCR = 659512;
    public static final int CV_TEMPLATE_OCR_OLD = 659514;
    /**
     * 659456 is CV_FIELD + 4 × 1024. The OCR, card, table, template, document and barcode IDs lie
     * 1 to 111 above it.
     */
    private static final int CV_TEXT_DETECTION = 659456;
    public static final int CV_TRACKING = 656475;
    public static final int CV_TV_HAND_GESTURE = 664580;
    public static final int CV_TV_PORTRAIT_TRACKING = 664579;
    public static final int CV_TV_POSTURE_CORRECTION = 664578;
    /**
     * 662528 is CV_FIELD + 7 × 1024. CV_VIDEO_SEMANTIC_COMMON through CV_VIDEO_ANALYZER, including
     * both shot-type IDs, are 1 to 5 above it.
     */
    private static final int CV_VIDEO_ANALYSIS = 662528;
    public static final int CV_VIDEO_ANALYZER = 662533;
    public static final int CV_VIDEO_BESTCOVER_DYNAMIC = 656389;
    public static final int CV_VIDEO_BESTCOVER_STATIC = 656388;
    public static final int CV_VIDEO_CAMERA_MOVEMENT = 662532;
    public static final int CV_VIDEO_SEMANTIC_COMMON = 662529;
    public static final int CV_VIDEO_SHOT_TYPE = 662531;
    public static final int CV_VIDEO_SUMMARY = 656387;
    public static final int DM_DATA_UPDATE_PLUGIN_ID = 589824;
    public static final int DM_PLUGIN_ID = 458752;
    public static final int NLP_PLUGIN_ID = 262144;
    public static final int NLU_PLUGIN_ID = 131072;
    /**
     * Equals PERIPHERAL_ID + 1.
     */
    public static final int PERIPHERAL_AUDIO_ID = 720897;
    public static final int PERIPHERAL_ID = 720896;
    public static final int TRANSLATION_ID = 393216;
    /**
     * Equals TTS_PLUGIN_ID + 1024, and TTS_TALKBACK_PLUGIN_ID equals TTS_PLUGIN_ID + 2048.
     */
    public static final int TTS_AS_PLUGIN_ID = 525312;
    public static final int TTS_PLUGIN_ID = 524288;
    public static final int TTS_TALKBACK_PLUGIN_ID = 526336;
    public static final int VOICEKIT_PLUGIN_ID = 786432;

    /**
     * Being private and empty, it keeps the class a pure holder of constants that cannot be
     * instantiated from outside.
     */
    private PluginId() {
    }
}
