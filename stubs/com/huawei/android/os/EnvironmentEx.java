/*
 * Stand-in for the device framework's EnvironmentEx (com.huawei.android.os): the host has no
 * emulated storage layer, so a path is its own internal path.
 */

package com.huawei.android.os;

import java.io.File;

/**
 * Hidden members of android.os.Environment.
 */
public class EnvironmentEx {
    /**
     * Maps a path under the emulated storage view to the internal one; the host has one view.
     */
    public static File maybeTranslateEmulatedPathToInternal(File path) {
        return path;
    }
}
