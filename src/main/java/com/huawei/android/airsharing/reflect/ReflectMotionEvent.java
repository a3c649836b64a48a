/*
 * Reaches MotionEvent's setActionButton method and a 15-argument obtain method through reflection.
 * The Method handles are cached in static fields on first lookup and shared by all instances.
 * setActionButton works on a wrapped event passed to the constructor. obtain is static and returns
 * a new event, or null when the lookup, the invoke, or the type check fails. Every reflective
 * exception is only logged.
 */
package com.huawei.android.airsharing.reflect;

import android.view.MotionEvent;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectMotionEvent {

    private static final String TAG = "ReflectMotionEvent";

    private static final IICLOG SLOG = IICLOG.getInstance();

    /**
     * Set directly from MotionEvent.class, so no ClassNotFoundException can arise and none is
     * caught.
     */
    private static Class<?> sMotionEventClass = null;

    private static Method sObtain = null;

    private static Method sSetActionButton = null;

    /**
     * Event that setActionButton modifies; when it is null, that method logs and returns without
     * acting.
     */
    private Object mMotionEvent = null;

    public ReflectMotionEvent(Object motionEvent) {
        mMotionEvent = motionEvent;
    }

    /**
     * The button value is logged on entry and then passed unchanged to the event. Failures leave
     * the event as it was and are only logged.
     */
    public void setActionButton(int button) {
        SLOG.i(TAG, "setActionButton in, button is " + button);
        try {
            if (sMotionEventClass == null) {
                sMotionEventClass = MotionEvent.class;
            }
            if (mMotionEvent == null) {
                SLOG.e(TAG, "mMotionEvent is null");
                return;
            }
            if (sSetActionButton == null) {
                // getDeclaredMethod sees only methods declared on MotionEvent itself. Without
                // setAccessible, a non-public method fails at invoke with IllegalAccessException.
                sSetActionButton = sMotionEventClass.getDeclaredMethod("setActionButton", int.class);
            }
            sSetActionButton.invoke(mMotionEvent, button);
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
        }
    }

    public static MotionEvent obtain(long downTime, long eventTime, int action, int pointerCount,
            MotionEvent.PointerProperties[] pointerProperties, MotionEvent.PointerCoords[] pointerCoords,
            int metaState, int buttonState, float xPrecision, float yPrecision, int deviceId, int edgeFlags,
            int source, int displayId, int flags) {
        SLOG.i(TAG, "obtain in");
        try {
            if (sMotionEventClass == null) {
                sMotionEventClass = MotionEvent.class;
            }
            if (sObtain == null) {
                // The parameter type list must match the declared obtain overload exactly and in
                // order: two longs, two ints, the two arrays, two ints, two floats, then five
                // ints. Any mismatch throws NoSuchMethodException.
                sObtain = sMotionEventClass
                        .getDeclaredMethod("obtain", long.class, long.class, int.class,
                                int.class, MotionEvent.PointerProperties[].class, MotionEvent.PointerCoords[].class,
                                int.class, int.class, float.class, float.class, int.class,
                                int.class, int.class, int.class, int.class);
            }
            // obtain is static, so the receiver is null. The primitive arguments are autoboxed by
            // invoke and unboxed again on the call.
            Object obj = sObtain.invoke(null, downTime, eventTime, action, pointerCount,
                    pointerProperties, pointerCoords, metaState, buttonState, xPrecision, yPrecision,
                    deviceId, edgeFlags, source, displayId, flags);
            // This check also rejects a null result, which then falls through to the final return
            // null.
            if (obj instanceof MotionEvent) {
                return (MotionEvent) obj;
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
        }
        return null;
    }
}
