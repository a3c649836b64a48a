/*
 * Stand-in for the device's display engine interface (com.huawei.displayengine), the panel's
 * image enhancement engine. The engine is not rebuilt: it reports no capability and takes no
 * scene, so the gallery keeps all its display engine paths off.
 */

package com.huawei.displayengine;

import java.util.Map;

/**
 * Commands to the display engine.
 */
public class DisplayEngineInterface {
    private static final int RESULT_NOT_SUPPORTED = -1;

    /**
     * Tells the engine the scene and action; there is no engine, so it is refused.
     */
    public int setScene(String scene, String action) {
        return RESULT_NOT_SUPPORTED;
    }

    /**
     * Runs an image function of the engine; there is none, so nothing is returned.
     */
    public Object imageProcess(String function, Map<String, Object> param) {
        return null;
    }
}
