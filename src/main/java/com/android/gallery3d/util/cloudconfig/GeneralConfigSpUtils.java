/*
 * Stores the cloud-config bookkeeping for each key in one preferences file named
 * cloud_config_para. Each value's name is the key, an underscore, and a fixed suffix, e.g.
 * "MediaScanConfig_local_version". That keeps several configs apart in the same file.
 * GeneralBaseConfig reads the next-update time before deciding to fetch, then writes version, tag,
 * time and fail count.
 */
package com.android.gallery3d.util.cloudconfig;

import com.android.gallery3d.util.SharePreferenceUtils;

public class GeneralConfigSpUtils {
    private static final String SERVICE_SP_FILE_NAME = "cloud_config_para";

    private static final String LOCAL_VERSION_KEY = "local_version";

    private static final String ENTITY_TAG_KEY = "entity_tag";

    private static final String NEXT_UPDATE_TIME_KEY = "next_update_time";

    private static final String FAIL_COUNT_KEY = "fail_count_tag";

    /**
     * Joins the config key and the suffix; changing it orphans every value already saved.
     */
    private static final String GLIDE_LINE = "_";

    /**
     * Private constructor: only the static helpers are meant to be used.
     */
    private GeneralConfigSpUtils() {
    }

    static void setLocalVersion(String keyPoint, long version) {
        SharePreferenceUtils.putLong(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + LOCAL_VERSION_KEY, version);
    }

    static void setEntityTag(String keyPoint, String entityTag) {
        SharePreferenceUtils.putString(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + ENTITY_TAG_KEY, entityTag);
    }

    static void setNextUpdateTime(String keyPoint, long time) {
        SharePreferenceUtils.putLong(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + NEXT_UPDATE_TIME_KEY, time);
    }

    static long getLocalVersion(String keyPoint, long defValue) {
        return SharePreferenceUtils.getLong(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + LOCAL_VERSION_KEY, defValue);
    }

    static String getEntityTag(String keyPoint, String defValue) {
        return SharePreferenceUtils.getString(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + ENTITY_TAG_KEY, defValue);
    }

    static long getNextUpdateTime(String keyPoint, long defValue) {
        return SharePreferenceUtils.getLong(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + NEXT_UPDATE_TIME_KEY, defValue);
    }

    /**
     * GeneralBaseConfig resets this to 0 after each verified download.
     */
    static void setFailCount(String keyPoint, int count) {
        SharePreferenceUtils.putInt(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + FAIL_COUNT_KEY, count);
    }

    static int getFailCount(String keyPoint, int defValue) {
        return SharePreferenceUtils.getInt(null, SERVICE_SP_FILE_NAME,
                keyPoint + GLIDE_LINE + FAIL_COUNT_KEY, defValue);
    }
}
