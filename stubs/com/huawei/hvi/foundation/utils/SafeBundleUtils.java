/*
 * Stand-in for the hvi foundation SDK's bundle reads (com.huawei.hvi.foundation.utils
 * .SafeBundleUtils): a bundle that can not be read, such as one with a class that fails to
 * unparcel, gives the default instead of throwing.
 */

package com.huawei.hvi.foundation.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Null-safe, exception-safe bundle getters.
 */
public final class SafeBundleUtils {
    private SafeBundleUtils() {
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        try {
            return bundle == null ? def : bundle.getBoolean(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static byte getByte(Bundle bundle, String key, byte def) {
        try {
            return bundle == null ? def : bundle.getByte(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static char getChar(Bundle bundle, String key, char def) {
        try {
            return bundle == null ? def : bundle.getChar(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static short getShort(Bundle bundle, String key, short def) {
        try {
            return bundle == null ? def : bundle.getShort(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int getInt(Bundle bundle, String key, int def) {
        try {
            return bundle == null ? def : bundle.getInt(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long getLong(Bundle bundle, String key, long def) {
        try {
            return bundle == null ? def : bundle.getLong(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static float getFloat(Bundle bundle, String key, float def) {
        try {
            return bundle == null ? def : bundle.getFloat(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static double getDouble(Bundle bundle, String key, double def) {
        try {
            return bundle == null ? def : bundle.getDouble(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getString(Bundle bundle, String key, String def) {
        try {
            return bundle == null ? def : bundle.getString(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static CharSequence getCharSequence(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getCharSequence(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getBundle(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.<T>getParcelable(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Serializable getSerializable(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getSerializable(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean[] getBooleanArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getBooleanArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] getByteArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getByteArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static char[] getCharArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getCharArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static short[] getShortArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getShortArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int[] getIntArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getIntArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static long[] getLongArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getLongArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static float[] getFloatArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getFloatArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static double[] getDoubleArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getDoubleArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String[] getStringArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getStringArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static CharSequence[] getCharSequenceArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getCharSequenceArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getParcelableArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
