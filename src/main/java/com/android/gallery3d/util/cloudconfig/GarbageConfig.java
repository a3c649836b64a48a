/*
 * Supplies the garbage-album settings to GeneralBaseConfig: the file name to download, the key its
 * state is stored under, and a hook that asks GarbageAlbum to update after a download.
 */
package com.android.gallery3d.util.cloudconfig;

import android.content.Context;

import com.huawei.android.hwalbumfilter.GarbageAlbum;

/**
 * Download the configuration file information related to
 * the hwalbumfilter algorithm, and update self config file.
 */
public class GarbageConfig extends GeneralBaseConfig {
    private static final String GARBAGE_CONFIG_NAME = "gallery_garbage_album_list.xml";
    /**
     * Also the key DownloadCloudConfig uses to read and store this config's fail count.
     */
    private static final String CONFIG_KEY = "GarbageAlbumConfig";

    GarbageConfig(Context context) {
        super(context);
    }

    @Override
    protected void processAfterDownload() {
        GarbageAlbum.getInstance().updateGarbageAlbum(true);
    }

    @Override
    protected String getFileName() {
        return GARBAGE_CONFIG_NAME;
    }

    @Override
    protected String getKeyPoint() {
        return CONFIG_KEY;
    }
}
