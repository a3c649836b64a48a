/*
 * Shared timeline constants: default thumbnail sizes for each view mode, handler message codes for
 * mode switches and group-data invalidation, a fling velocity ceiling, and the parameter keys of a
 * scale-begin event.
 */
package com.huawei.gallery.app.timeline.utils;

public interface TimelineConstants {
    /**
     * The size halves from day to month to year: 256, 128, 64.
     */
    public static final int DEFAULT_THUMB_SIZE_DAY_MODE = 256;
    public static final int DEFAULT_THUMB_SIZE_MONTH_MODE = 128;
    public static final int DEFAULT_THUMB_SIZE_YEAR_MODE = 64;
    static final String IS_FAST_AUTO_SCALE = "fastAuto";
    static final int MAXIMUM_FLING_VELOCITY = 15000;
    static final int MSG_CREATE_YEAR = 5;
    static final int MSG_DAY_SWITCH = 2;
    static final int MSG_INVALIDATE_GROUP_DATA = 1;
    static final int MSG_MONTH_SWITCH = 3;
    static final int MSG_YEAR_SWITCH = 4;
    static final int MULTIPLE = 8;
    public static final String SCALE_BEGIN_PARAM_POSITION = "position";
    public static final String SCALE_BEGIN_PARAM_SCALE = "scale";
}
