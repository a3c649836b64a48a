package com.android.gallery3d.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds whether the app runs in multi-window mode, in a floating (suspended) window, or in one half
 * of a split screen, as the activities report it; listeners hear of each change of mode.
 */
public final class MultiWindowStatusHolder {
    /**
     * The product has the platform's own multi-window.
     */
    public static final boolean IS_HW_MULTIWINDOW_SUPPORTED =
            SystemPropertiesEx.getBoolean("ro.config.hw_multiwindow_optimization", false);

    /**
     * Split window positions: not split, left, right, top, bottom, and a floating window.
     */
    private static final int POSITION_NONE = 0;

    private static final int POSITION_LEFT = 1;

    private static final int POSITION_RIGHT = 2;

    private static final int POSITION_TOP = 3;

    private static final int POSITION_BOTTOM = 4;

    private static final int POSITION_FLOATING = 5;

    private static final String FREEFORM = "freeform";

    private static final String TAG = "MultiWindowStatusHolder";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final List<IMultiWindowModeChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile boolean sIsInMultiWindowMode;

    private static volatile int sSplitWindowPosition = POSITION_NONE;

    private MultiWindowStatusHolder() {
    }

    /**
     * Told when the app enters or leaves multi-window mode.
     */
    public interface IMultiWindowModeChangeListener {
        void multiWindowModeChangeCallback(boolean isInMultiWindowMode);
    }

    /**
     * Adds the listener; with notifyNow it hears the current mode at once.
     */
    public static void registerMultiWindowModeChangeListener(IMultiWindowModeChangeListener listener,
            boolean notifyNow) {
        if (listener == null) {
            return;
        }
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        if (notifyNow) {
            listener.multiWindowModeChangeCallback(sIsInMultiWindowMode);
        }
    }

    public static void unregisterMultiWindowModeChangeListener(IMultiWindowModeChangeListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Reads the activity's window mode and position; on a change of mode the listeners are told
     * (on the main thread).
     */
    public static void updateMultiWindowMode(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean isInMultiWindow = activity.isInMultiWindowMode();
        sSplitWindowPosition = computeSplitWindowPosition(activity, isInMultiWindow);
        if (isInMultiWindow == sIsInMultiWindowMode) {
            return;
        }
        sIsInMultiWindowMode = isInMultiWindow;
        GalleryLog.info(TAG, "multi window mode changed: " + isInMultiWindow);
        Runnable notifier = () -> {
            for (IMultiWindowModeChangeListener listener : LISTENERS) {
                listener.multiWindowModeChangeCallback(isInMultiWindow);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifier.run();
        } else {
            MAIN_HANDLER.post(notifier);
        }
    }

    public static boolean isInMultiWindowMode() {
        return sIsInMultiWindowMode;
    }

    /**
     * Multi-window in either form: a split screen or a floating window.
     */
    public static boolean isInNewMultiWindowMode() {
        return sIsInMultiWindowMode || sSplitWindowPosition == POSITION_FLOATING;
    }

    /**
     * In a floating (suspended) window.
     */
    public static boolean isInSuspensionWindowMode() {
        return sSplitWindowPosition == POSITION_FLOATING;
    }

    public static boolean isInSuspensionWindowMode(Context context) {
        if (context instanceof Activity) {
            return computeSplitWindowPosition((Activity) context, ((Activity) context).isInMultiWindowMode())
                    == POSITION_FLOATING;
        }
        return isInSuspensionWindowMode();
    }

    /**
     * In a split screen half (multi-window that is not a floating window).
     */
    public static boolean isInMultiMaintained() {
        return sIsInMultiWindowMode && sSplitWindowPosition != POSITION_FLOATING;
    }

    /**
     * Where the app's window is: 0 not split, 1 left, 2 right, 3 top, 4 bottom, 5 floating.
     */
    public static int getSplitWindowPosition() {
        return sSplitWindowPosition;
    }

    public static int getSplitWindowPosition(Activity activity) {
        if (activity == null) {
            return sSplitWindowPosition;
        }
        return computeSplitWindowPosition(activity, activity.isInMultiWindowMode());
    }

    private static int computeSplitWindowPosition(Activity activity, boolean isInMultiWindow) {
        if (activity.getResources().getConfiguration().toString().contains(FREEFORM)) {
            return POSITION_FLOATING;
        }
        if (!isInMultiWindow || activity.getWindow() == null) {
            return POSITION_NONE;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        if (frame.width() < screen.widthPixels) {
            return frame.left > 0 ? POSITION_RIGHT : POSITION_LEFT;
        }
        return frame.top > screen.heightPixels / 3 ? POSITION_BOTTOM : POSITION_TOP;
    }
}
