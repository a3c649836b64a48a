/*
 * Fixed strings for token requests; AK and SK form the JSON body posted by
 * HiVoiceDataManager.queryToken, and the private constructor blocks instances.
 */
package com.huawei.gallery.search.util;

public class HiVoiceConstants {
    public static final String AK = "YOUR_ACCESS_KEY";

    public static final String APP_NAME = "com.huawei.vassitant";

    public static final String APP_VERSION = "11.0.11.200";

    public static final String ENTRANCE_APP_VERSION = "11-0";

    public static final String LOCATE = "CN";

    public static final String SK = "YOUR_SECRET_KEY";

    private HiVoiceConstants() {
    }
}
