/*
 * Keeps one process-wide wrapper around DisplayEngineInterface. The holder class creates it the
 * first time getInstance runs. setScene turns away null arguments with -2 and logs any non-zero
 * engine status. imageProcess passes its function name and map straight through.
 */
package com.huawei.gallery.displayengine;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.displayengine.DisplayEngineInterface;

import java.util.Map;

class DisplayEngineCmdInterface {
    private static final String TAG = LogTags.getAppTag("DisplayEngineCmdInterface");
    /**
     * Static, but assigned by the private constructor, so it is set once, when InstanceHolder is
     * initialised.
     */
    private static DisplayEngineInterface sInterface;

    private DisplayEngineCmdInterface() {
        GalleryLog.debug(TAG, "DisplayEngineCmdInterface() enter");

        try {
            TraceControllerUtils.traceBegin("DisplayEngineCmdInterface newInstance");
            sInterface = new DisplayEngineInterface();

        } finally {
            TraceControllerUtils.traceEnd();
        }

        GalleryLog.debug(TAG, "DisplayEngineCmdInterface() exit");
    }

    public static DisplayEngineCmdInterface getInstance() {
        return InstanceHolder.sInstance;
    }

    public int setScene(String scene, String action) {
        // A null scene or action returns -2 without calling the engine.
        if (scene == null || action == null) {
            return -2;
        }

        int ret = sInterface.setScene(scene, action);

        if (ret != 0) {
            GalleryLog.error(TAG, "setScene() scene=" + scene + ", action=" + action + " failed! ret="
                    + ret);
        }

        return ret;
    }

    public Object imageProcess(String function, Map<String, Object> param) {
        return sInterface.imageProcess(function, param);
    }

    /**
     * The JVM initialises this holder only on its first use, so the constructor runs lazily and
     * only once.
     */
    private static class InstanceHolder {
        static DisplayEngineCmdInterface sInstance = new DisplayEngineCmdInterface();
    }
}
