/*
 * Computes hex digests: an MD5 of a file's contents, read in chunks through a FileChannel, and a
 * SHA-256 of the first signing certificate of an installed package. Failures are logged and not
 * thrown: getMd5 returns null and getSignatureDigest returns an empty string. The two digests use
 * different encoders. The file digest is rendered as plain contiguous hex digits, while the
 * signature digest is rendered as colon-separated byte pairs.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.util.GalleryFileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * This table maps a 4-bit value from 0 to 15 to its hex digit character; it is used only by
     * byteArrayToHexString.
     */
    private static final char[] HEX_DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65,
        66, 67, 68, 69, 70 };

    /**
     * Read buffer size of 1 MiB, allocated once per getMd5 call.
     */
    private static final int SIZE = 1048576;
    /**
     * FileChannel.read returns this value at end of stream.
     */
    private static final int INITIAL_LENGTH = -1;

    private static final String TAG = LogTags.getAppTag("Md5Util");

    private static final String ALG_MD5 = "MD5";
    private static final String ALG_SHA256 = "SHA256";
    private static final int DATA_LENGTH_TWICE = 2;
    private static final char SPLIT_CHAR = ':';
    /**
     * Mask that keeps the low 4 bits, giving a table index from 0 to 15.
     */
    private static final int BYTE_OFFER = 15;
    private static final int HEX_DIGITS_RIGHT_MOVE_FOUR = 4;
    
    private Md5Utils() {
    }

    /**
     * Returns null for a null file and for any open, read or algorithm failure. The elapsed time
     * is logged in finally, so it is logged on every path past the null check.
     */
    public static String getMd5(File file) {
        String value = null;
        if (null == file) {
            return value;
        }
        long start = System.currentTimeMillis();
        FileInputStream in = null;
        FileChannel ch = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance(ALG_MD5);
            in = new FileInputStream(file);
            ch = in.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
            while (true) {
                ((Buffer) byteBuffer).clear();
                int bytesRead = ch.read(byteBuffer);
                if (bytesRead == INITIAL_LENGTH) {
                    break;
                }
                // Only bytesRead bytes are hashed, so a short final chunk does not include
                // leftover bytes. For example, a 2.5 MiB file typically takes reads of 1, 1 and
                // 0.5 MiB, then -1.
                md5.update(byteBuffer.array(), 0, bytesRead);
            }
            byte bytes[] = md5.digest();
            value = bytesToString(bytes);
        } catch (FileNotFoundException fileNotFoundException) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "getMD5", file);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            GalleryLog.error(TAG, " NoSuchAlgorithmException");
        } catch (IOException ioException) {
            GalleryLog.error(TAG, " IOException");
        } finally {
            // The channel and the stream are closed separately, and a failure to close is only
            // logged.
            try {
                if (null != ch) {
                    ch.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (IOException ioException) {
                GalleryLog.error(TAG, " closeException for IO.");
            }
            GalleryLog.printDfxLog(TAG,
                    "file name " + file.getAbsolutePath() + ", getMD5 cost " + (System.currentTimeMillis() - start));
        }
        return value;
    }

    /**
     * Returns an empty string for a null manager, an empty package name, a missing package,
     * missing signing info or no signers. Only the first entry of getApkContentsSigners is hashed.
     */
    public static String getSignatureDigest(PackageManager packageManager, String packageName) {
        String sha256 = "";
        if (packageManager == null || TextUtils.isEmpty(packageName)) {
            GalleryLog.warning(TAG, "getSignatureDigest packageManager or packageName is invalid");
            return sha256;
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo == null || packageInfo.signingInfo == null) {
                GalleryLog.warning(TAG, "getSignatureDigest packageInfo or packageInfo.signingInfo is null");
                return sha256;
            }

            Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
            if (signatures != null && signatures.length > 0) {
                sha256 = getSha256(signatures[0].toByteArray());
            } else {
                GalleryLog.warning(TAG, "getSignatureDigest signatures is invalid!");
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.error(TAG, "getSignatureDigest NameNotFoundException");
        }
        return sha256;
    }

    /**
     * A null or empty input returns "" without computing a digest.
     */
    private static String getSha256(byte[] resource) {
        String result = "";
        if (resource == null || resource.length == 0) {
            return result;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALG_SHA256);
            messageDigest.update(resource);
            // 摘要算法
            byte[] sha256 = messageDigest.digest();
            result = byteArrayToHexString(sha256);
        } catch (NoSuchAlgorithmException e) {
            GalleryLog.error(TAG, " NoSuchAlgorithmException");
        }
        return result;
    }

    /**
     * Writes two characters per byte, high nibble first. For a byte of -91, the value is widened
     * to int and sign-extended, then >>> 4 and & 15 give 10 and & 15 alone gives 5. Any sign bits
     * are masked away, so the index stays between 0 and 15.
     */
    private static String bytesToString(byte[] data) {
        char temp[] = new char[data.length * DATA_LENGTH_TWICE];
        // 用来保存 16 进制
        char hexDigits[] = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99,
            100, 101, 102 };
        for (int i = 0; i < data.length; i++) {
            byte byte0 = data[i];
            temp[i * 2] = hexDigits[(byte0 >>> HEX_DIGITS_RIGHT_MOVE_FOUR) & BYTE_OFFER];
            temp[i * 2 + 1] = hexDigits[byte0 & BYTE_OFFER];
        }

        return new String(temp);
    }

    private static String byteArrayToHexString(byte[] value) {
        if (value == null || value.length == 0) {
            return "";
        }

        // Two characters per byte plus one separator between neighbouring bytes gives 3n - 1
        // characters, so a 32-byte SHA-256 digest becomes 95 characters.
        char[] result = new char[value.length * 3 - 1];
        int resultIndex = 0;
        for (int i = 0; i < value.length; i++) {
            byte curByte = value[i];
            // A separator is written before every byte except the first, which keeps the array
            // exactly full.
            if (i > 0) {
                result[resultIndex++] = SPLIT_CHAR;
            }
            result[resultIndex++] = HEX_DIGITS[(curByte >>> HEX_DIGITS_RIGHT_MOVE_FOUR) & BYTE_OFFER];
            result[resultIndex++] = HEX_DIGITS[curByte & BYTE_OFFER];
        }
        return new String(result);
    }
}
