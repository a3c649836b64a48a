package com.huawei.himovie.fastpreviewframe.abilityutils;

/**
 * the reflect invoke class of SystemProperties
 */
public class SystemPropertiesInvoke {
    /**
     * return system properties of boolean type, default value when no value.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Object ret;
        ret = ReflectionUtils.invoke(ReflectionUtils.getMethod("android.os.SystemProperties", "getBoolean",
            String.class, boolean.class), null, key, defaultValue);

        // The reflective result is used only when it is a Boolean; any other result, including
        // null, yields defaultValue.
        return ret instanceof Boolean ? (Boolean) ret : defaultValue;
    }

    /**
     * return system properties of int type, default value when no value.
     */
    public static int getInt(String key, int defaultValue) {
        Object ret = ReflectionUtils.invoke(ReflectionUtils.getMethod("android.os.SystemProperties", "getInt",
            String.class, int.class), null, key, defaultValue);
        // Same fallback rule as getBoolean: a non-Integer or null result returns defaultValue.
        return ret instanceof Integer ? (Integer) ret : defaultValue;
    }

    /**
     * return system properties of String type, default value when no value.
     */
    public static String getString(String key, String defaultValue) {
        Object ret = ReflectionUtils.invoke(ReflectionUtils.getMethod("android.os.SystemProperties", "get",
            String.class, String.class), null, key, defaultValue);
        // A non-String or null result returns defaultValue.
        return ret instanceof String ? (String) ret : defaultValue;
    }
}
