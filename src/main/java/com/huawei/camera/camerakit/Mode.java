package com.huawei.camera.camerakit;

import com.huawei.camerakit.api.ModeInterface;

/**
 * A capture mode handed to ModeStateCallback; empty until the service created one.
 */
public class Mode {
    private final ModeInterface modeInterface;

    Mode() {
        this(null);
    }

    Mode(ModeInterface modeInterface) {
        this.modeInterface = modeInterface;
    }

    /**
     * "" for the empty mode.
     */
    public String getModeName() {
        return modeInterface == null ? "" : modeInterface.getModeName();
    }

    public void release() {
        if (modeInterface != null) {
            modeInterface.release();
        }
    }
}
