package com.huawei.multimedia.camerakit;

/**
 * ChangeListener
 */
public abstract class ChangeListener {
    /**
     * onChange
     *
     * @param event event
     */
    public abstract void onChange(ChangeEvent event);
}
