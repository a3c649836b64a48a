/*
 * Ties the shared cloud update flow to the key "MediaScanConfig" and the local file
 * media_scan_config.xml.
 */
package com.android.gallery3d.util.cloudconfig;

import android.content.Context;

public class MediaScanConfig extends GeneralBaseConfig {
    private static final String MEDIA_SCAN_CONFIG_NAME = "media_scan_config.xml";

    private static final String CONFIG_KEY = "MediaScanConfig";

    private static final String BROADCAST_PERMISSION
            = "com.android.gallery3d.permission.GALLERYSETTINGS_PROVIDER";

    private static final String MEDIA_SCAN_UPDATE_BROADCAST
            = "com.huawei.systemmanager.action.UPDATE_FILES";

    MediaScanConfig(Context context) {
        super(context);
    }

    @Override
    protected String getKeyPoint() {
        return CONFIG_KEY;
    }

    @Override
    protected String getFileName() {
        return MEDIA_SCAN_CONFIG_NAME;
    }

    @Override
    protected void processAfterDownload() {
    }
}
