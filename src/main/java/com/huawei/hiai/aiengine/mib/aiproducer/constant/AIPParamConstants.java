/*
 * String keys for the AIProducerParameter map, grouped by the kind of request they belong to.
 * Every value is stored as a string, so numbers and flags must be passed as text.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.constant;

public final class AIPParamConstants {
    // all param
    public static final String CLIENT_ID = "ClientId";
    /**
     * AIProducerService writes CLIENT_ID itself in imageProcess, so callers do not need to set it.
     * The PROCESS_TYPE and INPUT_TYPE values hold enum constant names such as BESTMOMENT or
     * SINGLE_IMAGE.
     */
    public static final String PROCESS_TYPE = "processType";
    /**
     * The file path is part of the client id, and imageProcess returns -1 when it is absent.
     */
    public static final String INPUT_FILE_PATH = "inputFilePath";
    public static final String INPUT_TYPE = "inputType";

    // photo
    public static final String CAPTURE_MODE = "CaptureMode";
    /**
     * These keys apply to photo requests.
     */
    public static final String SATURATION_VALUE = "SaturationValue";
    public static final String BRIGHTNESS_VALUE = "BrightnessValue";
    public static final String CONTRAST_VALUE = "ContrastValue";
    public static final String IS_SAVING = "IsSaving";
    public static final String PHOTO_RESULT_PATH = "PhotoResultPath";

    // video
    public static final String IS_VIDEO_DECODED = "isVideoDecoded";
    /**
     * These keys describe video frames, with separate height, width, channel and angle entries for
     * video, image and original.
     */
    public static final String VIDEO_HEIGHT = "videoHeight";
    public static final String VIDEO_WIDTH = "videoWidth";
    public static final String IMAGE_HEIGHT = "imageHeight";
    public static final String IMAGE_WIDTH = "imageWidth";
    public static final String ORIGINAL_HEIGHT = "originalHeight";
    public static final String ORIGINAL_WIDTH = "originalWidth";
    public static final String IS_LAST_FRAME = "isLastFrame";
    public static final String FRAME_NUMBER = "frameNumber";
    public static final String IS_PHOTO_PROCESSED = "isPhotoProcessed";
    public static final String IMAGE_CHANNEL = "imageChannel";
    public static final String VIDEO_CHANNEL = "videoChannel";
    public static final String ORIGINAL_CHANNEL = "originalChannel";
    public static final String VIDEO_ANGLE = "videoAngle";
    public static final String IMAGE_ANGLE = "imageAngle";
    public static final String ORIGINAL_ANGLE = "originalAngle";

    //bestmoment
    public static final String BESTMOMENT_FRAME_COUNT = "BestMomentFrameCount";
    /**
     * Frame count keys are used for best moment requests.
     */
    public static final String DISPLAY_FRAME_COUNT = "DisplayFrameCount";

    // horizonadjust
    public static final String HORIZON_ADJUST_RESULT = "HorizonAdjustResult";

    //passerby remove
    public static final String PASSERBY_REMOVE_PROCESS_STAGE = "PasserbyRemoveProcessStage";
    /**
     * These keys are read alongside the passerby remove process stage.
     */
    public static final String INPUT_FRAME_INDEX = "InputFrameIndex";
}
