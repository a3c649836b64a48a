/*
 * Stand-in for the hvi foundation SDK's file helpers (com.huawei.hvi.foundation.utils.FileUtils).
 */

package com.huawei.hvi.foundation.utils;

import java.io.File;
import java.io.IOException;

/**
 * File path checks.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The canonical path; a path that can not be resolved throws as File does.
     */
    public static String getCanonicalPath(File file) throws IOException {
        return file.getCanonicalPath();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
