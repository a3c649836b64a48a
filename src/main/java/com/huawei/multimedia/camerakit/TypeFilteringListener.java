/*
 * Wraps the caller's listener and forwards an event only when its media type is in the client's
 * registeredTypes at delivery time.
 */
package com.huawei.multimedia.camerakit;

import ohos.media.medialibrary.adapter.util.LogUtil;

/**
 * TypeFilteringListener
 */
class TypeFilteringListener extends ChangeListener {
    final MediaLibraryClient client;

    final ChangeListener callback;

    TypeFilteringListener(MediaLibraryClient client, ChangeListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onChange(ChangeEvent changeEvent) {
        LogUtil.info("MediaLibrary", "MediaLibrary Callback");
        // The check runs per event, so unregistering a type stops its delivery at once.
        if (client.registeredTypes.contains(changeEvent.getMediaType())) {
            callback.onChange(changeEvent);
        }
    }
}
