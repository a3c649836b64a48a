package com.huawei.vision.server.dft;

/**
 * a empty class containing keys of usage data.
 */
public class UsageCollector {
    /**
     * HiAI version
     */
    public static final String HIAIENGINE_VERSION = "HiAIEngineVersion";

    /**
     * Number of unclassified images
     */
    public static final String PICTURES_LABEL_NUMBER = "PicturesLabelNumber";

    /**
     * Number of faces without extracted features
     */
    public static final String FACE_EXTRACT_NUMBER = "FaceExtractNumber";

    /**
     * Number of faces not clustered
     */
    public static final String CLUSTERING_FACE_NUMBER = "ClusteringFaceNumber";

    /**
     * Number of videos waiting for detection
     */
    public static final String VIDEO_DETECT_NUMBER = "VideoDetectNumber";

    /**
     * Number of video label detection
     */
    public static final String VIDEO_LABEL_DETECT_NUMBER = "VideoLabelDectectNumber";

    /**
     * Number of portrait association
     */
    public static final String PORTRAIT_ASSOCIATION_NUMBER = "PortraitAssociationNumber";

    /**
     * Number of unclassified pictures without lcd
     */
    public static final String UNCLASSISIED_WITHOUT_LCD_NUMBER = "UnclassifiedWithoutLcdPicNum";

    /**
     * Holds key names only and is never instantiated. Each string serves both as the preference
     * key and as the event parameter name, so renaming one changes both storage and reporting.
     */
    private UsageCollector() {
    }
}
