/*
 * Collects device, app, network and display facts through static methods that catch failures, log
 * them and return a fallback such as "", "-1", 0, false or null. Hidden system properties are read
 * by reflection: getMethod2 resolves a method and invokeMethod calls it, and getSystemProperty,
 * getDeviceModel and hasNotch build on that pair. Trace identifiers join a UUID kept in shared
 * preferences with a six-digit serial counter held in static state for the life of the process.
 * DNS lookup uses Wi-Fi DHCP data when Wi-Fi is enabled and otherwise reads the DNS servers of the
 * networks whose type matches the active network's type.
 */
package com.huawei.wisevideo.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.BuildUtils;
import com.huawei.wisevideo.util.log.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public final class SystemInfoUtil {
    /**
     * Set by the first getTraceId call and reused by all later calls in the process; the serial
     * number below starts at a random value in 0..999999 and is advanced by each getTraceId call.
     */
    private static String traceId;
    /*
     * 流水号初始化
     */
    private static int serialNumber = randomInt(0, 1000000);
    /**
     * Read once when the class loads, so later changes in the number of available processors are
     * not reflected.
     */
    private static final int cpuCount = Runtime.getRuntime()
            .availableProcessors();

    /**
     * Example: 8 processors give 16, which getThreadCount returns unchanged.
     */
    private static final int maxThreadCount = cpuCount * 2;

    /**
     * Calls the hidden SystemProperties.get(String, String) by reflection and returns defaultValue
     * when the class or method cannot be found, when the call throws, or when the result is not a
     * String.
     */
    private static String getSystemProperty(String property,
                                            String defaultValue) {
        Method systemGet = getMethod2("android.os.SystemProperties", "get",
                String.class, String.class);
        Object value = invokeMethod(systemGet, null, property, defaultValue);

        return value instanceof String ? (String) value : defaultValue;
    }

    public static String getAppPackageName(Context context) {
        if (context == null) {
            return "";
        }

        // Returns the package name as the package manager reports it; any failure, including an
        // unknown package or a manager call that throws, is logged and yields an empty string.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    16384);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Utils", "getAppName NameNotFoundException:" + e.getMessage());
        } catch (Exception e) {
            Logger.e("Utils", "getAppName e:" + e.getMessage());
        }

        return "";
    }

    public static String getCurrentTime() {
        // Builds a new formatter on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads; the pattern uses a 24-hour clock in the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        sdf.format(now);
        return sdf.format(now);
    }

    public static String getEmuiVersion() {
        // Returns the first non-empty value of two build-version properties; the second is read
        // only when the first is empty, and "" comes back when neither is set or reflection fails.
        String emuiVer = getSystemProperty("ro.build.version.emui", "");
        if (TextUtils.isEmpty(emuiVer)) {
            emuiVer = getSystemProperty("ro.build.version.magic", "");
        }

        return emuiVer;
    }

    /**
     * DNS of the Wi-Fi DHCP info, or the DNS servers of the active network when Wi-Fi is off
     *
     * @param context context
     * @return dns server address(es)
     */
    public static String getDnsServer(Context context) {
        if (context == null) {
            return "";
        }

        // A DhcpInfo comes back only when Wi-Fi is enabled, and then only its first DNS entry
        // (dns1) is reported, while the fallback can list several servers.
        DhcpInfo info = getWifiDhcpInfo(context);
        return info == null ? getDnsServersFromConnectivity(context) : intToIp(info.dns1);
    }

    public static String getDeviceModel() {
        // Uses the same reflective read as getSystemProperty, but an empty or missing model is
        // replaced by the fixed "T_MobilePhone", so the result is never empty.
        Method systemGet = getMethod2("android.os.SystemProperties", "get",
                String.class, String.class);
        Object value = invokeMethod(systemGet, null, "ro.product.model", "");

        String devModel = value instanceof String ? (String) value : "";

        if (TextUtils.isEmpty(devModel)) {
            return "T_MobilePhone";
        }

        return devModel;
    }

    public static String getCurProcessName(Context context) {
        try {
            // Finds the running-process entry whose pid equals this process's pid; the result is
            // "" when the service or list is missing, when no entry matches, or when a call
            // throws, for example with a null context.
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                if (processes == null) {
                    Logger.d("Utils", "runningAppProcesses is null");
                    return "";
                }
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("Utils", "getCurProcessName e:" + e.getMessage());
        }
        return "";
    }

    public static String getDateStamp() {
        // Gives eight digits, year first, so day 5 of month 3 yields a string ending in 0305.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        sdf.format(now);
        return sdf.format(now);
    }

    /**
     * Returns the persisted 32-character UUID followed by a zero-padded six-digit serial, so
     * within one process the results differ only in their last six digits.
     */
    public static String getTraceId(Context context) {
        try {
            if (traceId == null) {
                traceId = getUuid(context);
            }

            // The serial advances before it is formatted and wraps from 999999 to 0, which keeps
            // it at six digits. A counter at 41 yields the suffix 000042, and one at 999999 yields
            // 000000.
            if (serialNumber >= 999999) {
                serialNumber = 0;
            } else {
                serialNumber++;
            }
            Logger.d("Utils", "TRACE_ID:" + traceId + " SERIAL_NUMBER:" + serialNumber);

            return traceId + formatString(Locale.US, "%06d", serialNumber);
        } catch (Exception e) {
            Logger.e("Utils", "getTraceId e:" + e.getMessage());
        }

        // Reached only when a call inside the try throws, so callers must handle a null result.
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means the
        // resource does not exist, and the method then returns 0 pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    /**
     * Returns true only when the OS version check passes and one of two notch-size system
     * properties holds a non-empty string; the second property is read only when the first read
     * returns null.
     */
    public static boolean hasNotch() {
        try {
            // 先判断系统版本，不满足则直接认为无刘海屏
            if (BuildUtils.isOVersion()) {
                Method method = getMethod2("android.os.SystemProperties", "get", String.class, String.class);
                Object notchObject = invokeMethod(method, null, "ro.config.hw_notch_size", null);
                if (notchObject == null) {
                    notchObject = invokeMethod(method, null, "msc.config.notch_size", null);
                }

                if (notchObject instanceof String && !StringUtils2.isEmpty((String) notchObject)) {
                    return true;
                }
            }
        } catch (Error e) {
            Logger.e("Utils", "hasNotchInScreen is not found");
        }
        return false;
    }

    public static String getUuid(Context context) {
        try {
            // Reads the id stored under wiseplayer_uuid in the private dmpbase preferences. On
            // first use it creates a random UUID, removes its dashes to leave 32 hex characters,
            // and saves it.
            SharedPreferences sp = context.getSharedPreferences("dmpbase",
                    Context.MODE_PRIVATE);
            String myUuid = sp.getString("wiseplayer_uuid", null);
            if (myUuid == null) {
                myUuid = UUID.randomUUID().toString();
                myUuid = myUuid.replace("-", "");
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("wiseplayer_uuid", myUuid);
                // commit writes synchronously, so the new id is stored before it is returned and
                // later calls read back the same value.
                editor.commit();
            }
            Logger.d("Utils", "UUID:" + myUuid);
            return myUuid;
        } catch (Exception e) {
            Logger.e("Utils", "getUUID fail e:" + e.getMessage());
        }
        return null;
    }

    public static boolean isPortrait(Context context) {
        // A null context and any orientation other than portrait, including undefined, give false.
        if (context == null) {
            return false;
        }

        Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向

        if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects the DNS servers of every network whose type equals the active network's type and
     * joins their host addresses with "|", so servers a and b give "a|b". The result is "" below
     * Lollipop or when there is no active network; if an exception stops the scan, whatever was
     * collected so far is returned.
     */
    private static String getDnsServersFromConnectivity(Context context) {
        String serversFromConnMng = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
                ConnectivityManager conm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conm != null) {
                    NetworkInfo activeInfo = conm.getActiveNetworkInfo();
                    if (activeInfo != null) {
                        Network[] networks = conm.getAllNetworks();
                        for (Network network : networks) {
                            NetworkInfo info = conm.getNetworkInfo(network);
                            // Several networks can share the active type, so their DNS lists are
                            // joined one after another in the order getAllNetworks returns them.
                            if ((info != null) && (info.getType() == activeInfo.getType())) {
                                List<InetAddress> dnses = conm.getLinkProperties(network).getDnsServers();
                                for (InetAddress dns : dnses) {
                                    if (!StringUtils2.isEmpty(serversFromConnMng)) {
                                        serversFromConnMng = serversFromConnMng + "|" + dns.getHostAddress();
                                    } else {
                                        serversFromConnMng = dns.getHostAddress();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Utils", "readDnsServersFromConnectionManager e:" + e.getMessage());
        }
        return serversFromConnMng;
    }

    public static final boolean isRtlLanguage() {
        // Compares the default locale's language code with five fixed codes; any other code gives
        // false.
        String language = java.util.Locale.getDefault().getLanguage();
        if ("ar".equals(language) || "fa".equals(language)
                || "iw".equals(language) || "ur".equals(language) || "ug"
                .equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHuawei() {
        // Compares the device manufacturer string case-insensitively; isHonor does the same with a
        // second name, and isVendorDevice accepts either one.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * generateUuid
     *
     * @return String
     */
    public static String generateUuid() {
        // Removes the four dashes from the 36-character UUID text, leaving 32 hex characters.
        // Unlike getUuid, the value is neither stored nor reused.
        String uuid = UUID.randomUUID().toString();

        if (!TextUtils.isEmpty(uuid)) {
            uuid = uuid.replaceAll("-", "");
        } else {
            return "";
        }

        return uuid;
    }

    /**
     * Resolves a public method by class name and parameter types. It logs and returns null when a
     * name is empty or the lookup fails, and invokeMethod then returns null without calling
     * anything.
     */
    private static Method getMethod2(String className, String methodname, Class...args) {
        Method method = null;
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodname)) {
            Logger.w("Utils", "getMethod param className or methodname can not be null!");
            return null;
        } else {
            try {
                Class objClass = Class.forName(className);
                method = objClass.getMethod(methodname, args);
            } catch (ClassNotFoundException e) {
                Logger.e("Utils", "getMethod:", e);
            } catch (NoSuchMethodException e) {
                Logger.e("Utils", "getMethod:", e);
            } catch (Exception e) {
                Logger.e("Utils", "getMethod:", e);
            }
            return method;
        }
    }

    private static DhcpInfo getWifiDhcpInfo(Context context) {
        DhcpInfo result = null;
        try {
            // Gets the Wi-Fi service through the application context. The result is null when
            // Wi-Fi is disabled, the service is absent or a call throws, and getDnsServer then
            // uses ConnectivityManager instead.
            Context wificontext = context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) wificontext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                result = wifiManager.getDhcpInfo();
            }
        } catch (Exception e) {
            Logger.e("Utils", "getDhcpInfo e:" + e.getMessage());
        }
        return result;
    }

    private static String intToIp(int i) {

        StringBuilder ipAddress = new StringBuilder();

        ipAddress.append(i & 0xFF).append('.').append((i >> 8) & 0xFF).append('.').append(
                (i >> 16) & 0xFF).append('.').append((i >> 24) & 0xFF);

        return ipAddress.toString();
    }

    public static String getServerIp(String url) {
        if (StringUtils2.isEmpty(url)) {
            return "";
        }
        InetAddress inetAddress;
        String ip = "";
        try {
            // Only strings starting with "http" are resolved. The host is looked up with a
            // blocking DNS query, and any other input, an unknown host or an exception gives "".
            if (url.startsWith("http")) {
                inetAddress = InetAddress.getByName(Uri.parse(url).getHost());
                if (null != inetAddress) {
                    ip = inetAddress.getHostAddress();
                } else {
                    Logger.e("Utils", "getServerIP fail");
                }
            }
        } catch (UnknownHostException e) {
            Logger.e("Utils", "getServerIP UnknownHostException:" + e.getMessage());
        } catch (Exception e) {
            Logger.e("Utils", "getServerIP e:" + e.getMessage());
        }
        return ip;
    }

    /**
     * Invokes the method on the given receiver, which is null for static methods. Any exception
     * from reflection or from the target is logged and turns into a null result, which cannot be
     * told apart from a real null return.
     */
    private static Object invokeMethod(Method method, Object receiver,
                                       Object... parameter) {
        if (method == null) {
            Logger.w("Utils", "invoke param method can not be null!");
            return null;
        } else {
            Object ret = null;

            try {
                ret = method.invoke(receiver, parameter);
            } catch (Exception e) {
                Logger.e("Utils", method + " invoke ", e);
            }

            return ret;
        }
    }

    /**
     * Maps the type name of the connected active network to "1" for wifi and "2" for mobile. Every
     * other case, including no connection, another type or an exception, gives "-1".
     */
    public static String getAccessType(Context context) {
        if (context == null) {
            return "-1";
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return "-1";
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "-1";
            }
            String type = info.getTypeName();
            if ("wifi".equalsIgnoreCase(type)) {
                return "1";
            } else if ("mobile".equalsIgnoreCase(type)) {
                return "2";
            } else {
                return "-1";
            }
        } catch (Exception e) {
            Logger.e("Utils", "getAccessType e:" + e.getMessage());
        }
        return "-1";
    }

    /**
     * Returns null for an empty format or when formatting throws. With Locale.US, "%06d" pads 43
     * to 000043 and uses ASCII digits whatever the device locale.
     */
    private static String formatString(Locale locale, String format,
                                       Object... args) {
        String formatString = null;

        try {
            if (TextUtils.isEmpty(format)) {
                return formatString;
            }
            formatString = String.format(locale, format, args);
        } catch (IllegalFormatException e) {
            Logger.e("Utils", "format IllegalFormatException happened.");
        } catch (Exception e) {
            Logger.e("Utils", "format e:" + e.getMessage());
        }

        return formatString;
    }

    /**
     * get random number
     *
     * @param rangeStart start value
     * @param rangeEnd end value (exclusive)
     * @return random number
     */
    private static int randomInt(int rangeStart, int rangeEnd) {
        // rangeEnd is exclusive, so randomInt(0, 1000000) gives 0..999999; an empty or reversed
        // range returns 0.
        if (rangeEnd > rangeStart) {
            try {
                return rangeStart + new Random().nextInt(rangeEnd - rangeStart);
            } catch (Exception e) {
                Logger.e("Utils", "getNum e:" + e.getMessage());
            }
        }
        return 0;
    }

    public static boolean isHonor() {
        if (Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVendorDevice() {
        if (isHonor() || isHuawei()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * dpToPx
     *
     * @param context context
     * @param dpValue dpValue
     * @return int
     */
    public static int dpToPx(Context context, int dpValue) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10 dp
            // give 27.5 + 0.5 = 28 px. A null context gives 0.
            return (int) (dpValue * scale + 0.5f);
        }
        return 0;
    }

    public static int getThreadCount() {
        return maxThreadCount;
    }
}
