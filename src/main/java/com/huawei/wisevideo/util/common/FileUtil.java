/*
 * Returns a File for the given path and creates an empty file when nothing exists there. It
 * returns null if creation reports false or throws; an existing path, even a directory, is
 * returned unchanged.
 */
package com.huawei.wisevideo.util.common;

import com.huawei.wisevideo.util.log.Logger;

import java.io.File;

public class FileUtil {
    public static File createFile(String canonicalPath) {
        File file = new File(canonicalPath);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (Exception e) {
                Logger.e("FileUtil", "createFile:" + e.getMessage());
                return null;
            }
        }
        return file;
    }
}
