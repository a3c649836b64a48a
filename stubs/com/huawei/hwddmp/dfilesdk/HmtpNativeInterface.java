/*
 * Stand-in for the file transfer SDK's HmtpNativeInterface (com.huawei.hwddmp.dfilesdk), which loads
 * the native transfer library. That library is not part of this build, so loading reports failure
 * and HmtpClient and HmtpServer log it.
 */

package com.huawei.hwddmp.dfilesdk;

/**
 * Loads the native file transfer library.
 */
public final class HmtpNativeInterface {
    private HmtpNativeInterface() {
    }

    public static boolean loadJni() {
        return false;
    }
}
