package com.huawei.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.util.ProductShape;

/**
 * Sizes of the screen, the window and the system bars, and the orientation, for layout code. The
 * values come from the context given to initContext or update (the application or the current
 * activity); before that, from the system resources.
 */
public final class LayoutHelper {
    private static final String TAG = LogTags.getAppTag("LayoutHelper");
    private static final int DEFAULT_ACTION_BAR_HEIGHT_DP = 56;
    private static final int DEFAULT_STATUS_BAR_HEIGHT_DP = 24;
    private static final String NAVIGATION_GESTURE_KEY = "navigationbar_is_min";

    private static Context sContext;
    private static NavigationBarHandler sNavigationBarHandler;
    private static int sBottomNaviBottomPadding = 0;

    private LayoutHelper() {
    }

    /**
     * Sets the context the sizes are read from (an activity gives its own window).
     */
    public static synchronized void initContext(Context context) {
        if (context != null) {
            sContext = context;
        }
    }

    /**
     * Re-reads the sizes after a display or configuration change.
     */
    public static synchronized void update(Context context) {
        initContext(context);
        if (sNavigationBarHandler != null) {
            sNavigationBarHandler.update();
        }
        GalleryLog.debug(TAG, "update screen " + getScreenWidth() + "x" + getScreenHeight());
    }

    private static synchronized Context getContext() {
        return sContext;
    }

    private static Resources getResources() {
        Context context = getContext();
        return context == null ? Resources.getSystem() : context.getResources();
    }

    private static Point getRealScreenSize() {
        Point size = new Point();
        Context context = getContext();
        Object service = context == null ? null : context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            ((WindowManager) service).getDefaultDisplay().getRealSize(size);
        }
        if (size.x <= 0 || size.y <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    public static int getScreenWidth() {
        return getRealScreenSize().x;
    }

    public static int getScreenHeight() {
        return getRealScreenSize().y;
    }

    public static int getScreenShortSide() {
        Point size = getRealScreenSize();
        return Math.min(size.x, size.y);
    }

    public static int getScreenLongSide() {
        Point size = getRealScreenSize();
        return Math.max(size.x, size.y);
    }

    /**
     * Whether the activity's configuration is portrait.
     */
    public static boolean isPort() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPort(Context context) {
        if (context == null) {
            return isPort();
        }
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLand(Context context) {
        return !isPort(context);
    }

    /**
     * Whether the window (which may be a part of the screen) is at least as high as wide.
     */
    public static boolean isPortFeel() {
        Context context = getContext();
        if (context == null) {
            return isScreenPortFeel();
        }
        return getWindowHeight(context) >= getWindowWidth(context);
    }

    /**
     * Whether the whole screen is at least as high as wide in its current rotation.
     */
    public static boolean isScreenPortFeel() {
        Point size = getRealScreenSize();
        return size.y >= size.x;
    }

    public static boolean isDefaultLandOrientationProduct() {
        return ProductShape.isDefaultLandOrientationProduct();
    }

    /**
     * The tab bar stands at the side when a landscape window is a tablet's or a landscape-first
     * product's.
     */
    public static boolean isTabVertical(Activity activity) {
        if (activity == null) {
            return false;
        }
        return isLand(activity) && (ProductShape.isTabletProduct(activity) || isDefaultLandOrientationProduct());
    }

    private static int getSystemDimension(String name, int defaultDp) {
        Resources system = Resources.getSystem();
        int resId = system.getIdentifier(name, "dimen", "android");
        if (resId > 0) {
            return system.getDimensionPixelSize(resId);
        }
        return dpToPixel(defaultDp);
    }

    /**
     * Height of the status bar at the top of the display, as the window manager reports it (0 where
     * the display shows none), else the system's dimension of it.
     */
    public static int getStatusBarHeight() {
        Context context = getContext();
        Object service = context == null ? null : context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && service instanceof WindowManager) {
            return ((WindowManager) service).getCurrentWindowMetrics().getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top;
        }
        return getSystemDimension("status_bar_height", DEFAULT_STATUS_BAR_HEIGHT_DP);
    }

    public static int getDefaultStatusBarHeight() {
        return dpToPixel(DEFAULT_STATUS_BAR_HEIGHT_DP);
    }

    public static int getActionBarHeight() {
        Context context = getContext();
        if (context != null) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            }
        }
        return dpToPixel(DEFAULT_ACTION_BAR_HEIGHT_DP);
    }

    /**
     * Height of the navigation bar where it stands at the bottom: 0 while it is hidden.
     */
    public static int getNavigationBarHeight() {
        return isNavigationBarShow() ? getRealNavigationBarHeight(null) : 0;
    }

    /**
     * Height of the navigation bar in the landscape of a landscape-first product.
     */
    public static int getNavigationBarHeightForDefaultLand() {
        return isNavigationBarShow() ? getSystemDimension("navigation_bar_height_landscape", 48) : 0;
    }

    public static int getNavBarHeightInPadLandForRecognizeView() {
        return isLand(getContext()) && ProductShape.isTablet() ? getNavigationBarHeightForDefaultLand()
                : getNavigationBarHeight();
    }

    /**
     * The navigation bar's size whether or not it shows now.
     */
    public static int getRealNavigationBarHeight(Activity activity) {
        return getSystemDimension("navigation_bar_height", 48);
    }

    /**
     * False when the system uses gestures instead of the navigation bar.
     */
    public static boolean isNavigationBarShow() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        return Settings.Global.getInt(context.getContentResolver(), NAVIGATION_GESTURE_KEY, 0) == 0;
    }

    /**
     * Whether the gesture line shows instead of the navigation bar.
     */
    public static boolean isGestureTipShowing() {
        return !isNavigationBarShow();
    }

    private static Rect getWindowBounds(Context context) {
        Context target = context == null ? getContext() : context;
        if (target instanceof Activity && ((Activity) target).getWindow() != null) {
            Rect rect = new Rect();
            ((Activity) target).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.width() > 0 && rect.height() > 0) {
                return rect;
            }
        }
        DisplayMetrics metrics = target == null ? Resources.getSystem().getDisplayMetrics()
                : target.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static int getWindowWidth(Context context) {
        return getWindowBounds(context).width();
    }

    public static int getWindowHeight(Context context) {
        return getWindowBounds(context).height();
    }

    /**
     * Window height without the status bar.
     */
    public static int getWindowContentHeight(Context context) {
        return Math.max(0, getWindowHeight(context) - getStatusBarHeight());
    }

    /**
     * Width of the window's display area, the navigation bar included.
     */
    public static int getDisplayWindowWidth(Context context) {
        Context target = context == null ? getContext() : context;
        DisplayMetrics metrics = target == null ? Resources.getSystem().getDisplayMetrics()
                : target.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Width an immersive (full-screen) page gets: the whole screen width in its rotation, or the
     * window's width in a split window.
     */
    public static int getImmersiveDisplayWindowWidth(Context context) {
        if (context instanceof Activity && ((Activity) context).isInMultiWindowMode()) {
            return getWindowWidth(context);
        }
        return getScreenWidth();
    }

    public static int getDisplayId() {
        Context context = getContext();
        return context == null ? Display.DEFAULT_DISPLAY : ProductShape.getDisplayId(context);
    }

    public static int dpToPixel(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public static void setBottomNaviBottomPadding(int padding) {
        sBottomNaviBottomPadding = padding;
    }

    public static int getBottomNaviBottomPadding() {
        return sBottomNaviBottomPadding;
    }

    /**
     * Gives the overlay the background of its host (or of the host's window), so what it draws
     * stands on what the host would show.
     */
    public static void setOverlayBackground(View host, View overlay) {
        if (host == null || overlay == null) {
            return;
        }
        Drawable background = host.getBackground();
        if (background == null && host.getContext() instanceof Activity
                && ((Activity) host.getContext()).getWindow() != null) {
            background = ((Activity) host.getContext()).getWindow().getDecorView().getBackground();
        }
        if (background != null && background.getConstantState() != null) {
            overlay.setBackground(background.getConstantState().newDrawable());
        } else {
            overlay.setBackground(new ColorDrawable(BackgroundUtils.getDefaultBackgroundColorId(host.getContext())));
        }
    }

    /**
     * The navigation bar watcher of the current activity, made for it when needed.
     */
    public static synchronized NavigationBarHandler getNavigationBarHandler(Activity activity) {
        initContext(activity);
        if (sNavigationBarHandler == null || !sNavigationBarHandler.isFor(activity)) {
            sNavigationBarHandler = new NavigationBarHandler(activity);
        }
        return sNavigationBarHandler;
    }

    public static synchronized NavigationBarHandler getNavigationBarHandler() {
        if (sNavigationBarHandler == null) {
            sNavigationBarHandler = new NavigationBarHandler(null);
        }
        return sNavigationBarHandler;
    }
}
