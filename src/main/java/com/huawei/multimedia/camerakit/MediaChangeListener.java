package com.huawei.multimedia.camerakit;

/**
 * A change listener under the name the gallery's media library callers use; events reach it as
 * MediaChangeEvent.
 */
public abstract class MediaChangeListener extends ChangeListener {
    public abstract void onChange(MediaChangeEvent changeEvent);

    @Override
    public void onChange(ChangeEvent event) {
        if (event instanceof MediaChangeEvent) {
            onChange((MediaChangeEvent) event);
        }
    }
}
