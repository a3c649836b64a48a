/*
 * Static helpers for full-screen windows, screen size, default-picture checks and jumps back to
 * the gallery tab. The window helper uses public window flags on newer systems. On older systems
 * without tint support it adds a private window flag set by reflection. The reflective field and
 * method are looked up once in the static initializer and are used only when both were found.
 * Screen size is read from the default display through the window service, with zero metrics as
 * the fallback.
 */
package com.android.gallery3d.gadget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.app.GalleryMain;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FAUtils {
    /**
     * Read once at class load from the ro.config.hw_tint system property; false when the property
     * is absent.
     */
    public static final boolean IS_SUPPORT_HW_TINT = SystemPropertiesEx.getBoolean(
            "ro.config.hw_tint", false);

    private static final String TAG = FAUtils.class.getSimpleName();

    /**
     * True only when both reflective lookups below succeed. setNavigationBarTransparent checks it
     * before touching either of them.
     */
    private static boolean sIsCanSetNaviBarPrivateFlag = false;

    private static Field sPrivateFlagHideNaviBarField = null;

    private static Method sSetHwFlagsMethod = null;

    private FAUtils() {
    }

    static {
        // If the field lookup succeeds but the method lookup fails, the field stays set while the
        // flag is false. Callers must therefore go by the flag, not by null checks.
        try {
            sPrivateFlagHideNaviBarField = WindowManager.LayoutParams.class
                    .getDeclaredField("PRIVATE_FLAG_FORCED_DRAW_BACKGROUND");
            sSetHwFlagsMethod = Window.class.getDeclaredMethod("setHwFlags", int.class, int.class);
            sIsCanSetNaviBarPrivateFlag = true;
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "get field failed. NoSuchMethodException: " + e.getMessage());
            sIsCanSetNaviBarPrivateFlag = false;
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "get field failed. NoSuchFieldException: " + e.getMessage());
            sIsCanSetNaviBarPrivateFlag = false;
        }
    }

    public static void setNavigationBarTransparent(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "input activity param null.");
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Newer path for API level 29 and above, or any level with tint support. It uses only
        // public window flags and system UI visibility.
        if (28 < Build.VERSION.SDK_INT || IS_SUPPORT_HW_TINT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            // The older path edits the flags on the attributes object, which takes effect only
            // once setAttributes below hands it back to the window.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // FLAG_TRANSLUCENT_NAVIGATION exists from API level 19, so earlier systems get only
            // full-screen and keep-screen-on.
            if (19 <= Build.VERSION.SDK_INT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }

            window.setAttributes(params);

            if (!sIsCanSetNaviBarPrivateFlag) {
                return;
            }
            // The private flag value is passed as both arguments of setHwFlags; get(null) works
            // because the field is static. A failure is logged and leaves the attributes set above
            // in place.
            try {
                // set the private hw flag through reflection
                sSetHwFlagsMethod.invoke(window, sPrivateFlagHideNaviBarField.get(null),
                        sPrivateFlagHideNaviBarField.get(null));

                // setNavigationBarColor exists from API level 21. It is reached only when the
                // reflective call did not throw.
                if (21 <= Build.VERSION.SDK_INT) {
                    window.setNavigationBarColor(Color.TRANSPARENT);
                }
            } catch (InvocationTargetException e) {
                Log.w(TAG, "setNaviBarTransparent InvocationTargetException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.w(TAG, "setNaviBarTransparent IllegalAccessException: " + e.getMessage());
            }
        }
    }

    public static int getHeight(Context context) {
        // Pixels of the default display, or 0 when displayMetrics falls back to empty metrics.
        return displayMetrics(context).heightPixels;
    }

    public static int getWidth(Context context) {
        return displayMetrics(context).widthPixels;
    }

    public static DisplayMetrics displayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // A new DisplayMetrics has all sizes zero. A null context or a service that is not a
        // WindowManager therefore yields width and height 0 rather than an exception.
        if (context == null) {
            Log.i(TAG, "in displayMetrics : context is null");
            return dm;
        }
        Object windowSerivce = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowSerivce instanceof WindowManager) {
            ((WindowManager) windowSerivce).getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    /**
     * 判断item路径是否为默认图片
     *
     * @param item .
     * @return boolean.
     */
    public static boolean isDefaultPicPath(MediaItem item) {
        boolean isDefaultPic = false;
        if (item == null) {
            return false;
        }

        // Matches anywhere in the path text, so any path containing default_pic counts; a null
        // path gives false.
        isDefaultPic = (item.getPath() != null)
                && item.getPath().toString().contains("default_pic");
        return isDefaultPic;
    }

    public static void goToGalleryTab(Activity activity, String action, String from,
                                      String storyAlbum) {
        // A finishing activity also returns early, so no report is sent and no navigation starts.
        if (activity == null || activity.isFinishing()) {
            GalleryLog.error(TAG, "activity is null | activity is finishing.");
            return;
        }
        // Reports the entry source as JSON before navigating; from "widget" gives
        // {"ENTER":"widget"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ENTER", from);
        ReportToBigDataUtils.report(636, jsonObject.toString());
        // to gallery tab
        Intent intent = new Intent(activity, GalleryMain.class);
        // An empty or null storyAlbum leaves out the key_story_id extra entirely rather than
        // storing an empty value.
        if (!TextUtils.isEmpty(storyAlbum)) {
            intent.putExtra("key_story_id", storyAlbum);
        }
        intent.setAction(action);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
        // The calling activity is finished right after GalleryMain is started, so GalleryMain
        // takes its place.
        Utils.safeFinishActivity(activity);
        // The fade transition takes effect only when called right after startActivity or finish,
        // so it comes last.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same as the four-argument form with no story album, so no key_story_id extra is added.
     */
    public static void goToGalleryTab(Activity activity, String action, String from) {
        goToGalleryTab(activity, action, from, null);
    }
}
