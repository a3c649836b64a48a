/*
 * Wraps an Android DisplayManager object and reaches its methods, and the Display class's
 * requestColorMode, through reflection so callers can use ordinary calls. Each method loads the
 * class and looks up its Method once, keeps both in static fields shared by every instance, and
 * then invokes the Method on the wrapped object held in mDisplayManager. Every reflective
 * exception is caught and logged by type name only. The method then falls back to doing nothing,
 * an empty array, null, -1, or a status wrapper around null. getString, getInt and
 * requestColorMode are static and need no wrapped object.
 */
package com.huawei.android.airsharing.reflect;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectDisplayManager {

    private static final String TAG = "ReflectDisplayManager";

    private static final IICLOG SLOG = IICLOG.getInstance();

    /**
     * Loaded lazily by getReflectClass, getNewInstance and almost every other method. Once set it
     * is never cleared, and a failed load leaves it null, so the next call tries again.
     */
    private static Class<?> sDisplayManagerClass = null;

    /**
     * Used only by requestColorMode, which works on android.view.Display rather than on
     * DisplayManager.
     */
    private static Class<?> sDisplayClass = null;

    /**
     * This and the Method fields below start null. Each is set on its first successful lookup and
     * reused afterwards by all instances. A lookup that throws leaves its field null, so the next
     * call repeats the lookup.
     */
    private static Method sGetWifiDisplayStatus = null;

    private static Method sPauseWifiDisplay = null;

    private static Method sResumeWifiDisplay = null;

    private static Method sConnectWifiDisplay = null;

    private static Method sDisconnectWifiDisplay = null;

    private static Method sGetDisplays = null;

    private static Method sCreateVirtualDisplay = null;

    private static Method sRegisterDisplayListener = null;

    private static Method sUnregisterDisplayListener = null;

    private static Method sRequestColorMode = null;

    /**
     * Target of every reflective instance call. It is set by the constructor or by getNewInstance
     * and is never replaced once it is non-null.
     */
    private Object mDisplayManager = null;

    /**
     * displayManager may be null. In that case getInstance tries to build a DisplayManager itself, while the
     * other instance methods just log and return.
     */
    public ReflectDisplayManager(Object displayManager) {
        mDisplayManager = displayManager;
    }

    /**
     * Returns null when the class cannot be loaded, so callers must check the result before using
     * it.
     */
    public static Class<?> getReflectClass() {
        if (sDisplayManagerClass == null) {
            try {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            } catch (IllegalArgumentException e) {
                SLOG.e(TAG, "IllegalArgumentException");
            } catch (SecurityException e) {
                SLOG.e(TAG, "SecurityException");
            } catch (ClassNotFoundException e) {
                SLOG.e(TAG, "ClassNotFoundException");
            }
        }
        return sDisplayManagerClass;
    }

    /**
     * Builds the manager through its public no-argument constructor. Any failure is only logged
     * and leaves mDisplayManager null.
     */
    private void getNewInstance() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            mDisplayManager = sDisplayManagerClass.getConstructor().newInstance();
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (InstantiationException e) {
            SLOG.e(TAG, "InstantiationException");
        }
    }

    /**
     * While mDisplayManager is null, each call tries construction again. The result can therefore
     * still be null, and callers have to check it.
     */
    public Object getInstance() {
        if (mDisplayManager == null) {
            getNewInstance();
        }
        return mDisplayManager;
    }

    /**
     * Never returns null. A missing manager or any reflective failure yields a
     * ReflectWifiDisplayStatus built around null.
     */
    public ReflectWifiDisplayStatus getWifiDisplayStatus() {
        ReflectWifiDisplayStatus ret = new ReflectWifiDisplayStatus(null);
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            // The class is loaded before this check, so a call with no manager still fills the
            // shared class cache.
            if (mDisplayManager == null) {
                return ret;
            }
            // getDeclaredMethod finds only methods declared directly on DisplayManager, not
            // inherited ones. No setAccessible call is made, so a non-public target fails at
            // invoke with IllegalAccessException, which is logged.
            if (sGetWifiDisplayStatus == null) {
                sGetWifiDisplayStatus = sDisplayManagerClass.getDeclaredMethod("getWifiDisplayStatus");
            }
            // The raw return value is wrapped as it is, with no type check here. A target that
            // returns null also gives a wrapper around null.
            ret = new ReflectWifiDisplayStatus(sGetWifiDisplayStatus.invoke(mDisplayManager));
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }

        return ret;
    }

    /**
     * deviceAddress goes through unchanged as the single String argument. The method returns
     * nothing, so a failed connect shows only in the log.
     */
    public void connectWifiDisplay(String deviceAddress) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sConnectWifiDisplay == null) {
                // The String parameter type must match the declared signature exactly, or the
                // lookup throws NoSuchMethodException.
                sConnectWifiDisplay = sDisplayManagerClass.getDeclaredMethod("connectWifiDisplay", String.class);
            }
            sConnectWifiDisplay.invoke(mDisplayManager, deviceAddress);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Takes no arguments and returns nothing; any failure is visible only as a log entry.
     */
    public void disconnectWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sDisconnectWifiDisplay == null) {
                sDisconnectWifiDisplay = sDisplayManagerClass.getDeclaredMethod("disconnectWifiDisplay");
            }
            sDisconnectWifiDisplay.invoke(mDisplayManager);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Same lookup-and-invoke pattern as disconnectWifiDisplay, using its own cached Method.
     */
    public void pauseWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sPauseWifiDisplay == null) {
                sPauseWifiDisplay = sDisplayManagerClass.getDeclaredMethod("pauseWifiDisplay");
            }
            sPauseWifiDisplay.invoke(mDisplayManager);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Same lookup-and-invoke pattern as pauseWifiDisplay, using its own cached Method.
     */
    public void resumeWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sResumeWifiDisplay == null) {
                sResumeWifiDisplay = sDisplayManagerClass.getDeclaredMethod("resumeWifiDisplay");
            }
            sResumeWifiDisplay.invoke(mDisplayManager);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * getField finds only public fields, including inherited ones. For a static field, Field.get
     * ignores its argument, so passing String.class has no effect. String.valueOf turns a field
     * holding null into the text "null", so this method returns null only when the lookup itself
     * fails.
     */
    public static String getString(String fieldName) {
        String ret = null;

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            ret = String.valueOf(sDisplayManagerClass.getField(fieldName).get(String.class));
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }

        return ret;
    }

    /**
     * Returns -1 when the lookup fails, so callers cannot tell a failure from a field whose real
     * value is -1.
     */
    public static int getInt(String fieldName) {
        int ret = -1;

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            // Field.get boxes an int field as Integer, and the cast then unboxes it into ret. As
            // in getString, the argument to get is ignored for a static field.
            ret = (Integer) sDisplayManagerClass.getField(fieldName).get(int.class);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }

        return ret;
    }

    /**
     * Never returns null. A missing manager, a failure, or a result of another type all give a
     * zero-length array.
     */
    public Display[] getDisplays() {
        Display[] ret = new Display[0];
        Object obj = null;

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return ret;
            }
            if (sGetDisplays == null) {
                sGetDisplays = sDisplayManagerClass.getDeclaredMethod("getDisplays");
            }
            obj = sGetDisplays.invoke(mDisplayManager);
            // instanceof is also false for a null result, so a null return from the target keeps
            // the empty array.
            if (obj instanceof Display[]) {
                ret = (Display[]) obj;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }

        return ret;
    }

    /**
     * invoke autoboxes width, height, densityDpi and flags, which match the int.class entries of
     * the looked-up signature. The result is null when there is no manager, on any failure, or
     * when the returned object is not a VirtualDisplay.
     */
    public VirtualDisplay createVirtualDisplay(String name, int width, int height, int densityDpi,
            Surface surface, int flags) {
        VirtualDisplay ret = null;
        Object obj = null;

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return ret;
            }
            if (sCreateVirtualDisplay == null) {
                // All six parameter types must match the declared signature in order. A different
                // overload with other parameters is not picked up.
                sCreateVirtualDisplay = sDisplayManagerClass.getDeclaredMethod("createVirtualDisplay",
                        String.class, int.class, int.class, int.class, Surface.class, int.class);
            }
            obj = sCreateVirtualDisplay.invoke(mDisplayManager, name, width, height, densityDpi,
                    surface, flags);
            if (obj instanceof VirtualDisplay) {
                ret = (VirtualDisplay) obj;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }

        return ret;
    }

    /**
     * listener and handler are passed through unchanged. Any rejection by the target shows up here
     * only as a logged InvocationTargetException.
     */
    public void registerDisplayListener(DisplayManager.DisplayListener listener, Handler handler) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sRegisterDisplayListener == null) {
                sRegisterDisplayListener = sDisplayManagerClass
                        .getDeclaredMethod("registerDisplayListener", DisplayManager.DisplayListener.class,
                                Handler.class);
            }
            sRegisterDisplayListener.invoke(mDisplayManager, listener, handler);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Expects the same listener object that was registered. Failures are only logged.
     */
    public void unregisterDisplayListener(DisplayManager.DisplayListener listener) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }
            if (sUnregisterDisplayListener == null) {
                sUnregisterDisplayListener = sDisplayManagerClass
                        .getDeclaredMethod("unregisterDisplayListener", DisplayManager.DisplayListener.class);
            }
            sUnregisterDisplayListener.invoke(mDisplayManager, listener);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Static, because it acts on the given display and not on a wrapped DisplayManager. It
     * resolves its own class cache, separate from the DisplayManager one.
     */
    public static void requestColorMode(Display display, int colorMode) {
        try {
            if (sDisplayClass == null) {
                sDisplayClass = Class.forName("android.view.Display");
            }
            if (sRequestColorMode == null) {
                sRequestColorMode = sDisplayClass.getDeclaredMethod("requestColorMode", int.class);
            }
            // The requested mode is logged through the error channel before the call, so the entry
            // appears whether or not the invoke succeeds.
            SLOG.e(TAG, "requestColorMode " + colorMode);
            sRequestColorMode.invoke(display, colorMode);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }
}
