/*
 * Keeps the latest captured file path in shared static state. setFromCamera must run first: it
 * records whether the flow came from the camera and arms one update. setLatestCameraFile then
 * stores a single path, getLatestCameraFile reads it back, and removeFilePath clears it.
 */
package com.android.gallery3d.util;

/**
 * notify camera the latest captured file path
 */
public class CameraThumbControllerUtils {
    private static final Object LATEST_FILE_LOCK = new Object();
    private static String sLatestFilePath;
    private static boolean sFromCamera;
    private static boolean sShouldUpdateFilePath;

    private CameraThumbControllerUtils() {
    }

    /**
     * Every call re-arms the one-shot update, even when the camera flag is set to false.
     */
    public static void setFromCamera(boolean fromCamera) {
        sShouldUpdateFilePath = true;
        sFromCamera = fromCamera;
    }

    public static void setLatestCameraFile(String filePath) {
        // The path is ignored unless both flags are set.
        if (!sFromCamera || !sShouldUpdateFilePath) {
            return;
        }
        TraceControllerUtils.beginSection("set latest file Path " + filePath);
        // Disarmed before storing, so later paths are dropped until setFromCamera runs again.
        sShouldUpdateFilePath = false;
        synchronized (LATEST_FILE_LOCK) {
            sLatestFilePath = filePath;
        }
        TraceControllerUtils.endSection();
    }

    public static void removeFilePath() {
        synchronized (LATEST_FILE_LOCK) {
            if (null == sLatestFilePath) {
                return;
            }
            TraceControllerUtils.beginSection("removeFilePath " + sLatestFilePath);
            sLatestFilePath = null;
            TraceControllerUtils.endSection();
        }
    }

    public static String getLatestCameraFile() {
        // Returns null while the camera flag is false, even if a path is still stored.
        if (!sFromCamera) {
            return null;
        }
        synchronized (LATEST_FILE_LOCK) {
            TraceControllerUtils.beginSection("getLatestFilePath file path" + sLatestFilePath);
            TraceControllerUtils.endSection();
            return sLatestFilePath;
        }
    }
}
