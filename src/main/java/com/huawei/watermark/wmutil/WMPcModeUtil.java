/*
 * Detects, by reflection, whether the device is currently in PC cast mode. A static initializer
 * looks up the platform class HwPCUtils once and caches whether both enabled() and enabledInPad()
 * return true. isInPcDeskCurrent then requires a landscape product and that cached support before
 * reflectively calling isPcCastMode() on each query. Lookup and invocation exceptions are logged,
 * not rethrown.
 */
package com.huawei.watermark.wmutil;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * PC mode util
 */
public class WMPcModeUtil {
    private static final String TAG = WMUtil.class.getSimpleName();

    private static Method enabled = null;

    private static Method enabledInPad = null;

    private static Method isPcCastMode = null;

    /**
     * Null means the static lookup threw before assigning. TRUE only when both enabled() and
     * enabledInPad() returned true.
     */
    private static Boolean sPcModeSupported = null;

    static {
        // support PC mode
        try {
            Class cls = Class.forName("android.util.HwPCUtils");
            if (cls != null) {
                enabled = cls.getMethod("enabled");
                enabledInPad = cls.getMethod("enabledInPad");
                // The Class object is passed as the receiver, which reflection ignores for static
                // methods. Because of &&, enabledInPad() is skipped when enabled() returns false.
                sPcModeSupported = (Boolean) enabled.invoke(cls)
                        && (Boolean) enabledInPad.invoke(cls);
            }
        } catch (ClassNotFoundException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (SecurityException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (NoSuchMethodException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (IllegalArgumentException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (IllegalAccessException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (InvocationTargetException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (Exception err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        }
    }

    /**
     * Check whether the current mode is Pc Cast mode
     *
     * @return true: Pc Cast mode, otherwise not Pc Cast mode
     */
    public static boolean isInPcDeskCurrent() {
        boolean result = false;

        // Non landscape device does not support Pc Cast, return false directly
        if (!WMCustomConfigurationUtil.isLandScapeProduct()) {
            return false;
        }
        // Support stays unknown when the reflection lookup above failed
        if (sPcModeSupported == null || !(boolean) sPcModeSupported) {
            return false;
        }

        // PC projection, also known as PC Cast mode
        Boolean isPCMode = false;
        try {
            Class cls = Class.forName("android.util.HwPCUtils");
            if (cls != null) {
                // The method is looked up again on every call, and the static field is overwritten
                // each time.
                isPcCastMode = cls.getMethod("isPcCastMode");
                isPCMode = (Boolean) isPcCastMode.invoke(cls);
            }
        } catch (ClassNotFoundException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (SecurityException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (NoSuchMethodException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (IllegalArgumentException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (IllegalAccessException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (InvocationTargetException err) {
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        } catch (Exception err) {
            // On any caught failure, isPCMode keeps its default of false.
            Log.e(TAG, WMUtil.getExceptionMessage(err), err);
        }
        // sPcModeSupported was already checked as non-null and true above, so only isPCMode
        // decides the result here.
        if ((boolean) isPCMode && (boolean) sPcModeSupported) {
            result = true;
        }

        return result;
    }
}
