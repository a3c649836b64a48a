/*
 * Reads a public static field of Intent by name and returns its value as text, or null when the
 * field cannot be found or read.
 */
package com.huawei.android.airsharing.reflect;

import android.content.Intent;

import com.huawei.android.airsharing.util.IICLOG;

public class ReflectIntent {

    private static final String TAG = "ReflectIntent";

    private static final IICLOG SLOG = IICLOG.getInstance();

    private static Class<?> sIntentClass = null;

    public static String getStaticStringFieldValue(String fieldName) {
        String ret = null;

        try {
            if (sIntentClass == null) {
                sIntentClass = Intent.class;
            }
            // Field.get ignores its argument for a static field. A field holding null comes back
            // as the text "null" through String.valueOf.
            ret = String.valueOf(sIntentClass.getField(fieldName).get(String.class));
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }

        return ret;
    }
}
