/*
 * Reads facts about the calling app from PackageManager: its package name, version code and the
 * SHA-256 digest of its first signing certificate. Every lookup failure is logged and turned into
 * a neutral value ("" or 0) rather than thrown, so callers never need to catch anything.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.huawei.wisevideo.util.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the app that uses the player: package name, version code and signing certificate.
 */
final class AppInfoUtils {
    private static final String TAG = "AppInfoUtils";

    private AppInfoUtils() {
    }

    static String getPackageName(Context context) {
        // A null context gives "" instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    /**
     * 0 when unknown.
     */
    static int getVersionCode(Context context) {
        // A null context throws NullPointerException, which the RuntimeException branch catches,
        // so the result is 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is cast to int, which keeps only its low 32 bits;
            // older releases read the int field directly.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.w(TAG, "getVersionCode: " + e.getMessage());
            return 0;
        }
    }

    /**
     * SHA-256 of the first signing certificate as upper-case hex; "" when unknown.
     */
    static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed, so other signers do not change the result.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits, so the 32-byte digest gives 64
                // characters; for example, byte 0x0a appends "0A".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | RuntimeException e) {
            Logger.w(TAG, "getSignature: " + e.getMessage());
            return "";
        }
    }
}
