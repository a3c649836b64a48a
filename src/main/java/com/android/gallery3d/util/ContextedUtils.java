package com.android.gallery3d.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts that replace each other instead of queueing (a new one cancels the one on screen), and
 * the dark style of the TV product.
 */
public final class ContextedUtils {
    private static final String TAG = "ContextedUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Toast sToast;

    private ContextedUtils() {
    }

    public static void showToastQuickly(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        showToastQuickly(context, context.getString(resId), duration);
    }

    /**
     * Shows the text at once, replacing a toast that is still on screen.
     */
    public static void showToastQuickly(Context context, CharSequence text, int duration) {
        showToast(context, text, duration, false, 0);
    }

    public static void showCustomLocationToastQuickly(Context context, int resId, int duration, int yOffset) {
        if (context == null) {
            return;
        }
        showCustomLocationToastQuickly(context, context.getString(resId), duration, yOffset);
    }

    /**
     * As showToastQuickly, at the bottom of the screen raised by yOffset pixels (above a bar).
     */
    public static void showCustomLocationToastQuickly(Context context, CharSequence text, int duration, int yOffset) {
        showToast(context, text, duration, true, yOffset);
    }

    /**
     * Takes the toast of showToastQuickly off the screen.
     */
    public static void hideToast(Context context) {
        runOnMain(() -> {
            synchronized (ContextedUtils.class) {
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }

    /**
     * Puts the dark device theme over the context's theme (the TV product shows dark screens).
     */
    public static void applyDarkStyle(Context context) {
        if (context == null) {
            return;
        }
        context.getTheme().applyStyle(android.R.style.Theme_DeviceDefault, true);
    }

    private static void showToast(Context context, CharSequence text, int duration, boolean hasLocation,
            int yOffset) {
        if (context == null || text == null) {
            GalleryLog.warning(TAG, "no context or text for toast");
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(() -> {
            synchronized (ContextedUtils.class) {
                if (sToast != null) {
                    sToast.cancel();
                }
                Toast toast = Toast.makeText(appContext, text, duration == Toast.LENGTH_LONG
                        ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (hasLocation) {
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                }
                sToast = toast;
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
