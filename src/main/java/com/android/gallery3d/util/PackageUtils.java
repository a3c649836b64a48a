/*
 * Finds the signing certificates of a package and returns the SHA-256 digest of its first APK
 * content signer as uppercase hex pairs joined by colons. getCertificateSha256 fetches the
 * signers, getSignatureByteString hashes the first one, and digestBytesToString formats the bytes.
 * A null context, no package manager, an unknown package or missing signing info each give an
 * empty Optional. A hashing failure still gives a present Optional holding the text error!.
 */
package com.android.gallery3d.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * PackageUtils, get signature by package name.
 */

public class PackageUtils {
    private static final String TAG = LogTags.getAppTag(PackageUtils.class.getSimpleName());
    private static final String SHA256 = "SHA256";

    /**
     * Get certificate sha256 from packageName
     *
     * @param context context.
     * @param packageName package name.
     * @return certificate sha256 or empty.
     */
    public static Optional<String> getCertificateSha256(Context context, final String packageName) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null.");
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            GalleryLog.error(TAG, "getPackageManager error.");
            return Optional.empty();
        }

        PackageInfo packageInfo;
        try {
            // GET_SIGNING_CERTIFICATES is the flag that fills packageInfo.signingInfo, which is
            // read below.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo == null || packageInfo.signingInfo == null) {
                GalleryLog.error(TAG, "getCertificateSha256 get package info failed.");
                return Optional.empty();
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.error(TAG, "getPackageInfo error.");
            return Optional.empty();
        }

        // Only the first current signer is hashed; a package with several signers yields one
        // digest.
        Signature[] signatureArray = packageInfo.signingInfo.getApkContentsSigners();
        if (signatureArray != null && signatureArray.length > 0) {
            return Optional.of(getSignatureByteString(signatureArray[0], SHA256));
        } else {
            GalleryLog.info(TAG, "packageName: " + packageName + " package info is null.");
            return Optional.empty();
        }
    }

    private static String getSignatureByteString(Signature sig, String algorithm) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest dig = MessageDigest.getInstance(algorithm);
            byte[] digestBytes = dig.digest(signature);
            return digestBytesToString(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            GalleryLog.error(TAG, "hash Calculated error.");
        }
        return "error!";
    }

    /**
     * For byte 0x0A, (10 & 0xff) | 0x100 is 0x10A, whose hex text "10a" cut to indices 1..3 gives
     * "0a"; the & 0xff makes negative bytes such as 0xFF come out as "ff".
     */
    private static String digestBytesToString(byte[] digestBytes) {
        StringBuilder digestString = new StringBuilder();
        for (byte b : digestBytes) {
            // two hex digits per byte, kept with a leading zero
            String tempString = Integer.toHexString((b & 0xff) | 0x100).substring(1, 3);
            digestString.append(tempString.toUpperCase());
            digestString.append(":");
        }
        // The trailing colon is dropped, so bytes {0x0A, 0xFF} become "0A:FF"; an empty digest
        // yields error! instead.
        if (digestString.length() > 0) {
            return digestString.substring(0, digestString.length() - 1);
        } else {
            return "error!";
        }
    }
}
