/*
 * Computes message digests with java.security.MessageDigest. One method hashes a string into
 * lowercase hex text; another hashes a list of byte chunks in order and returns the raw digest.
 * Failures are logged and turned into return values instead of exceptions.
 */
package com.huawei.distributed.data.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    /**
     * The algorithm name goes to MessageDigest.getInstance, and a null input or an unknown
     * algorithm yields null. With SHA-256 the 32-byte digest becomes 64 hex characters.
     */
    public static String encryptString(String encryptParam, String inputStr) {
        if (inputStr != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(encryptParam);
                messageDigest.update(inputStr.getBytes(StandardCharsets.UTF_8.name()));
                byte[] cipherData = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte cipherByte : cipherData) {
                    // Masking with 255 maps the signed byte onto 0..255, so -1 gives "ff". A
                    // single digit such as "a" for 10 is padded to "0a", keeping two characters
                    // per byte.
                    String hexItem = Integer.toHexString(cipherByte & 255);
                    if (hexItem.length() == 1) {
                        sb.append(0);
                    }
                    sb.append(hexItem);
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException exception) {
                Log.e("EncryptUtils", "Encrypt String has exception: " + exception.getMessage());
            }
        }
        return null;
    }

    /**
     * Feeding the chunks one at a time gives the same digest as hashing their concatenation. A
     * null or empty list returns an empty array, while an unknown algorithm returns null.
     */
    public static byte[] getFileEncryptBytes(String algorithm, List<byte[]> valueChunks) {
        if (valueChunks != null && valueChunks.size() != 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                for (byte[] chunk : valueChunks) {
                    messageDigest.update(chunk);
                }
                return messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                Log.e("EncryptUtils", "Encrypt file has exception: " + e.getMessage());
                return null;
            }
        } else {
            Log.e("EncryptUtils", "getFileEncryptBytes is null or is empty");
            return new byte[0];
        }
    }

    private static String bytes2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String temp;
        if (bytes == null) {
            return null;
        }
        for (byte b : bytes) {
            temp = Integer.toHexString(b & 255);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }
}
