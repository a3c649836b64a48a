/*
 * Static helpers that hash identifiers with SHA-256 through EncryptUtils and shorten the hex
 * result. They also decode a length-prefixed list of UTF-8 strings into SharedData objects. The
 * rest check whether a package is installed, whether text is a JSON object, and a performance-test
 * system property.
 */
package com.huawei.distributed.data.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.utils.log.RSLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * The property is read once when the class loads, so isPerformanceTestOpen never sees later
     * changes.
     */
    private static final boolean ISSWITCHON = SystemPropertiesEx.getBoolean("ddmp_performance_test_switch", false);
    private static final String SHA_256_ALGORITHM = "SHA-256";
    private static final String TAG = "Utils";

    /**
     * Both device_id and path must be present and not blank, otherwise the result is null. The
     * untrimmed values are concatenated and hashed: device "d1" and path "/x" hash "d1/x" into 64
     * hex characters.
     */
    public static String generateHashBySharedData(SharedData data) {
        if (data == null) {
            return null;
        }
        String deviceId = data.getAsString("device_id");
        if (deviceId == null || TextUtils.isEmpty(deviceId.trim())) {
            return null;
        }
        String path = data.getAsString("path");
        if (path == null || TextUtils.isEmpty(path.trim())) {
            return null;
        }
        return EncryptUtils.encryptString(SHA_256_ALGORITHM, deviceId + path);
    }

    public static String encryptPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return EncryptUtils.encryptString(SHA_256_ALGORITHM, packageName);
    }

    /**
     * The buffer holds an int item count, then for each item an int byte length and that many
     * UTF-8 bytes, read from the current position. Zero-length items are skipped, so a count of 2
     * with lengths 0 and 5 yields one element. With isKeysOnly each string is stored as is under
     * "key"; otherwise it is parsed as SharedData JSON.
     */
    public static List<SharedData> transformByteBufferToSharedDataList(boolean isKeysOnly, ByteBuffer reply) throws IOException {
        List<SharedData> shareDataList = new ArrayList<>();
        RSLog.d(TAG, "current position: " + reply.position() + " capacity: " + reply.capacity() + " limit: " + reply.limit());
        int valueNum = reply.getInt();
        RSLog.d(TAG, "current number: " + valueNum);
        for (int i = 0; i < valueNum; i++) {
            int valueLen = reply.getInt();
            if (valueLen != 0) {
                byte[] valueByte = new byte[valueLen];
                reply.get(valueByte, 0, valueByte.length);
                String sharedDataJsonStr = new String(valueByte, StandardCharsets.UTF_8);
                SharedData tempSharedData = new SharedData();
                if (isKeysOnly) {
                    tempSharedData.put("key", sharedDataJsonStr);
                } else {
                    // The object fromJson returns replaces the empty instance.
                    tempSharedData = tempSharedData.fromJson(sharedDataJsonStr);
                }
                shareDataList.add(tempSharedData);
            }
        }
        return shareDataList;
    }

    public static String encryptDeviceId(String deviceId) {
        String hashedEncrypted;
        if (deviceId == null || deviceId.isEmpty() || (hashedEncrypted = EncryptUtils.encryptString(SHA_256_ALGORITHM, deviceId)) == null) {
            return null;
        }
        // Keeps the first 8 of the 64 hex characters.
        return hashedEncrypted.length() >= 8 ? hashedEncrypted.substring(0, 8) : null;
    }

    /**
     * Returns the first 6 characters as given, without hashing; empty ids and ids shorter than 6
     * give null.
     */
    public static String interceptDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        if (deviceId.length() < 6) {
            return null;
        }
        return deviceId.substring(0, 6);
    }

    /**
     * Returns the first 16 hex characters of the hash, or empty for null input, empty input or a
     * failed hash.
     */
    public static Optional<String> encryptGroupId(String groupId) {
        Optional<String> nothing = Optional.empty();
        if (groupId == null || groupId.isEmpty()) {
            return nothing;
        }
        String hashedEncrypted = EncryptUtils.encryptString(SHA_256_ALGORITHM, groupId);
        if (hashedEncrypted != null && hashedEncrypted.length() >= 16) {
            return Optional.of(hashedEncrypted.substring(0, 16));
        }
        return nothing;
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for an unknown package, which is
     * logged and mapped to false.
     */
    public static boolean isPkgInstalled(Context appContext, String pkgName) {
        PackageInfo packageInfo;
        if (appContext == null || TextUtils.isEmpty(pkgName)) {
            RSLog.e(TAG, "isPkgInstalled context = null or pkg is empty.");
            return false;
        }
        PackageManager packageManager = appContext.getPackageManager();
        if (packageManager == null) {
            RSLog.e(TAG, "isPkgInstalled context getPackageManager = null");
            return false;
        }
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            RSLog.e(TAG, pkgName + " is not installed");
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Only JSON object text passes: "[1]" fails because JSONObject needs an object, and null or
     * empty input is rejected before parsing.
     */
    public static boolean isJsonStr(String str) {
        if (TextUtils.isEmpty(str)) {
            RSLog.e(TAG, "str is empty");
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            RSLog.e(TAG, "not json str: " + e.getMessage());
            return false;
        }
    }

    public static boolean isPerformanceTestOpen() {
        return ISSWITCHON;
    }
}
