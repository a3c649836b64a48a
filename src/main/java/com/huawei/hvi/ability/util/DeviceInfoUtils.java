package com.huawei.hvi.ability.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.security.SafeRandom;
import com.huawei.hvi.ability.util.config.AbilityConfig;

/**
 * DeviceInfoUtils
 *
 */
    public final class DeviceInfoUtils {

        /**
         * Device information interface
         */
        public interface IDeviceInfoSkipConfig {
            /**
             * is Skip all DeviceInfos
             *
             * @return is skip or not
             */
            boolean isSkipAllDeviceInfo();

            /**
             * is skip specificDeviceInfo
             *
             * @param key key
             * @return is skip or not
             */
            boolean isSkip(DeviceInfoKey key);

            /**
             * get skip device info value
             *
             * @param key info key
             * @return info value
             */
            String getSkipValue(DeviceInfoKey key);
        }

        private static final String TAG = "DeviceInfoUtils";

        private static final int SHIFT_GB = 30;

        private static final int LOW_MEM_THRESHOLD = 2;

        private static final char DEFAULT_IMEI_HEAD = '0';

        /**
         * Emulator Prefix
         */
        private static final String EMULATOR_PREFIX = "Emulator-";
        private static final String COMPANY_CODE_DROI = "02";
        private static final int CUT_STRING_NUMBER = 2;

    private static final int DEFAULT_LENGTH_IMEI = 15;
    private static final int DEFAULT_LENGTH_EMMC_ID = 32;
    private static final int DEFAULT_LENGTH_GDPR_UUID = 16;
    private static final int OOBE_DEVICE_ACTIVATION_RANDOM_LEN = 3;
    private static final int DEFAULT_LENGTH_MAC = 12;
    private static final int DEFAULT_LENGTH_UUID = 32;

    private static Boolean checkLowMemory;
    private static Boolean checkThirdDevice;

    private static String customMode;

    /**
     * DeviceInfoKey
     */
    public enum DeviceInfoKey {
        /**
         * TAG_IMEI
         */
        IMEI("IMEI"),
        /**
         * TAG_IMSI
         */
        IMSI("IMSI"),
        /**
         * TAG_ANDROID_ID
         */
        ANDROID_ID("AndroidID"),
        /**
         * TAG_MAC
         */
        MAC("MAC"),
        /**
         * TAG_EMMC_ID
         */
        EMMC_ID("eMMCID");

        private String value;

        DeviceInfoKey(String value) {
            this.value = value;
        }

        /**
         * get the value of key
         *
         * @return the value of key
         */
        public String getValue() {
            return value;
        }
    }

    private static IDeviceInfoSkipConfig mDeviceInfoSkipConfig = null;

    /**
     * Initialize the configuration of device information items to be skipped
     *
     * @param config skip configuration
     */
    public static void init(IDeviceInfoSkipConfig config) {
        // Later getImei, getEmmcid and getMac calls consult this config; passing null turns
        // skipping off.
        mDeviceInfoSkipConfig = config;
    }

    /**
     * Initialize custom build mode
     *
     * @param mode custom build mode
     */
    public static void initCustomMode(String mode) {
        Logger.i(TAG, "initCustomMode:mode=" + mode);
        customMode = mode;
    }

    /**
     * Whether all device information is skipped
     *
     * @return is skip all device information
     */
    public static boolean isSkipAllDeviceInfo() {
        // With no config set, nothing is skipped.
        if (mDeviceInfoSkipConfig == null) {
            return false;
        } else {
            return mDeviceInfoSkipConfig.isSkipAllDeviceInfo();
        }
    }

    /**
     * Whether the specified device information is skipped
     *
     * @param key device information type
     * @return skip the specified device information is true, otherwise it is false
     */
    public static boolean isSkipDeviceInfo(DeviceInfoKey key) {
        // With no config set, no key is skipped.
        if (mDeviceInfoSkipConfig == null) {
            return false;
        } else {
            return mDeviceInfoSkipConfig.isSkip(key);
        }
    }

    /**
     * get Udid
     *
     * @return the value of udid
     */
    public static String getUdid() {
        return PhoneInfoUtils.getUdid();
    }

    /**
     * get EnabledState of Tracking
     *
     * @return the value of TrackingState
     */
    public static String getTrackingEnabled() {
        // Tracking state as the string "1" when enabled, otherwise "0".
        return PhoneInfoUtils.isTrackingEnabled() ? "1" : "0";
    }

    /**
     * is Tracking Enabled
     *
     * @return is tracking is enabled
     */
    public static boolean isTrackingEnabled() {
        return PhoneInfoUtils.isTrackingEnabled();
    }

    /**
     * get oaid
     *
     * @return the value of oaid
     */
    public static String getOaid() {
        return PhoneInfoUtils.getOaid();
    }

    /**
     * Get a random string of 32 characters
     *
     * @return random string of 32 characters
     */
    public static String getSelfUuid() {
        return SafeRandom.getRandomString(DEFAULT_LENGTH_UUID);
    }

    /**
     * Get a random string of 16 characters
     *
     * @return UUID
     */
    public static String getUuidByBuild() {
        return SafeRandom.getRandomString(DEFAULT_LENGTH_GDPR_UUID);
    }

    /**
     * get the imei, or a substitute identifier when the real imei is not used
     *
     * @return Logo
     */
    public static String getImei() {
        // The order matters: basic mode never reads a device id, and the skip config applies only
        // on Huawei or Honor devices.
        if (StartupUtils.isBasicMode()) {
            return PhoneInfoUtils.getUUID();
        }

        if (!EmuiUtils.isHuaweiOrHonorDevice()) {
            // When the udid is empty, this falls back to PhoneInfoUtils.getUUID.
            return StringUtils.isNotEmpty(getUdid()) ? getUdid() : PhoneInfoUtils.getUUID();
        }

        if (mDeviceInfoSkipConfig != null && mDeviceInfoSkipConfig.isSkip(DeviceInfoKey.IMEI)) {
            return mDeviceInfoSkipConfig.getSkipValue(DeviceInfoKey.IMEI);
        }
        return getRealImei();
    }

    /**
     * get the emmcid
     *
     * @return Logo
     */
    public static String getEmmcid() {
        if (mDeviceInfoSkipConfig != null && mDeviceInfoSkipConfig.isSkip(DeviceInfoKey.EMMC_ID)) {
            return mDeviceInfoSkipConfig.getSkipValue(DeviceInfoKey.EMMC_ID);
        }
        return getRealEmmcid();
    }

    /**
     * get the mac value
     *
     * @return hard device unique identifier
     */
    public static String getMac() {
        if (mDeviceInfoSkipConfig != null && mDeviceInfoSkipConfig.isSkip(DeviceInfoKey.MAC)) {
            return mDeviceInfoSkipConfig.getSkipValue(DeviceInfoKey.MAC);
        }
        // Without a skip config for MAC this is always empty; no real MAC is read.
        return "";
    }

    /**
     * Get a random string of 8 characters beginning with 0
     *
     * @return 8-character random string
     */
    public static String getSelfGenImei() {
        // 15 - 8 = 7 random characters after the leading '0', so the result is 8 characters long.
        return DEFAULT_IMEI_HEAD + SafeRandom.getRandomString(DEFAULT_LENGTH_IMEI - 8);
    }

    /**
     * Generate a random mac value
     *
     * @return 12 hex digits separated by colons
     */
    public static String getSelfGenMac() {
        final Character[] chars = new Character[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        final StringBuilder macBuilder = new StringBuilder();
        // Index 1, 3, 5, 7 and 9 are followed by a colon and index 11 is not. That gives 12 hex
        // digits and 5 colons, 17 characters, such as "3f:a0:1c:7e:05:d9".
        for (int i = 0; i < DEFAULT_LENGTH_MAC; ++i) {
            // Secure random numbers
            int index = SafeRandom.nextInt(chars.length);
            Character charAt = ArrayUtils.getArrayElement(chars, index);
            // If no element comes back for the index, '0' is used so the output keeps its length.
            if (charAt == null) {
                charAt = '0';
            }
            macBuilder.append(charAt.charValue());

            // Ignore last character
            if (1 == i % 2 && (DEFAULT_LENGTH_MAC - 1) != i) {
                macBuilder.append(':');
            }
        }
        return macBuilder.toString();
    }

    /**
     * Get EMMCID string of 16-bit random length
     *
     * @return EMMCID string of 16 digits
     */
    public static String getSelfGenEmmcid() {
        // 32 / 2 = 16 characters.
        return SafeRandom.getRandomString(DEFAULT_LENGTH_EMMC_ID / CUT_STRING_NUMBER);
    }

    /**
     * get the real imei of device
     *
     * @return the real imei of device
     */
    private static String getRealImei() {
        return PhoneInfoUtils.getImei(AppContext.getContext());
    }

    /**
     * get the real emmcid of device
     *
     * @return the real emmcid of device
     */
    private static String getRealEmmcid() {
        return DeviceVerifyUtils.getEmmcId();
    }

    /**
     * Get the random number string of 3 bits
     *
     * @return the random string
     */
    public static String getOOBEDeviceActivationRandomStr() {
        return SafeRandom.getRandomString(OOBE_DEVICE_ACTIVATION_RANDOM_LEN);
    }

    /**
     * Gets whether the current device is a Honor Brand device
     *
     * @return is honorDevice or not
     */
    public static boolean isHonorDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * Gets whether the current device is a Huawei Brand device
     *
     * @return Is huaweiDevice
     */
    public static boolean isHuaweiDevice() {
        // A HUAWEI manufacturer counts only with a nonzero EMUI SDK level or EMUI 3.x. F-project
        // devices count whatever the manufacturer.
        return (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && (EmuiUtils.VERSION.EMUI_SDK_INT != 0 || EmuiUtils.isEMUI3x())) ||
                isFProjectDevice();
    }

    /**
     * Is this device an F-project device
     *
     * @return Whether the device is an F-project device
     */
    public static boolean isFProjectDevice() {
        return SystemPropertiesInvoke.getBoolean("hw_sc.product.useBrandCust", false);
    }

    /**
     * 是否是Droi手机
     *
     * @return 是否是Droi手机
     */
    public static boolean isDroiDevice() {
        String extChannel = getExtChannel();
        String droi = extChannel;
        // Only the first two characters of the channel are compared with "02". Values of length 2
        // or less, and null, are compared as they are, so "02x" matches but "2" does not.
        if (droi != null && droi.length() > CUT_STRING_NUMBER) {
            droi = StringUtils.cutString(extChannel, 0, CUT_STRING_NUMBER);
        }
        return StringUtils.isEqual(droi, COMPANY_CODE_DROI);
    }

    /**
     * get The device is third party generation
     * <p>
     * 1) the china version isn't Huawei, Honor, F brand
     * 2) the oversea version isn't Huawei, Honor, F brand, droi phone
     *
     * @return is 3rd or not
     */
    public static boolean isThirdDevice() {
        if (checkThirdDevice == null) {
            return checkIsThirdDevice();
        } else {
            return checkThirdDevice;
        }
    }

    /**
     * This always assigns checkThirdDevice, so later isThirdDevice calls reuse the answer for the
     * life of the process.
     */
    private static boolean checkIsThirdDevice() {
        String versionFlavor = AbilityConfig.getInstance().getVersionFlavor();
        Logger.d(TAG, "versionFlavor is : " + versionFlavor);
        boolean isChinaFlavor = StringUtils.isEqual("version_flavor_china", versionFlavor);
        if (isChinaFlavor) {
            // Only the manufacturer name is checked here, not the EMUI version that isHuaweiDevice
            // also requires. China builds do not exempt Droi devices.
            checkThirdDevice = !((Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) || (isHonorDevice()) || (isFProjectDevice()));
        } else {
            // Outside China, a Droi channel also counts as not third-party.
            checkThirdDevice = !((Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) || (isHonorDevice())
                    || (isFProjectDevice()) || (isDroiDevice()));
        }
        Logger.i(TAG, "is third device: " + checkThirdDevice);
        return checkThirdDevice;
    }

    /**
     * get channel info
     *
     * @return ext channel
     */
    public static String getExtChannel() {
        String extChannel = SystemPropertiesInvoke.getString("ro.build.2b2c.partner.ext_channel", "");
        Logger.d(TAG, "getExtChannel: " + extChannel);
        return extChannel;
    }

    /**
     * Whether it is an emulator
     *
     * @return whether the emulator is an emulator
     */
    public static boolean isEmulator() {
        return SystemPropertiesInvoke.getBoolean("ro.kernel.evox", false);
    }

    /**
     * Get the current build model, get the model of the emulator with the emulator prefix when it is an emulator
     *
     * @return Build mode
     */
    public static String getBuildMode() {
        // On an emulator the model gets a prefix, e.g. "Emulator-" + model.
        return isEmulator() ? EMULATOR_PREFIX + getMode() : getMode();
    }

    private static String getMode() {
        String mode;
        // A non-empty mode from initCustomMode takes priority over Build.MODEL; null or empty
        // falls back to Build.MODEL.
        if (StringUtils.isNotEmpty(customMode)) {
            mode = customMode;
            Logger.d(TAG, "getMode:customMode=" + customMode);
        } else {
            mode = Build.MODEL;
            Logger.d(TAG, "getMode:Build.MODEL=" + Build.MODEL);
        }
        return mode;
    }

    /**
     * 非华为低内存设备（内存小于等于2G,且不是华为或荣耀设备）
     *
     * @return is low memory device or not
     */
    public static boolean isLowMemoryNonHuaWeiDevice() {
        // True only for devices with under 3 GiB total memory that pass neither the Huawei nor the
        // Honor check.
        return isLowMemoryDevice() && !isHuaweiDevice() && !isHonorDevice();
    }

    /**
     * Is it a low-memory device? The total memory of low-memory devices is less than or equal to 2GB
     *
     * @return yes then true else false
     */
    public static boolean isLowMemoryDevice() {
        // A null value means "not yet measured"; after the first successful check the cached value
        // is returned.
        if (checkLowMemory == null) {
            return checkLowMemoryDevice();
        } else {
            return checkLowMemory;
        }
    }

    /**
     * The result is cached only once memory info has been read. When the service is missing, false
     * is returned and the check runs again on the next call.
     */
    private static boolean checkLowMemoryDevice() {
        ActivityManager am = SystemUtils.getSysService(Context.ACTIVITY_SERVICE, ActivityManager.class);
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mem);
        // Shifting by 30 keeps only whole GiB and drops the rest, so anything under 3 GiB counts
        // as low memory; for example 3,000,000,000 bytes >>> 30 = 2, which is <= 2.
        checkLowMemory = (mem.totalMem >>> SHIFT_GB) <= LOW_MEM_THRESHOLD ? true : false;
        return checkLowMemory;
    }
}
