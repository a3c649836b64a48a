/*
 * Reads the device's eMMC id and produces signed digests through a platform attestation manager
 * that is reached only by reflection. getEmmcId and getAttestationSignature first look up integer
 * constants on that manager by field name through getResFromAttestationManager, then invoke its
 * methods reflectively. A failed lookup gives -1, and the public methods then return null. getSalt
 * builds a timestamp-plus-random string, and getDigt signs it, so callers obtain a Salt first and
 * pass it to getDigt.
 */
package com.huawei.hvi.ability.util;

import android.util.Base64;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.security.SafeRandom;
import com.huawei.secure.android.common.util.SafeBase64;

import java.text.NumberFormat;

/**
 * Device verification tool class
 *
 */
public final class DeviceVerifyUtils {
    private static final String TAG = "<DeviceVerifyUtils>";

    private static final String ATTESTATION_MANAGER_NAME = "com.huawei.attestation.HwAttestationManager";

    /**
     * Gets the error value of the resource return
     */
    private static final int ERROR_RES = -1;

    private DeviceVerifyUtils() {
    }

    /**
     * Salt
     *
     */
    public static final class Salt {

        /**
         * The private constructor means only getSalt creates instances, so getDigt receives either
         * null or a string built by getSaltString.
         */
        private String saltString;

        private Salt(String salt) {
            saltString = salt;
        }

        private static Salt getSalt() {
            return new Salt(DeviceVerifyUtils.getSaltString());
        }

        /**
         * Return the salt string in the format "yyyyMMddHHmmssSSSnnnn" (4 random digits)
         *
         * @return yyyyMMddHHmmssSSSnnnn
         */
        @Override
        public String toString() {
            return saltString;
        }
    }

    /**
     * 获取emmcid
     *
     * @return eMMC id, null on failure
     */
    public static String getEmmcId() {
        // The id type is read from the manager's own constant rather than fixed here; -1 means the
        // class or field could not be read.
        int keyIndex = getResFromAttestationManager("DEVICE_ID_TYPE_EMMC");
        if (ERROR_RES == keyIndex) {
            Logger.e(TAG, "Failed to get DEVICE_ID_TYPE_EMMC");
            return null;
        }
        Object result = ReflectionUtils.invoke(ATTESTATION_MANAGER_NAME, "getDeviceID",
                new Class[]{int.class}, keyIndex);
        // The reflective result is untyped, so anything other than a non-empty byte array,
        // including null, ends in null.
        if (result instanceof byte[]) {
            byte[] input = (byte[]) result;
            if (!ArrayUtils.isEmpty(input)) {
                return CharsetUtils.bytesAsString(input);
            }
        }
        return null;
    }

    /**
     * 获取 Salt
     *
     * @return Salt
     */
    public static Salt getSalt() {
        return Salt.getSalt();
    }

    private static String getSaltString() {
        String now = TimeUtils.getCurrentTimeByUS("yyyyMMddHHmmssSSS");
        NumberFormat instance = NumberFormat.getNumberInstance();
        // Padding to four digits makes a random value of 7 format as "0007", and turning grouping
        // off keeps values such as 1234 from gaining a separator.
        instance.setMinimumIntegerDigits(4);
        instance.setGroupingUsed(false);
        return now + instance.format(SafeRandom.getRandom(10000));
    }

    /**
     * Attestation key usage scenario
     *
     * @param salt salt
     * @return sign
     * @throws IllegalArgumentException illegal Argument Exception
     */
    public static String getDigt(Salt salt) throws IllegalArgumentException {
        if (salt == null) {
            throw new IllegalArgumentException("salt can not be null");
        }
        byte[] dtBytes = getAttestationSignature("TDID", salt.toString());
        // The signature is Base64-encoded URL-safe and without line breaks; an empty array means
        // some step failed, and null is returned.
        if (!ArrayUtils.isEmpty(dtBytes)) {
            return SafeBase64.encodeToString(dtBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }
        return null;
    }

    private static byte[] getAttestationSignature(String method, String content) {
        // An empty array, not null, is the failure value here, so getDigt tests for emptiness.
        byte[] hwcloudAttestationSignature = new byte[0];
        int keyIndex = getResFromAttestationManager("KEY_INDEX_HWCLOUD");
        if (ERROR_RES == keyIndex) {
            Logger.e(TAG, "Failed to get KEY_INDEX_HWCLOUD");
            return hwcloudAttestationSignature;
        }
        int deviceIdType = getResFromAttestationManager("DEVICE_ID_TYPE_EMMC");
        if (ERROR_RES == deviceIdType) {
            Logger.e(TAG, "Failed to get DEVICE_ID_TYPE_EMMC");
            return hwcloudAttestationSignature;
        }
        // The arguments are the signing key index, the device-id type, the method tag (getDigt
        // passes "TDID") and the bytes of the salt string.
        Object result = ReflectionUtils.invoke(ATTESTATION_MANAGER_NAME, "getAttestationSignature",
                new Class[]{int.class, int.class, String.class, byte[].class},
                keyIndex, deviceIdType, method, CharsetUtils.stringAsBytes(content));

        Logger.i(TAG, result == null ? "can't get invoked obj" : "can get invoked obj");
        if (result instanceof byte[]) {
            byte[] input = (byte[]) result;
            if (!ArrayUtils.isEmpty(input)) {
                return input;
            }
        }
        return hwcloudAttestationSignature;
    }

    private static int getResFromAttestationManager(String type) {
        Class<?> attestationClass = ReflectionUtils.getClass(ATTESTATION_MANAGER_NAME);
        if (attestationClass == null) {
            return ERROR_RES;
        }

        try {
            // Fields are read from a fresh instance, which needs an accessible no-argument
            // constructor; a missing field yields null and so -1.
            Object attestation = attestationClass.newInstance();
            Integer invokeRes = ReflectionUtils.getFieldValue(attestationClass, type, attestation, Integer.class);
            return (invokeRes == null) ? ERROR_RES : invokeRes;
        } catch (InstantiationException e) {
            Logger.e(TAG, "the default constructor is not visible", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "the instance cannot be created", e);
        }
        return ERROR_RES;
    }
}
