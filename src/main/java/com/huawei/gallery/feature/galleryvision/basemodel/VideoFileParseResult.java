/*
 * Outcome codes of parsing a video file: OK, or a reason such as a null path, an out-of-range
 * duration or an analysis error.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

public enum VideoFileParseResult {
    OK,
    NULL_PATH,
    NONE,
    TOO_LONG_DURATION,
    TOO_SHORT_DURATION,
    VIDEO_ANALYZE_ERROR,
    VIDEO_ANALYZE_TIME_OUT,
    VIDEO_ANALYZE_AS_UNDO,
    INELIGIBLE_PATH,
    NO_FRAME_RATE_VALID
}
