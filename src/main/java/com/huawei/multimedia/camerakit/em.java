package com.huawei.multimedia.camerakit;

/**
 * A change listener under the name the gallery's media library callers use; events reach it as
 * en.
 */
public abstract class em extends ChangeListener {
    public abstract void onChange(en changeEvent);

    @Override
    public void onChange(ChangeEvent event) {
        if (event instanceof en) {
            onChange((en) event);
        }
    }
}
