/*
 * Adapts client mode-lifecycle callbacks to the camerakit API's callback type. obtain wraps one
 * callback, or each callback in a list, in a wrapper that forwards each API event to the client
 * callback. The wrapper keeps one Mode, starts it empty, and replaces it when onCreated receives a
 * non-null interface. Later configure, release and failure events pass that stored Mode.
 * Subclasses override only the events they need, because every default does nothing.
 */
package com.huawei.camera.camerakit;

import com.huawei.camerakit.api.ModeInterface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class ModeStateCallback {
    static ModeStateCallbackWrapper obtain(ModeStateCallback modeStateCallback) {
        return new ModeStateCallbackWrapper(modeStateCallback);
    }

    /**
     * Builds a new list in input order, holding one fresh wrapper per element, so an empty input
     * gives an empty list.
     */
    static List<com.huawei.camerakit.api.ModeStateCallback> obtain(List<ModeStateCallback> list) {
        List<com.huawei.camerakit.api.ModeStateCallback> arrayList = new ArrayList();
        for (ModeStateCallback callback : list) {
            arrayList.add(obtain(callback));
        }
        return arrayList;
    }

    public void onCreated(Mode mode) {
    }

    public void onCreateFailed(String modeName, int errCode, int code) {
    }

    public void onConfigured(Mode mode) {
    }

    public void onReleased(Mode mode) {
    }

    public void onConfigureFailed(Mode mode, int errorCode) {
    }

    public void onFatalError(Mode mode, int errorCode) {
    }

    /**
     * Source-only retention means these codes serve as a compile-time marker for error parameters
     * and are absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        public static final int ERROR_MODE_CAMERA_DEVICE = 4;
        public static final int ERROR_MODE_CAMERA_DISABLED = 3;
        public static final int ERROR_MODE_CAMERA_IN_USE = 1;
        public static final int ERROR_MODE_CAMERA_SERVICE = 5;
        public static final int ERROR_MODE_MAX_CAMERAS_IN_USE = 2;
        public static final int ERROR_MODE_MEMORY_LACK = 6;
        public static final int ERROR_MODE_SURFACE_INVALID = 7;
        public static final int ERROR_MODE_UNKNOWN = 0;
        public static final int ERROR_OVER_TEMPERATURE = 8;
    }

    static class ModeStateCallbackWrapper extends com.huawei.camerakit.api.ModeStateCallback {
        private ModeStateCallback callback;
        private Mode modeImpl;

        private ModeStateCallbackWrapper(ModeStateCallback modeStateCallback) {
            this.callback = modeStateCallback;
            // Gives events that arrive before any successful onCreated a non-null Mode to pass on.
            this.modeImpl = new Mode();
        }

        public void onCreated(ModeInterface modeInterface) {
            // On null, the stored Mode keeps its previous value and the client receives null
            // rather than that stored Mode.
            if (modeInterface != null) {
                this.modeImpl = new Mode(modeInterface);
                this.callback.onCreated(this.modeImpl);
                return;
            }
            this.callback.onCreated(null);
        }

        public void onCreateFailed(String modeName, int errorCode, int code) {
            this.callback.onCreateFailed(modeName, errorCode, code);
        }

        /**
         * The Mode passed here reflects the real interface only if onCreated received a non-null
         * one earlier; otherwise it is the placeholder.
         */
        public void onConfigured() {
            this.callback.onConfigured(this.modeImpl);
        }

        public void onConfigureFailed(int errorCode) {
            this.callback.onConfigureFailed(this.modeImpl, errorCode);
        }

        public void onReleased() {
            this.callback.onReleased(this.modeImpl);
        }

        public void onFatalError(int errorCode) {
            this.callback.onFatalError(this.modeImpl, errorCode);
        }
    }
}
