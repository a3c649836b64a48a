/*
 * File change observer holding the owning client and the caller's listener; registerType creates
 * it with a null handler and registers it with PhotoData.
 */
package com.huawei.multimedia.camerakit;

import android.os.Handler;

import ohos.media.medialibrary.adapter.changeNotice.MediaObserver;

/**
 * FileObserver
 */
class FileObserver extends MediaObserver {

    final MediaLibraryClient client;
    final ChangeListener callback;

    FileObserver(MediaLibraryClient client, Handler handler, ChangeListener callback) {
        super(handler);
        this.client = client;
        this.callback = callback;
    }
}
