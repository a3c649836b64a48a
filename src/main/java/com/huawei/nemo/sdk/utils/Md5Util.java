/*
 * Turns an app's first signing certificate into a SHA-256 digest written as uppercase hex byte
 * pairs separated by colons. Whenever the signatures are missing, the bytes are empty or the
 * algorithm is unavailable, it returns an empty string instead of throwing.
 */
package com.huawei.nemo.sdk.utils;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature digest util.
 */
public class Md5Util {
    private static final String TAG = "Md5Util";

    /**
     * 获取应用签名 sha256
     */
    public static String getSignatureDigest(PackageInfo originalInfo) {
        // originalInfo must not be null. Its signatures array is filled only when the PackageInfo
        // was fetched with the signatures flag; otherwise the warning branch returns an empty
        // string.
        Signature[] signatures = originalInfo.signatures;
        // 获取第一个签名
        if (signatures != null && signatures.length > 0) {
            return getSha256(signatures[0].toByteArray());
        } else {
            Log.w(TAG, "getSignatureDigest signatures is invalid!");
            return "";
        }
    }

    private static String getSha256(byte[] bytesAll) {
        if (bytesAll == null || bytesAll.length == 0) {
            return "";
        }
        try {
            // If no provider supplies this algorithm name, the NoSuchAlgorithmException is logged
            // and an empty string is returned.
            MessageDigest ms = MessageDigest.getInstance("SHA256");
            ms.update(bytesAll);
            return byteArrayToHexString(ms.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "get MessageDigest Instance NoSuchAlgorithmException");
            return "";
        }
    }

    private static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Each byte takes two hex characters, and a colon goes between neighbouring bytes, so a
        // 32-byte digest gives 32*3-1 = 95 characters.
        char[] hex = new char[bytes.length * 3 - 1];
        // 用来查表的 16 进制字符
        char[] lookup = new char[] {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int v;
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            v = bytes[i];
            if (i > 0) {
                hex[index++] = ':';
            }
            // v is the sign-extended byte. Masking after the shift keeps only the high nibble:
            // byte 0xAB is the int 0xFFFFFFAB, giving 0xA ('A') here and 0xB ('B') on the next
            // line, so the pair is "AB".
            hex[index++] = lookup[(v >>> 4) & 0x0F]; // 取字节中高 4 位的数字转换
            hex[index++] = lookup[v & 0x0F]; // 取字节中低 4 位的数字转换
        }
        return new String(hex);
    }
}
