/*
 * Reads a public static int constant of ConnectivityManager by name through reflection. Each of
 * the four caught exceptions is logged under TAG and gives -1. Only the Class is cached; the Field
 * is looked up again on every call.
 */
package com.huawei.android.airsharing.reflect;

import android.net.ConnectivityManager;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.Field;

public class ReflectConnectivityManager {
    private static final String TAG = "ReflectConnectivityManager";
    private static final IICLOG SLOG  = IICLOG.getInstance();
    private static Class<?> sConnectivityManagerClass = null;

    /**
     * Reads a public static int field of ConnectivityManager by name.
     * Returns -1 if the field cannot be read.
     */
    public static int getStaticIntFieldValue(String fieldName) {
        try {
            if (sConnectivityManagerClass == null) {
                sConnectivityManagerClass = ConnectivityManager.class;
            }
            // getField finds only public fields, inherited ones included; a name such as "NO_SUCH"
            // throws NoSuchFieldException and ends at -1.
            Field field = sConnectivityManagerClass.getField(fieldName);
            // The argument is ignored for static fields
            return (Integer) field.get(int.class);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }
        // A field whose value is not an Integer fails the cast with ClassCastException, which is
        // not caught here.
        return -1;
    }
}
