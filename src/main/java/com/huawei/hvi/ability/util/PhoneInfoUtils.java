/*
 * Builds device and trace identifiers through static methods that share cached static fields. An
 * X-Trace id is the cached UUID, followed by the app id digit, followed by a five-digit serial
 * number stored through AbilityConfig. syncXTraceId writes a received id back into that same UUID
 * cache and serial store. getImei chooses between the UUID, the UDID and the telephony device id,
 * depending on basic mode and the device brand. The UDID is read by reflection and cached; OAID
 * and the tracking flag are persisted through a second AbilityConfig; the remaining methods read
 * build or system properties.
 */
package com.huawei.hvi.ability.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hvi.ability.component.encrypt.SHA256Encrypter;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.framework.request.api.config.AbilityConfig;

import java.lang.reflect.Method;

public final class PhoneInfoUtils {
    private static final String TAG = "PhoneInfoUtils";

    /**
     * Length accepted by syncXTraceId: a 32-character UUID plus one app id digit plus the
     * five-digit serial.
     */
    private static final int X_TRACE_CHAR_CNT = 38;
    private static final int UUID_CHAR_CNT = 32;

    // 定义appId的最大值为9
    private static final int MAX_APP_ID = 9;

    // 定义流水号的最大值为99999
    private static final int MAX_SERIAL_NUMBER = 99999;

    private static final int SERIAL_CHAR_CNT = 5;

    private static int mAppId = 0;


    /**
     * Starts equal to DEFAULT_IMEI, so getImei queries the device until it gets a different value.
     */
    private static String mImei = "000000000000000";

    private static String mUdid = null;

    private static String mOaid = null;

    private static String mUuid = null;

    private static final String VENDOR = "ro.hw.vendor";

    private static final String COUNTRY = "ro.hw.country";

    private static final String UNDERLINE = "_";

    public static final String DEFAULT_IMEI = "000000000000000";

    public static final String TRACKING_OPEN = "1";

    public static final String TRACKING_CLOSE = "0";

    /**
     * True when the fold display property holds any non-empty value.
     */
    public static final boolean IS_FOLDED_SCREEN = StringUtils.isNotEmpty(SystemPropertiesInvoke
            .getString("ro.config.hw_fold_disp", ""));
    public static final boolean IS_PAD = SystemPropertiesInvoke.getBoolean("ro.config.hwvplayer_land_enable",
            false);

    public static final String DEVICE_TYPE_VALUE_IMEI = "0";

    public static final String DEVICE_TYPE_VALUE_UDID = "9";

    private PhoneInfoUtils() {
    }

    /**
     * Name: getXTraceId.
     * <p>
     * Description: 获取XTraceId。
     *
     * @return XTraceId
     */
    public static synchronized String getXTraceId() {
        // The read, increment and write of the serial are all inside this class-level lock, as are
        // syncXTraceId and setAppId, so two callers of these methods never get the same number.
        int number = AbilityConfig.getInstance().getSerialNumberWithSp();

        // 判断number的取值范围
        if ((number == Integer.MIN_VALUE) || (number >= MAX_SERIAL_NUMBER)) {
            number = 0;
        } else {
            number = number + 1;
        }

        AbilityConfig.getInstance().putSerialNumberWithSp(number);

        // With app id 3 and number 42 the suffix is "300042"; a 32-character UUID then gives 38
        // characters.
        return getUUID() + StringUtils.formatByUSLocale("%d%05d", mAppId, number);
    }

    /**
     * Name: syncXTraceId.
     * <p>
     * Description: 用传入的XTraceId同步UUID和流水号。
     */
    public static synchronized void syncXTraceId(String xTraceId) {
        Logger.i(TAG, "syncXTraceId:xTraceId=" + xTraceId);
        if (StringUtils.isEmpty(xTraceId) || (xTraceId.length() != X_TRACE_CHAR_CNT)) {
            Logger.e(TAG, "syncXTraceId:Invalid xTraceId.");
            return;
        }

        // 保存UUID
        String uuid = xTraceId.substring(0, UUID_CHAR_CNT);
        Logger.i(TAG, "syncXTraceId:uuid=" + uuid);
        AbilityConfig.getInstance().putUuidWithSp(uuid);
        mUuid = uuid;

        // 保存流水号
        String xTraceIdTrim = xTraceId.substring(xTraceId.length() - SERIAL_CHAR_CNT);
        // A suffix that does not parse is stored as 0, so the next getXTraceId continues from 1.
        int number = MathUtils.parseInt(xTraceIdTrim, 0);
        Logger.i(TAG, "syncXTraceId:number=" + number);
        AbilityConfig.getInstance().putSerialNumberWithSp(number);
    }

    /**
     * Name: setAppId.
     * <p>
     * Description: 设置AppId。
     *
     * @param appId int
     */
    public static synchronized void setAppId(int appId) {
        Logger.i(TAG, "setAppId:appId=" + appId + ";mAppId=" + mAppId);
        // Only the upper bound is checked, which keeps the id to one digit for appId values from 0
        // to 9.
        if (appId > MAX_APP_ID) {
            Logger.e(TAG, "setAppId:Invalid appId.");
            return;
        }

        mAppId = appId;
    }

    /**
     * 获取标识设备的Imei号
     *
     * @param context 上下文
     * @return 设备唯一标识
     */
    public static String getImei(Context context) {
        if (StartupUtils.isBasicMode()) {
            return getUUID();
        }
        // 其他设备，优先取UDID，没取到，从配置文件取
        if (!EmuiUtils.isHuaweiOrHonorDevice()) {
           // getUdid caches after its first system read, so the repeated call does not query
           // again.
           return StringUtils.isNotEmpty(getUdid()) ? getUdid() : getUUID();
        }
        if (context == null) {
            return DEFAULT_IMEI;
        }
        // Only a real device id is cached; while mImei is still the default, every call asks the
        // telephony service again.
        if (!DEFAULT_IMEI.equals(mImei)) {
            return mImei;
        }

        // 先检查权限
        if (!PermissionUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
            mImei = DEFAULT_IMEI;
        } else if (context.getSystemService(Context.TELEPHONY_SERVICE) instanceof TelephonyManager) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A SecurityException leaves mImei at the default, and a null or empty result is
                // reset by the check below.
                mImei = tm.getDeviceId();
            } catch (SecurityException e) {
                Logger.e(TAG, "getDeviceId exception", e);
            }
        } else {
            return DEFAULT_IMEI;
        }

        if (TextUtils.isEmpty(mImei)) {
            mImei = DEFAULT_IMEI;
        }
        return mImei;
    }

    /**
     * Name: getUdid.
     * <p>
     * Description: 获取Udid。
     *
     * @return Udid
     */
    public static String getUdid() {
        // The flag is set inside getUdidFromSystem, so a failed or null read is not retried,
        // except in basic mode, where the flag is never set.
        if (!isUdidInit) {
            mUdid = getUdidFromSystem();
        }
        return mUdid;
    }

    /**
     * Name: getUUID.
     * <p>
     * Description: 获取UUID。
     *
     * @return UUID
     */
    public static String getUUID() {
        // Lookup order is memory, then preferences, then a new UUID from DeviceInfoUtils that is
        // saved for later launches.
        if (StringUtils.isEmpty(mUuid)) {
            mUuid = getUUIDFromSp();

            // 产生新的UUID,并保存在sp里面
            if (StringUtils.isEmpty(mUuid)) {
                Logger.i(TAG, "getUUID by build!");
                mUuid = DeviceInfoUtils.getUuidByBuild();
                AbilityConfig.getInstance().putUuidWithSp(mUuid);
            }
        }

        return mUuid;
    }

    /**
     * Name: getUUIDFromSp.
     * <p>
     * Description: 从Sp中获取UUID。
     *
     * @return UUID
     */
    private static String getUUIDFromSp() {
        Logger.i(TAG, "getUUIDFromSp");
        return AbilityConfig.getInstance().getUuidWithSp();
    }

    /**
     * 初始化Udid
     */
    @Deprecated
    public static void initUdid() {
        Logger.i(TAG, "initUdid");
        mUdid = getUdidFromSystem();
    }

    /**
     * Becomes true on the first system read outside basic mode, whatever that read returns.
     */
    private static boolean isUdidInit;

    /**
     * 从系统获取UDID.
     */
    private static String getUdidFromSystem() {
        if (StartupUtils.isBasicMode()) {
            Logger.e(TAG, "basic mode,get udid return null");
            return null;
        }
        // 先标记为初始化
        isUdidInit = true;
        String udid = null;
        Logger.i(TAG, "getUdidFromSystem");

        // CHECKSTYLE:OFF
        Class<?> buildExClass = ReflectionUtils.getClass("com.huawei.android.os.BuildEx");
        Method getUDIDMethod = ReflectionUtils.getMethod(buildExClass, "getUDID");
        // CHECKSTYLE:ON
        try {
            if (null != getUDIDMethod) {
                // Returns null when the method is missing or invoke returns null, and "" when it
                // returns "" or throws; a non-empty value that is not a String also leaves null.
                Object objUdid = getUDIDMethod.invoke(null);
                if (objUdid != null) {
                    // invoke方法第一个入参，反射对象为static时，填null.
                    if (!objUdid.equals("")) {
                        if (objUdid instanceof String) {
                            udid = (String) objUdid;
                            Logger.i(TAG, "get udid from system success !");
                        }
                    } else {
                        udid = "";
                        Logger.e(TAG, "this method has exception inner !");
                    }
                } else {
                    Logger.i(TAG, "get udid return null! please check this phone be in whiteList of the device!");
                }
            } else {
                Logger.i(TAG, "current system version may be too low and can not get udid!");
            }
        } catch (RuntimeException e) {
            udid = "";
            Logger.e(TAG, "get udid from system has RuntimeException!", e);
        } catch (Exception e) {
            udid = "";
            Logger.e(TAG, "get udid from system has exception!", e);
        }
        return udid;
    }

    public static void setOaid(String oaid) {
        mOaid = oaid;
        // Kept in memory and persisted through the util.config AbilityConfig, a different class
        // from the framework AbilityConfig used for the UUID and serial.
        com.huawei.hvi.ability.util.config.AbilityConfig.getInstance().putOaidWithSp(mOaid);
    }

    public static void setIsTrackLimited(boolean isTrackLimited) {
        com.huawei.hvi.ability.util.config.AbilityConfig.getInstance().putTrackLimitedWithSp(isTrackLimited);
    }

    /**
     * 获取OAID
     * @return oaid
     */
    public static String getOaid() {
        // A null or empty cache is refilled from preferences on each call until a value is found.
        if (StringUtils.isEmpty(mOaid)) {
            Logger.i(TAG, "mOaid is empty, get Oaid from SP");
            mOaid = getOaidFromSP();
        }
        return mOaid;
    }

    public static boolean isTrackingEnabled() {
        // The stored flag records limited tracking, so the result is its inverse.
        return !com.huawei.hvi.ability.util.config.AbilityConfig.getInstance().isTrackLimitedWithSp();
    }

    /**
     * 从SP中获取OAID
     * @return oaid
     */
    private static String getOaidFromSP() {
        return com.huawei.hvi.ability.util.config.AbilityConfig.getInstance().getOaidWithSp();
    }

    /**
     * 获取SN号
     *
     * @return sn号
     */
    public static String getSnFromSystem() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String sn = null;

        // API 26 and later need READ_PHONE_STATE and Build.getSerial; older versions read the
        // Build.SERIAL field directly.
        if (sdkVersion >= 26) {
            // 先检查权限
            if (!PermissionUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
                Logger.e(TAG, "has no READ_PHONE_STATE permission, get sn return null");
                return null;
            }
            try {
                sn = Build.getSerial();
            } catch (SecurityException e) {
                Logger.e(TAG, "getSerial exception", e);
            }
        } else {
            sn = Build.SERIAL;
        }

        // The platform placeholder for an unknown serial is reported as null, like a failed read.
        if (StringUtils.isEqual(Build.UNKNOWN, sn)) {
            sn = null;
        }

        return sn;
    }

    /**
     * Name: getVendorCountry.
     * <p>
     * Description: 获取Vendor_Country的值。
     *
     * @return Vendor_Country的值
     */
    public static String getVendorCountry() {
        String vendor = SystemPropertiesInvoke.getString(VENDOR, "");
        String country = SystemPropertiesInvoke.getString(COUNTRY, "");

        // Null only when both properties are empty; vendor "hw" with an empty country gives "hw_".
        if (StringUtils.isEmpty(vendor) && StringUtils.isEmpty(country)) {
            return null;
        } else {
            return vendor + UNDERLINE + country;
        }
    }

    /**
     * 获取加密后的跳过imei校验的值
     *
     * @return 加密后的跳过imei校验的值
     */
    public static String getSkipImeiValue() {
        // Returns the SHA-256 hash of the stored skip value, never the raw value.
        return SHA256Encrypter.getInstance().encrypt(
                com.huawei.hvi.ability.util.config.AbilityConfig.getInstance().getSkipImeiValueWithSp());
    }
}
