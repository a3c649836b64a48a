/*
 * Gathers static helpers that Gallery screens call to style the system bars, resize and reposition
 * views, compute empty-album paddings and grid metrics, convert between pixels and dp, build
 * bitmaps from drawables and tune RecyclerView scrolling. The window helpers read and rewrite the
 * decor view's system UI visibility bits, choosing light or dark bar icons by whether the album
 * background colour is black. The only mutable shared state is two static flags that record
 * whether the transparent status-bar style is on, so clearStatusBarTransFlag undoes only what
 * addStatusBarTransFlag set. Most helpers that take a view, context or activity return early, or
 * return zero or an empty value, when it is null.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.view.Selectable;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.photos.R;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.util.ProductShape;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Declared abstract and holding only static members, so it is not instantiated directly and
 * callers use it through the class name.
 */
public abstract class UIUtils {
    public static final int COLUMN_WIDTH_FOR_TAHITI_LAYOUT = 188;
    /**
     * Upper bounds, in dp, of the screen-width bands that getGridCount maps to 2, 4 and 8 columns,
     * together with TWO_GRID_MAX_WIDTH_DP and FOUR_GRID_MAX_WIDTH_DP; a width of 840 dp or more
     * gives 12.
     */
    private static final int EIGHT_GRID_MAX_WIDTH_DP = 840;
    /**
     * Fraction of the window height used for the portrait top padding of the empty-album image:
     * padding = 0.4 × window height − half the image height, so the image's midpoint sits 40% down
     * before bar heights are added or subtracted.
     */
    public static final double EMPTY_ALBUM_PROPORTION = 0.4d;
    public static final int ENTRY_NUM = 3;
    private static final int FOUR_GRID_MAX_WIDTH_DP = 600;
    public static final int GUTTER_BETWEEN_ALBUMS = 2;
    public static final int GUTTER_FOR_TABLET_LAND = 24;
    public static final int GUTTER_FOR_TABLET_PORT = 24;
    public static final int GUTTER_FOR_TAHITI_LAYOUT = 24;
    private static final int HALF_OFF = 2;
    /**
     * The 1.0 shift that makes the quintic curve pass through (0, 0) and (1, 1).
     */
    private static final float INTERPOLATION_CORRECTED_VALUE = 1.0f;
    private static final int INTERPOLATION_POW_NUMBER = 5;
    private static final int ITEM_VISIBLE_WIDTH_PAD_LAND = 96;
    private static final int ITEM_VISIBLE_WIDTH_PAD_PORT = 64;
    private static final int ITEM_VISIBLE_WIDTH_PHONE_LAND = 64;
    private static final int ITEM_VISIBLE_WIDTH_PHONE_PORT = 48;
    private static final int ITEM_VISIBLE_WIDTH_TAHITI_UNFOLDED = 64;
    public static final int MARGIN_FOR_TABLET_LAND = 48;
    public static final int MARGIN_FOR_TABLET_PORT = 32;
    public static final int MARGIN_FOR_TAHITI_LAYOUT = 32;
    public static final int MARGIN_SHOW_OFFSET_LAND = 2;
    public static final int MARGIN_SHOW_OFFSET_PORT = 1;
    private static final float ONE_HALF = 0.5f;
    /**
     * Minimum angle, in degrees, by which a reading must differ from the previous snapped
     * orientation before roundOrientation snaps again; being 23 more than the 45 degrees at which
     * rounding changes quadrant, it keeps the result from flickering near a boundary.
     */
    private static final int ORIENTATION_HYSTERESIS = 68;
    public static final int PAD_LAND_MARGIN = 48;
    public static final int PAD_PORT_MARGIN = 32;
    public static final int PAD_TAHITI_CREATE_HEIGHT = 151;
    public static final int PHONE_LAND_MARGIN = 32;
    public static final int PHONE_PORT_MARGIN = 24;
    private static final int RIGHT_ITEM_VISIBLE_WIDTH = 16;
    /**
     * Delay in milliseconds that initSearchViewContentDescription waits before writing the
     * description when isDefaultCreate is true.
     */
    private static final int SEARCH_VIEW_CONTENT_DELAY_TIME = 2000;
    /**
     * Alpha values out of 255 for createColorStateList: 127 is about half opacity for the disabled
     * state and 204 is exactly 80% for the pressed state.
     */
    private static final int STATE_DISABLED_ALPHA = 127;
    private static final int STATE_PRESSED_ALPHA = 204;
    private static final String TAG = LogTags.getAppTag("UIUtils");
    public static final int TABLET_LAND_COLUMN_NUM = 12;
    public static final int TABLET_PORT_COLUMN_NUM = 8;
    public static final int TAHITI_UNFOLDED_MARGIN = 32;
    private static final int TWO_GRID_MAX_WIDTH_DP = 320;
    /**
     * Ease-out curve f(t) = (t − 1)^5 + 1, giving f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so
     * motion covers almost all its distance early and slows sharply at the end;
     * setOverScrollerLimit installs it in RecyclerView's scroller.
     */
    private static final Interpolator QUINTIC_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float t) {
            return ((float) Math.pow((double) (t - UIUtils.INTERPOLATION_CORRECTED_VALUE), 5.0d)) + UIUtils.INTERPOLATION_CORRECTED_VALUE;
        }
    };
    /**
     * Set by addStatusBarTransFlag and reset by clearStatusBarTransFlag; while it is false,
     * clearStatusBarTransFlag leaves the window alone. Being static, it is shared by every
     * activity in the process, so one activity's add is seen by another's clear.
     */
    private static boolean sIsStatusBarTransFlag = false;
    /**
     * Holds the last isOpen passed to setStatusBarTransFlagForCommonStoryPage with a non-null
     * activity, read back through hasSetStatusBarTransFlagForCommonStoryPage.
     */
    private static boolean sIsStatusBarTransparentFlagForCommonStoryPage = false;

    /**
     * Position of an item within a run of grouped items, produced by calcAlbumCornerType and
     * getCornerType and read by setItemViewHeight, which adds extra height at the top for TOP, at
     * the bottom for BOTTOM, at both for FULL, none for MIDDLE, and switches to a separate height
     * for IGNORE.
     */
    public enum CornerType {
        CORNER_TOP,
        CORNER_MIDDLE,
        CORNER_BOTTOM,
        CORNER_FULL,
        CORNER_IGNORE
    }

    /**
     * Clears the no-limits window flag in portrait or while the photo browser reports it is
     * working, and sets it otherwise, so only a landscape screen without an active browser lets
     * the window extend past the screen bounds.
     */
    public static void setNoLimitsFlags(Activity activity, PhotoBrowser photoBrowser) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (LayoutHelper.isPort() || (photoBrowser != null && photoBrowser.isWorking())) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        }
    }

    /**
     * Sets bit 1024 (WindowManager.LayoutParams.FLAG_FULLSCREEN) in the window attributes;
     * setAttributes is what pushes the edited attributes back to the window.
     */
    public static void hideStatusBar(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= 1024;
            window.setAttributes(attrs);
        }
    }

    public static void showStatusBar(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            // -1025 is the bitwise complement of 1024, so this clears only the fullscreen bit that
            // hideStatusBar sets and keeps every other flag.
            attrs.flags &= -1025;
            window.setAttributes(attrs);
        }
    }

    /**
     * Fixed at true; the status-bar and bar-icon helpers below test it before touching system UI
     * visibility.
     */
    public static boolean isNewStatusTransFlag() {
        return true;
    }

    public static boolean hasSetStatusBarTransFlagForCommonStoryPage() {
        return sIsStatusBarTransparentFlagForCommonStoryPage;
    }

    /**
     * With isOpen the status bar becomes colour 0, which is fully transparent; otherwise it
     * returns to the default status-bar colour resource. The flag is recorded only when an
     * activity was given.
     */
    public static void setStatusBarTransFlagForCommonStoryPage(Activity activity, boolean isOpen) {
        if (activity != null && isNewStatusTransFlag()) {
            if (isOpen) {
                setStatusBarColor(activity.getWindow(), 0);
            } else {
                setStatusBarColor(activity.getWindow(), getStatusBarColorDefault(activity.getBaseContext()));
            }
            sIsStatusBarTransparentFlagForCommonStoryPage = isOpen;
        }
    }

    public static boolean hasSetStatusBarTransFlag() {
        return sIsStatusBarTransFlag;
    }

    /**
     * A null context gives 0, a fully transparent colour; otherwise the app's default status-bar
     * colour resource.
     */
    public static int getStatusBarColorDefault(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getColor(R.color.default_statusbar_color);
    }

    /**
     * Undoes addStatusBarTransFlag: restores the default status-bar colour, recomputes the
     * light-icon bit for the current background, then resets the shared flag so a second call
     * changes nothing.
     */
    public static void clearStatusBarTransFlag(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            Window window = activity.getWindow();
            if (isNewStatusTransFlag()) {
                if (sIsStatusBarTransFlag) {
                    setStatusBarColor(window, getStatusBarColorDefault(activity.getBaseContext()));
                    window.getDecorView().setSystemUiVisibility(getSystemuiflag(activity, window));
                    sIsStatusBarTransFlag = false;
                }
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and -8193 its complement: a black album
     * background clears the bit so icons draw light, any other background sets it so icons draw
     * dark, and all other visibility bits are kept.
     */
    private static int getSystemuiflag(Activity activity, Window window) {
        return isAlbumDarkBackground(activity.getBaseContext()) ? window.getDecorView().getSystemUiVisibility() & -8193 : window.getDecorView().getSystemUiVisibility() | 8192;
    }

    /**
     * On a black album background the visibility is written back unchanged; on any other
     * background the light-status-bar bit 8192 is added for dark icons. In this branch the shared
     * flag is set either way, which arms clearStatusBarTransFlag.
     */
    public static void addStatusBarTransFlag(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            if (!isNewStatusTransFlag()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(isAlbumDarkBackground(activity.getBaseContext()) ? activity.getWindow().getDecorView().getSystemUiVisibility() : activity.getWindow().getDecorView().getSystemUiVisibility() | 8192);
                sIsStatusBarTransFlag = true;
            }
        }
    }

    /**
     * -17 is the complement of View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR (16), the bit that
     * setNavigationBarIconDarkColor sets, so the two methods toggle the same bit.
     */
    public static void setNavigationBarIconWhiteColor(Activity activity) {
        if (isNewStatusTransFlag() && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() & -17);
        }
    }

    public static void setNavigationBarIconDarkColor(Activity activity) {
        if (isNewStatusTransFlag() && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * A null activity falls into the dark-icon call, which then returns without effect; a black
     * album background gets white icons and any other background gets dark ones.
     */
    public static void resetStatusBarIconColor(Activity activity) {
        if (!isNewStatusTransFlag()) {
            return;
        }
        if (activity == null || !isAlbumDarkBackground(activity.getBaseContext())) {
            setStatusBarIconDarkColor(activity);
        } else {
            setStatusBarIconWhiteColor(activity);
        }
    }

    /**
     * Clears the light-status-bar bit 8192 so status icons draw light; setStatusBarIconDarkColor
     * sets the same bit again.
     */
    public static void setStatusBarIconWhiteColor(Activity activity) {
        if (isNewStatusTransFlag() && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() & -8193);
        }
    }

    public static void setStatusBarIconDarkColor(Activity activity) {
        if (isNewStatusTransFlag() && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | 8192);
        }
    }

    /**
     * Compares only the red, green and blue channels and ignores alpha: 0xFF000000 and 0x00000000
     * both count as dark, while 0xFF010101 does not. A null context counts as not dark.
     */
    public static boolean isAlbumDarkBackground(Context context) {
        if (context == null) {
            return false;
        }
        int color = context.getColor(R.color.album_background);
        return Color.red(color) == 0 && Color.green(color) == 0 && Color.blue(color) == 0;
    }

    /**
     * 512 is View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION: setting it lets content lay out beneath
     * the navigation bar, and clearing it with the complement -513 keeps content above it.
     */
    public static void setNavigationBarIsOverlay(View decorView, boolean isOverlay) {
        if (decorView != null) {
            int systemUIVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(isOverlay ? systemUIVisibility | 512 : systemUIVisibility & -513);
        }
    }

    /**
     * Expects the view to already carry layout params; they are edited in place and handed back
     * with setLayoutParams so the view requests a new layout. setViewHeight and
     * setViewWidthAndHeight follow the same pattern.
     */
    public static void setViewWidth(View view, int width) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewHeight(View view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Margins apply only when the params support them; otherwise an error is logged and nothing
     * changes. The same log-and-skip rule holds in setViewWeight (LinearLayout params only) and in
     * setViewGravity (LinearLayout or FrameLayout params).
     */
    public static void setViewMargin(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                marginLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                view.setLayoutParams(marginLayoutParams);
                return;
            }
            GalleryLog.error(TAG, "setViewMargin：wrong view type");
        }
    }

    public static void setViewWidthAndHeight(View view, int width, int height) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewWeight(View view, float weight) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lp;
                linearLayoutParams.weight = weight;
                view.setLayoutParams(linearLayoutParams);
                return;
            }
            GalleryLog.error(TAG, "setViewWeight：wrong view type");
        }
    }

    public static void setViewGravity(View view, int gravity) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lp;
                linearLayoutParams.gravity = gravity;
                view.setLayoutParams(linearLayoutParams);
            } else if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) lp;
                frameLayoutParams.gravity = gravity;
                view.setLayoutParams(frameLayoutParams);
            } else {
                GalleryLog.error(TAG, "setViewGravity：wrong view type");
            }
        }
    }

    /**
     * Rotation 0 or 2 (Surface.ROTATION_0 or ROTATION_180) keeps the display's width and height,
     * and any other rotation swaps them. With an 80 px status bar, a display reporting 1080 × 2340
     * at rotation 0 and one reporting 2340 × 1080 at rotation 1 both give (1080, 2260).
     */
    public static Point getDisplaySizeWithoutStatusBar(Activity activity) {
        Point displaySize = new Point();
        if (activity == null) {
            return displaySize;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        Display display = activity.getWindowManager().getDefaultDisplay();
        boolean isVertical = false;
        if (display.getRotation() == 0 || display.getRotation() == 2) {
            isVertical = true;
        }
        int screenWidth = isVertical ? display.getWidth() : display.getHeight();
        int screenHeight = isVertical ? display.getHeight() : display.getWidth();
        displaySize.set(screenWidth, screenHeight - statusBarHeight);
        return displaySize;
    }

    /**
     * Resolves the framework's status_bar_height dimension by name at runtime and reads it in
     * pixels for the current density; getHeadAttachHeight performs the identical lookup and so
     * returns the same value.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("android:dimen/status_bar_height", null, null));
    }

    /**
     * Uses the first of these that applies: the big-font dimension when the font scale has hit its
     * limit, then the theme attribute 16843499 (android.R.attr.actionBarSize) converted with the
     * display metrics, then the app's action_bar_height dimension.
     */
    public static int getActionBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        TypedValue tv = new TypedValue();
        if (FontScaleUtils.isScaleHitLimit(context)) {
            return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont);
        }
        if (context.getTheme().resolveAttribute(16843499, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    /**
     * Skips both the font-scale check and the theme lookup and returns the plain action_bar_height
     * dimension.
     */
    public static int getActionBarHeightNoNeedFitOld(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    public static int getHeadAttachHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("android:dimen/status_bar_height", null, null));
    }

    /**
     * Takes the live wallpaper's thumbnail when one is set, else the static wallpaper drawable,
     * and crops it to rect only when both rects are non-empty and overlap; otherwise it decodes a
     * bundled drawable resource. A crop that yields no bitmap returns null rather than the
     * fallback.
     */
    private static Bitmap getBitmapWhenExceptionOccur(WallpaperManager wallpaperManager, Context context, Rect rect) {
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        Drawable drawable;
        if (wallpaperInfo != null) {
            drawable = wallpaperInfo.loadThumbnail(context.getPackageManager());
        } else {
            drawable = wallpaperManager.getDrawable();
        }
        int wallpaperWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        int wallpaperHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        Rect wallpaperRect = new Rect(0, 0, wallpaperWidth, wallpaperHeight);
        // intersect also shrinks wallpaperRect to the overlap, but only rect is used for the crop,
        // in the coordinates of the possibly scaled bitmap.
        if (!wallpaperRect.isEmpty() && !rect.isEmpty() && wallpaperRect.intersect(rect)) {
            return getBitmapFromDrawable(drawable, rect).orElse(null);
        }
        GalleryLog.debug(TAG, "The wall paper is too small for rect " + rect);
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.divider_horizontal_blue_emui);
    }

    /**
     * Clears the background of the gallery_statelist_view child when the view contains one; a view
     * without that child is left as it is.
     */
    public static void addStateListAnimation(View view, Context context) {
        if (view == null) {
            return;
        }
        View stateListView = view.findViewById(R.id.gallery_statelist_view);
        if (stateListView != null) {
            stateListView.setBackground(null);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90. Each failure is logged rather than thrown, and the
     * finally block closes the stream whether or not compression succeeded. A null bitmap returns
     * before any file is opened.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "error in save bitmap to file for wrong fileInfo.");
        } catch (IOException e) {
            GalleryLog.error(TAG, "error in save bitmap to file for IO.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "error in save bitmap to file.");
        } finally {
            Utils.closeSilently(stream);
        }
    }

    public static int getStatusBarColor(Window window) {
        if (window == null) {
            return 0;
        }
        return window.getStatusBarColor();
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(color);
    }

    public static int getNavigationBarColor(Window window) {
        if (window == null) {
            return 0;
        }
        return window.getNavigationBarColor();
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        // keep a fully transparent navigation bar free of the system contrast scrim
        if (Color.alpha(color) == 0) {
            window.setNavigationBarContrastEnforced(false);
        }
        window.setNavigationBarColor(color);
    }

    /**
     * True for a null or recycled bitmap, logging which of the two it was; a recycled bitmap can
     * no longer be drawn.
     */
    public static boolean isInvalid(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return false;
        }
        GalleryLog.debug(TAG, "bitmap is " + (bitmap == null ? "null" : "recycled"));
        return true;
    }

    /**
     * Builds a new IHwActivitySplitterImplEx for the activity on each call and asks it for split
     * mode, caching nothing; a null activity is reported as not split.
     */
    public static boolean isSplitMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        return new IHwActivitySplitterImplEx(activity, false).isSplitMode();
    }

    /**
     * getIdentifier returns 0 when no framework id has that name, so callers get 0 both for a null
     * context and for an unknown name; getAndroidAttr does the same for attributes.
     */
    public static int getAndroidId(Context context, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "id", "android");
    }

    public static int getAndroidAttr(Context context, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "attr", "android");
    }

    /**
     * Locale.ROOT keeps the upper-casing independent of the device language, so for example
     * Turkish dotted and dotless i rules do not apply. A null context or a non-positive id gives
     * an empty string.
     */
    public static String getUpperCaseString(Context context, int id) {
        if (context == null || id <= 0) {
            return "";
        }
        return context.getResources().getString(id).toUpperCase(Locale.ROOT);
    }

    /**
     * Example in portrait with action bar 150, status bar 80, navigation bar 100, screen height
     * 2400, image top at y 300, text 60 px and title 40 px tall: marginTop = (230 − 100) / 2 = 65
     * and the image margin is 1200, giving 65 + 1200 − 300 − 30 − 20 = 915. Landscape uses half
     * the bar sum and half the screen width instead.
     */
    public static int computeEmptyAlbumLayoutTopPadding(View emptyImage, View emptyText, View emptyTitle) {
        int marginTop;
        int[] location;
        location = new int[]{0, 0};
        if (emptyImage != null) {
            emptyImage.getLocationOnScreen(location);
        }
        int emptyImageTopMargin = 0;
        int topBarHeight = LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
        if (LayoutHelper.isPort()) {
            marginTop = (topBarHeight - LayoutHelper.getNavigationBarHeight()) / 2;
            emptyImageTopMargin = (int) (((float) GalleryUtils.getHeightPixels()) * ONE_HALF);
        } else {
            marginTop = topBarHeight / 2;
            emptyImageTopMargin = (int) (((float) GalleryUtils.getWidthPixels()) * ONE_HALF);
        }
        int emptyTitleHeight = 0;
        // Holds half of the text's measured height; getMeasuredHeight re-measures each view it is
        // given.
        int emptyImageHeight = emptyText == null ? 0 : getMeasuredHeight(emptyText) / 2;
        if (emptyTitle != null) {
            emptyTitleHeight = getMeasuredHeight(emptyTitle) / 2;
        }
        return ((marginTop + emptyImageTopMargin) - location[1]) - emptyImageHeight - emptyTitleHeight;
    }

    /**
     * In multi-window, and in landscape on a device that is not full display, the layout is
     * centred (gravity 17 is CENTER) with no padding. In portrait or on a full display it is
     * centred horizontally (gravity 1) with top padding 0.4 × window − image / 2 − action bar; for
     * example 2000, 300 and 150 give 800 − 150 − 150 = 500. The title font is reduced first when
     * the scale exceeds its maximum.
     */
    public static void updateEmptyLayout(View emptyLayout, Context context) {
        if (!(emptyLayout instanceof LinearLayout)) {
            GalleryLog.debug(TAG, "emptylayout empty");
            return;
        }
        ImageView emptyAlbum = (ImageView) emptyLayout.findViewById(R.id.no_picture_photo);
        setEmptyImage(context, emptyAlbum, R.drawable.pic_empty_album_no_image, R.drawable.pic_empty_album_no_image_land);
        if (FontScaleUtils.isScaleExceedMaxLimit(context)) {
            adjustTextFontSize(emptyLayout, context);
        }
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            emptyLayout.setPadding(0, 0, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
        } else if (LayoutHelper.isPort() || ProductShape.isFullDisplay()) {
            int windowHeight = LayoutHelper.getWindowHeight(context);
            int actionBarHeight = LayoutHelper.getActionBarHeight();
            emptyLayout.setPadding(0, (int) (windowHeight * EMPTY_ALBUM_PROPORTION - (emptyAlbum == null ? 0 : getMeasuredHeight(emptyAlbum)) * ONE_HALF) - actionBarHeight, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(1);
        } else {
            emptyLayout.setPadding(0, 0, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
        }
    }

    /**
     * Sets the title to the body2 size in raw pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX), and
     * then FontScaleUtils caps it at the mid font size.
     */
    private static void adjustTextFontSize(View emptyLayout, Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "adjustTextFontSize, context null");
            return;
        }
        View view = emptyLayout.findViewById(R.id.no_picture_name);
        if (!(view instanceof TextView)) {
            GalleryLog.debug(TAG, "adjustTextFontSize, no_picture_name is not TextView");
            return;
        }
        TextView emptyTitle = (TextView) view;
        emptyTitle.setTextSize(0, (float) context.getResources().getDimensionPixelSize(R.dimen.emui_text_size_body2));
        FontScaleUtils.limitFontSizeToMid(context, emptyTitle);
    }

    /**
     * Unlike updateEmptyLayout, multi-window keeps a top padding of one action-bar height.
     * Otherwise the top padding comes from computeEmptyAlbumTopPadding and the sides reserve the
     * cutouts, and in landscape on a device that is not full display the right side also reserves
     * the navigation-bar height. Gravity 0 means no gravity, so placement rests on padding alone.
     */
    public static void updateEmptyLayoutInCalculation(View emptyLayout, Context context) {
        if (!(emptyLayout instanceof LinearLayout)) {
            return;
        }
        ImageView emptyAlbum = (ImageView) emptyLayout.findViewById(R.id.no_picture_photo);
        setEmptyImage(context, emptyAlbum, R.drawable.pic_empty_album_no_image, R.drawable.pic_empty_album_no_image_land);
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            emptyLayout.setPadding(0, getActionBarHeight(context), 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
            return;
        }
        emptyLayout.setPadding(getLeftCutOutSize(false), computeEmptyAlbumTopPadding(emptyAlbum, emptyLayout.findViewById(R.id.empty_album_sub_layout), context), getRightCutOutSize(false, (LayoutHelper.isPort() || ProductShape.isFullDisplay()) ? 0 : LayoutHelper.getNavigationBarHeight()), 0);
        ((LinearLayout) emptyLayout).setGravity(0);
    }

    /**
     * Behaves like updateEmptyLayout without the font adjustment, except that the portrait top
     * padding also subtracts topView's measured height. For example, the 500 px case with a 120 px
     * topView becomes 380, which keeps the image at the same window position below the extra
     * header.
     */
    public static void updateEmptyLayoutWithTopView(View emptyLayout, View topView, Context context) {
        if (!(emptyLayout instanceof LinearLayout)) {
            return;
        }
        ImageView emptyAlbum = (ImageView) emptyLayout.findViewById(R.id.no_picture_photo);
        setEmptyImage(context, emptyAlbum, R.drawable.pic_empty_album_no_image, R.drawable.pic_empty_album_no_image_land);
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            emptyLayout.setPadding(0, 0, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
        } else if (LayoutHelper.isPort() || ProductShape.isFullDisplay()) {
            int windowHeight = LayoutHelper.getWindowHeight(context);
            int actionBarHeight = LayoutHelper.getActionBarHeight();
            int topViewHeight = topView == null ? 0 : getMeasuredHeight(topView);
            emptyLayout.setPadding(0, (int) (windowHeight * EMPTY_ALBUM_PROPORTION - (emptyAlbum == null ? 0 : getMeasuredHeight(emptyAlbum)) * ONE_HALF) - actionBarHeight - topViewHeight, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(1);
        } else {
            emptyLayout.setPadding(0, 0, 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
        }
    }

    /**
     * Same as updateEmptyLayoutInCalculation but with no side padding for cutouts or the
     * navigation bar.
     */
    public static void updateEmptyLayoutActionBar(View emptyLayout, Context context) {
        if (!(emptyLayout instanceof LinearLayout)) {
            return;
        }
        ImageView emptyAlbum = (ImageView) emptyLayout.findViewById(R.id.no_picture_photo);
        setEmptyImage(context, emptyAlbum, R.drawable.pic_empty_album_no_image, R.drawable.pic_empty_album_no_image_land);
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            emptyLayout.setPadding(0, getActionBarHeight(context), 0, 0);
            ((LinearLayout) emptyLayout).setGravity(17);
            return;
        }
        emptyLayout.setPadding(0, computeEmptyAlbumTopPadding(emptyAlbum, emptyLayout.findViewById(R.id.empty_album_sub_layout), context), 0, 0);
        ((LinearLayout) emptyLayout).setGravity(0);
    }

    /**
     * In portrait or on a full display the result is content × 0.4 − image / 2 + status bar, so
     * 2000, 300 and 80 give 730. Otherwise the title is centred in the space below the action bar:
     * (content − action bar − title) / 2 + action bar + status bar, so 1000, 150, 100 and 80 give
     * 375 + 230 = 605. A null context falls back to LayoutHelper's action-bar height.
     */
    public static int computeEmptyAlbumTopPadding(View emptyImage, View emptyTitle, Context context) {
        int statuBarHeight = LayoutHelper.getStatusBarHeight();
        int contentHeight = LayoutHelper.getWindowHeight(context);
        int actionBarHeight = context == null ? LayoutHelper.getActionBarHeight() : getActionBarHeight(context);
        int imageHeight = emptyImage == null ? 0 : getMeasuredHeight(emptyImage);
        int titleHeight = 0;
        if (emptyTitle != null) {
            titleHeight = getMeasuredHeight(emptyTitle);
        }
        if (LayoutHelper.isPort() || ProductShape.isFullDisplay()) {
            return (int) (contentHeight * EMPTY_ALBUM_PROPORTION - imageHeight * ONE_HALF) + statuBarHeight;
        }
        return (int) ((contentHeight - actionBarHeight - titleHeight) * ONE_HALF + actionBarHeight + statuBarHeight);
    }

    /**
     * Tablets and full-display devices get tabletResId and every other device gets phoneResId; the
     * five-argument overload also splits phones by orientation, where 1 is
     * Configuration.ORIENTATION_PORTRAIT.
     */
    public static void setEmptyImage(Context context, ImageView emptyImage, int phoneResId, int tabletResId) {
        if (!(context == null || emptyImage == null)) {
            if (ProductShape.isTabletProduct(context) || ProductShape.isFullDisplay()) {
                emptyImage.setImageResource(tabletResId);
            } else {
                emptyImage.setImageResource(phoneResId);
            }
        }
    }

    public static void setEmptyImage(Context context, ImageView emptyImage, int phoneLandResId, int phonePortResId, int tabletResId) {
        if (!(context == null || emptyImage == null)) {
            if (ProductShape.isTabletProduct(context) || ProductShape.isFullDisplay()) {
                emptyImage.setImageResource(tabletResId);
            } else if (context.getResources().getConfiguration().orientation == 1) {
                emptyImage.setImageResource(phonePortResId);
            } else {
                emptyImage.setImageResource(phoneLandResId);
            }
        }
    }

    /**
     * Both specs have size 0 and mode 0 (MeasureSpec.UNSPECIFIED), so the view reports its natural
     * height with no parent constraint. The call replaces whatever measurement the last layout
     * pass stored on the view.
     */
    public static int getMeasuredHeight(View view) {
        if (view == null) {
            return 0;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        return view.getMeasuredHeight();
    }

    /**
     * States are tested in order and the first match wins: not enabled (-16842910, the negated
     * android.R.attr.state_enabled) gets alpha 127, pressed (16842919, state_pressed) gets 204,
     * and the empty set matches everything else with the colour unchanged. A view that is both
     * disabled and pressed therefore gets the disabled alpha.
     */
    public static ColorStateList createColorStateList(int color) {
        return new ColorStateList(new int[][]{new int[]{-16842910}, new int[]{16842919}, new int[0]}, new int[]{ColorUtils.setAlphaComponent(color, STATE_DISABLED_ALPHA), ColorUtils.setAlphaComponent(color, STATE_PRESSED_ALPHA), color});
    }

    /**
     * True in landscape or when the view's top is at screen y = 0; a null view leaves y at 0 and
     * so also returns true.
     */
    public static boolean isCalculateStatusBar(View view) {
        int[] location;
        location = new int[]{0, 0};
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        if (!LayoutHelper.isPort() || location[1] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the RGB channels and replaces the alpha with the given fraction in the range 0 to 1;
     * for example 0xFF2080FF with 0.5 gives alpha 0x80.
     */
    public static int getAlphaColor(int colorAttr, float alpha) {
        Color colorObj = Color.valueOf(colorAttr);
        return Color.argb(alpha, colorObj.red(), colorObj.green(), colorObj.blue());
    }

    /**
     * Passes colorTab 0, which is fully transparent, so this overload leaves the inner action_bar
     * view with a transparent background.
     */
    public static void setSplitBackgroundColor(Activity activity, int colorBackground, int color, HwToolbar toolbar) {
        setSplitBackgroundColor(activity, colorBackground, color, 0, toolbar);
    }

    /**
     * Colours up to four surfaces: the action bar's split background, the framework
     * action_bar_container view, the action_bar view with colorTab and, when given, the toolbar
     * together with its split drawable. The framework views are found by name through
     * getAndroidId.
     */
    public static void setSplitBackgroundColor(Activity activity, int colorBackground, int color, int colorTab, HwToolbar toolbar) {
        if (activity != null && activity.getActionBar() != null) {
            activity.getActionBar().setSplitBackgroundDrawable(new ColorDrawable(color));
            View contentView = activity.getWindow().getDecorView();
            View actionBarContainer = contentView.findViewById(getAndroidId(activity, "action_bar_container"));
            if (actionBarContainer != null) {
                actionBarContainer.setBackground(new ColorDrawable(colorBackground));
            }
            View actionBar = contentView.findViewById(getAndroidId(activity, "action_bar"));
            if (actionBar != null) {
                actionBar.setBackgroundColor(colorTab);
            }
            if (toolbar != null) {
                GalleryLog.debug(TAG, "mHwToolBarInPhotoBrowser is not null");
                toolbar.setBackground(new ColorDrawable(colorBackground));
                ActionBarEx.setSplitBackgroundDrawable(toolbar, new ColorDrawable(color));
            }
        }
    }

    /**
     * Portrait shows the status bar and any other orientation hides it, whereas
     * processStatusBarInLand only ever shows it, and only in landscape.
     */
    public static void processStatusBarInPort(Activity activity) {
        if (activity != null) {
            if (LayoutHelper.isPort(activity)) {
                showStatusBar(activity);
            } else {
                hideStatusBar(activity);
            }
        }
    }

    public static void processStatusBarInLand(Activity activity) {
        if (activity == null) {
            GalleryLog.debug(TAG, "processStatusBarInLand : activity is null");
        } else if (!LayoutHelper.isPort()) {
            showStatusBar(activity);
        }
    }

    /**
     * Clipping is installed only on API 21 or later, for a non-null view and a positive radius.
     * The outline is widened by radius past one edge, so the rounded corners on that side fall
     * outside the view and the side looks square, while the other side keeps rounded corners.
     */
    public static void setClipViewCornerRadius(View view, int radius) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                int left;
                int top;
                int right;
                int bottom;
                // A width or height of exactly 1 leaves the outline unset, so nothing is clipped
                // for that pass.
                if (view == null || view.getWidth() == 1 || view.getHeight() == 1) {
                    GalleryLog.warning(UIUtils.TAG, "setClipViewCornerRadius getOutline view is null");
                    return;
                }
                // RTL start media or LTR end media moves the left edge to −radius, so only the
                // right corners look rounded. The final branch (LTR start or RTL end) extends the
                // right edge instead, rounding only the left corners, and the middle branch rounds
                // all four. The literals 0 and 1 in the next test are LAYOUT_DIRECTION_LTR and
                // LAYOUT_DIRECTION_RTL.
                if ((view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && AdvanceUtils.isStartMedia(view)) || (view.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR && AdvanceUtils.isEndMedia(view))) {
                    left = -radius;
                    top = 0;
                    right = view.getWidth();
                    bottom = view.getHeight();
                } else if ((view.getLayoutDirection() != 0 || !AdvanceUtils.isStartMedia(view)) && (view.getLayoutDirection() != 1 || !AdvanceUtils.isEndMedia(view))) {
                    left = 0;
                    top = 0;
                    right = view.getWidth();
                    bottom = view.getHeight();
                } else {
                    left = 0;
                    top = 0;
                    right = view.getWidth() + radius;
                    bottom = view.getHeight();
                }
                outline.setRoundRect(left, top, right, bottom, (float) radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Prefers the pre-formatted pair stored under detail key 116 when it is a String[] of at least
     * two entries, none of them empty. Otherwise it formats getDetailShowTime with the user's date
     * and time settings, and a non-positive time yields two empty strings. The getDetails call is
     * wrapped in a trace section so that its cost shows up in traces.
     */
    public static Pair<String, String> getDateAndTime(MediaItem item, Context context) {
        if (item == null || context == null) {
            return new Pair<>("", "");
        }
        TraceControllerUtils.beginSection("UIUtils.readDetails");
        MediaDetails details = item.getDetails();
        TraceControllerUtils.endSection();
        Object dateAndTimeObj = details.getDetail(116);
        String[] dateAndTime = new String[0];
        if (dateAndTimeObj instanceof String[]) {
            dateAndTime = (String[]) dateAndTimeObj;
        }
        if (checkArray(dateAndTime) && dateAndTime.length > 1) {
            return new Pair<>(dateAndTime[0], dateAndTime[1]);
        }
        long dateAndTakenTime = item.getDetailShowTime();
        if (dateAndTakenTime <= 0) {
            return new Pair<>("", "");
        }
        String dateStr = GalleryUtils.getSettingFormatShortDateDependLocal(context, dateAndTakenTime);
        String timeStr = GalleryUtils.getSettingFormatOnlyTime(context, dateAndTakenTime);
        return new Pair<>(dateStr, timeStr);
    }

    /**
     * An empty array passes because no entry can fail; getDateAndTime rejects it through its
     * separate length check.
     */
    private static boolean checkArray(String[] strArray) {
        if (strArray == null) {
            GalleryLog.error(TAG, "strArray is null ");
            return false;
        }
        for (String str : strArray) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Breadth-first, so among the views carrying the tag the one nearest the root wins, and
     * siblings are checked in child order. Null children are skipped, and the result is empty when
     * no view has a non-null tag for key.
     */
    public static Optional<Object> findTagTraversal(View rootView, int key) {
        if (rootView == null) {
            return Optional.empty();
        }
        Queue<View> queue = new LinkedList<>();
        queue.add(rootView);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view != null) {
                Object object = view.getTag(key);
                if (object != null) {
                    return Optional.of(object);
                }
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (!queue.offer(viewGroup.getChildAt(i))) {
                            GalleryLog.debug(TAG, "offer view failed");
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Resolves the theme attribute to a resource id, then reads that id as a pixel dimension; 0
     * when the theme lacks the attribute (the device framework's themes are absent elsewhere).
     */
    public static int getSystemDimen(Context context, int attrId) {
        if (context == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, typedValue, true)) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(typedValue.resourceId);
    }

    public static int getDimen(Context context, int dimenId) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Start and end margins become maxWidth only on a full-display device outside multi-window,
     * and defaultWidth otherwise; layout params other than RelativeLayout or LinearLayout leave
     * the view unchanged. setPaddingForTahitiProduct applies the same choice to padding and keeps
     * the top and bottom values.
     */
    public static void setMarginForTahitiProduct(View view, int defaultWidth, int maxWidth, Activity activity) {
        if (view == null || activity == null) {
            GalleryLog.error(TAG, "setMarginForTahitiProduct: view or activity is null");
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (!ProductShape.isFullDisplay() || activity.isInMultiWindowMode()) {
                relativeLayoutParams.setMarginStart(defaultWidth);
                relativeLayoutParams.setMarginEnd(defaultWidth);
            } else {
                relativeLayoutParams.setMarginStart(maxWidth);
                relativeLayoutParams.setMarginEnd(maxWidth);
            }
            view.setLayoutParams(relativeLayoutParams);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!ProductShape.isFullDisplay() || activity.isInMultiWindowMode()) {
                linearLayoutParams.setMarginStart(defaultWidth);
                linearLayoutParams.setMarginEnd(defaultWidth);
            } else {
                linearLayoutParams.setMarginStart(maxWidth);
                linearLayoutParams.setMarginEnd(maxWidth);
            }
            view.setLayoutParams(linearLayoutParams);
        }
    }

    public static void setPaddingForTahitiProduct(View view, int defaultWidth, int maxWidth, Activity activity) {
        if (view == null || activity == null) {
            GalleryLog.error(TAG, "setPaddingForTahitiProduct: view or activity is null");
        } else if (!ProductShape.isFullDisplay() || activity.isInMultiWindowMode()) {
            view.setPadding(defaultWidth, view.getPaddingTop(), defaultWidth, view.getPaddingBottom());
        } else {
            view.setPadding(maxWidth, view.getPaddingTop(), maxWidth, view.getPaddingBottom());
        }
    }

    /**
     * Each column adds one unit of the first theme dimension, and one unit of the second theme
     * dimension plus a fixed 16 dp are added once; a theme attribute that cannot be resolved
     * contributes 0. For example, 4 columns with 8 px and 24 px dimensions and 16 dp = 48 px give
     * 32 + 24 + 48 = 104.
     */
    public static int calculateTotalSlotGap(Context context, int columnCount) {
        return (columnCount * getSystemDimen(context, 33620185)) + getSystemDimen(context, 33620168) + GalleryUtils.dpToPixel(16);
    }

    /**
     * Adds 2 dp per column plus the card start and end dimensions; for example, 3 columns at 6 px
     * each with 48 px start and end give 18 + 96 = 114. The plugin variant uses the card middle
     * dimension per column instead.
     */
    public static int calculateTotalSlotGapForDiscover(int columnCount, Context context) {
        return (columnCount * GalleryUtils.dpToPixel(2)) + getDimen(context, R.dimen.emui_dimens_card_start) + getDimen(context, R.dimen.emui_dimens_card_end);
    }

    public static int calculateTotalSlotGapForDiscoverPlugin(int columnNum, Context context) {
        return (columnNum * getDimen(context, R.dimen.emui_dimens_card_middle)) + getDimen(context, R.dimen.emui_dimens_card_start) + getDimen(context, R.dimen.emui_dimens_card_end);
    }

    /**
     * Gives the left offset of column colIndex: the padding plus colIndex steps of column width +
     * gutter, where the column width is (totalWidth − 2 × padding − (colNumber − 1) × gutter) /
     * colNumber using integer division. For example, padding 24, gutter 24, 4 columns, index 1 and
     * width 1080 give (1080 − 48 − 72) / 4 = 240, then 24 + 264 = 288.
     */
    public static int calculateGridMargin(int paddingValue, int gutterSize, int colNumber, int colIndex, int totalWidth) {
        return paddingValue + (((((totalWidth - (paddingValue * 2)) - ((colNumber - 1) * gutterSize)) / colNumber) + gutterSize) * colIndex);
    }

    /**
     * Rounds to the nearest pixel, with halves rounding up: 10 dp at density 2.75 is 27.5 and
     * becomes 28.
     */
    public static int dp2Px(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        return Math.round(context.getResources().getDisplayMetrics().density * dpValue);
    }

    public static float pixelToDp(Context context, float pxValue) {
        if (context == null) {
            return 0.0f;
        }
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The int overload rounds while the float overload does not, so 100 px at density 2.75 gives
     * 36 here and 36.36 from the float version. A null context gives 0.
     */
    public static int pixelToDp(Context context, int pxValue) {
        if (context == null) {
            return 0;
        }
        return Math.round(((float) pxValue) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts each edge separately through the rounding int overload, so the dp width can differ
     * by one from converting the pixel width directly. A null rect gives an all-zero rect.
     */
    public static Rect convertPixelRectToDp(Context context, Rect pixelRec) {
        if (pixelRec == null) {
            return new Rect(0, 0, 0, 0);
        }
        return new Rect(pixelToDp(context, pixelRec.left), pixelToDp(context, pixelRec.top), pixelToDp(context, pixelRec.right), pixelToDp(context, pixelRec.bottom));
    }

    /**
     * Renders at the drawable's intrinsic size into an ARGB_8888 bitmap after setBounds, because
     * draw paints only within the bounds. A null drawable gets a blank square bitmap whose side is
     * MediaItem.getTargetSize(2).
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return Bitmap.createBitmap(MediaItem.getTargetSize(2), MediaItem.getTargetSize(2), Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Optional<Bitmap> getBitmapFromDrawable(Drawable drawable, Rect rect) {
        if (drawable == null || rect == null) {
            return Optional.empty();
        }
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        // scale up so that the rect fits inside the bitmap
        float scale = Math.max((float) rect.right / bitmap.getWidth(), (float) rect.bottom / bitmap.getHeight());
        // Only enlarges: a 100 × 50 bitmap with rect (0, 0, 200, 50) gives scale max(2, 1) = 2, so
        // the bitmap becomes 200 × 100 before the 200 × 50 crop. A rect already inside the bitmap
        // gives a scale of 1 or less and no resize.
        if (scale > 1.0f) {
            Optional<Bitmap> scaledBitmap = Optional.ofNullable(BitmapUtils.resizeBitmapByScale(bitmap, scale, true));
            if (!scaledBitmap.isPresent()) {
                return Optional.empty();
            }
            bitmap = scaledBitmap.get();
        }
        return Optional.ofNullable(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()));
    }

    /**
     * Binds only an AbsListView, RecyclerView or ScrollView, and any other type is logged and
     * skipped. After binding, a positive left-side width becomes the scrollbar's relative end
     * padding, which mirrors in RTL.
     */
    public static void bindHwScrollBarView(ViewGroup view, HwScrollbarView scrollbarView) {
        if (view == null || scrollbarView == null) {
            GalleryLog.warning(TAG, "addScrollBarView scrollbarView or view is null");
            return;
        }
        if (view instanceof AbsListView) {
            HwScrollbarHelper.bindListView((AbsListView) view, scrollbarView);
        } else if (view instanceof RecyclerView) {
            HwScrollbarHelper.bindRecyclerView((RecyclerView) view, scrollbarView);
        } else if (view instanceof ScrollView) {
            HwScrollbarHelper.bindScrollView((ScrollView) view, scrollbarView);
        } else {
            GalleryLog.warning(TAG, "addScrollBarView view type is not valid");
            return;
        }
        int leftWidth = ProductFeature.getLeftSideWidth();
        if (leftWidth > 0) {
            scrollbarView.setPaddingRelative(0, 0, leftWidth, 0);
        }
    }

    /**
     * A multi-window window takes no left cutout; otherwise the value comes from
     * NotchScreenManager.
     */
    public static int getLeftCutOutSize(boolean isMultiWin) {
        return isMultiWin ? 0 : NotchScreenManager.getInstance().getLeftCutOutSize();
    }

    /**
     * The right inset is the cutout plus navigationBarWidth. It is 0 only in multi-window with no
     * navigation width, so a multi-window call that passes a width still adds the cutout.
     */
    public static int getRightCutOutSize(boolean isMultiWin, int navigationBarWidth) {
        if (isMultiWin && navigationBarWidth == 0) {
            return 0;
        }
        return NotchScreenManager.getInstance().getRightCutOutSize() + navigationBarWidth;
    }

    /**
     * Screen width in dp selects the band: under 320 gives 2, under 600 gives 4, under 840 gives
     * 8, and anything larger gives 12. For example, 1080 px at density 3 is 360 dp and gives 4. A
     * non-positive width, including the 0 that a null context produces, returns -1.
     */
    public static int getGridCount(Context context) {
        int screenWidth = pixelToDp(context, GalleryUtils.getWidthPixels());
        if (screenWidth > 0 && screenWidth < TWO_GRID_MAX_WIDTH_DP) {
            return 2;
        }
        if (screenWidth >= TWO_GRID_MAX_WIDTH_DP && screenWidth < FOUR_GRID_MAX_WIDTH_DP) {
            return 4;
        }
        if (screenWidth >= FOUR_GRID_MAX_WIDTH_DP && screenWidth < EIGHT_GRID_MAX_WIDTH_DP) {
            return 8;
        }
        if (screenWidth >= EIGHT_GRID_MAX_WIDTH_DP) {
            return 12;
        }
        GalleryLog.error(TAG, "get grid count error, return -1");
        return -1;
    }

    /**
     * The runnable goes through the view's message queue even with a delay of 0, so the
     * description is set only after the current message finishes. The two strings are joined with
     * no separator.
     */
    public static void initSearchViewContentDescription(View searchView, boolean isDefaultCreate) {
        int delayTime = isDefaultCreate ? SEARCH_VIEW_CONTENT_DELAY_TIME : 0;
        if (searchView != null) {
            searchView.postDelayed(() -> {
                TraceControllerUtils.beginSection("searchview ContentDescription");
                if (searchView.getContext() != null) {
                    searchView.setContentDescription(searchView.getContext().getString(R.string.search_action) + searchView.getContext().getString(R.string.search_advise_new));
                }
                TraceControllerUtils.endSection();
            }, (long) delayTime);
        }
    }

    /**
     * Acts only on home-vision products: it applies the dark style, then sets the TV background on
     * gallery_main_root when TvFeatureWrapper supplies one.
     */
    public static void decorateTvStyle(Context context, View rootView) {
        if (rootView != null && context != null && ProductShape.isHomeVision()) {
            ContextedUtils.applyDarkStyle(context);
            View mainRoot = rootView.findViewById(R.id.gallery_main_root);
            TvFeatureWrapper.getTvMainBackground(context.getApplicationContext()).ifPresent((Consumer<Drawable>) mainRoot::setBackground);
        }
    }

    /**
     * Compares one position with two bounds: equal to last gives TOP, equal to counts gives BOTTOM
     * and equal to both gives FULL. For example, (5, 5, 5) gives FULL and (3, 5, 9) gives MIDDLE.
     */
    public static CornerType calcAlbumCornerType(int position, int last, int counts) {
        if (position == last && position == counts) {
            return CornerType.CORNER_FULL;
        }
        if (position == last) {
            return CornerType.CORNER_TOP;
        }
        if (position == counts) {
            return CornerType.CORNER_BOTTOM;
        }
        return CornerType.CORNER_MIDDLE;
    }

    /**
     * The final height is the base plus a top extra and a bottom extra, each equal to the
     * emui_drawable_padding_s offset when it applies: TOP adds it once, BOTTOM once, FULL twice
     * and MIDDLE not at all, while IGNORE (the default case) uses ignoreHeight with no extra. For
     * example, 120 px with 8 px padding gives 128 for TOP and 136 for FULL. Nothing changes once
     * the font scale has hit its limit.
     */
    public static void setItemViewHeight(View view, CornerType cornerType, int itemHeight, int ignoreHeight) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null && !FontScaleUtils.isScaleHitLimit(context)) {
                int extraPadding = context.getResources().getDimensionPixelOffset(R.dimen.emui_drawable_padding_s);
                int bottomPadding = 0;
                int height = itemHeight;
                switch (cornerType) {
                    case CORNER_TOP:
                        break;
                    case CORNER_MIDDLE:
                        extraPadding = 0;
                        break;
                    case CORNER_BOTTOM:
                        bottomPadding = extraPadding;
                        extraPadding = 0;
                        break;
                    case CORNER_FULL:
                        bottomPadding = extraPadding;
                        break;
                    default:
                        height = ignoreHeight;
                        extraPadding = 0;
                        break;
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height + extraPadding + bottomPadding;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Uses reflection to reach RecyclerView's private mViewFlinger and replace its mOverScroller
     * with one that uses the quintic curve, zero bounce coefficients and flywheel off. Reflection
     * failures are only logged and leave the default scroller in place.
     */
    public static void setOverScrollerLimit(Context context, RecyclerView mRecyclerView) {
        if (context != null && mRecyclerView != null) {
            try {
                Field mViewFlingerField = Class.forName("androidx.recyclerview.widget.RecyclerView").getDeclaredField("mViewFlinger");
                mViewFlingerField.setAccessible(true);
                Object mViewFlinger = mViewFlingerField.get(mRecyclerView);
                Field mScrollerField = Class.forName("androidx.recyclerview.widget.RecyclerView$ViewFlinger").getDeclaredField("mOverScroller");
                mScrollerField.setAccessible(true);
                OverScroller mScroller = new OverScroller(context, QUINTIC_INTERPOLATOR, 0.0f, 0.0f, false);
                mScrollerField.set(mViewFlinger, mScroller);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                GalleryLog.debug(TAG, "setOverScrollerLimit exception " + e);
            }
        }
    }

    /**
     * Overrides RecyclerView's private fling-speed cap through reflection; a missing or
     * inaccessible field is logged and the default cap stays.
     */
    public static void setMaxFlingVelocity(RecyclerView mRecyclerView, int maxFlingVelocity) {
        if (mRecyclerView != null) {
            try {
                Field mMaxFlingVelocityField = RecyclerView.class.getDeclaredField("mMaxFlingVelocity");
                mMaxFlingVelocityField.setAccessible(true);
                mMaxFlingVelocityField.set(mRecyclerView, Integer.valueOf(maxFlingVelocity));
            } catch (IllegalAccessException | NoSuchFieldException e) {
                GalleryLog.debug(TAG, "setMaxFlingVelocity exception " + e);
            }
        }
    }

    /**
     * Items outside the range are refreshed through adapter notifications for [0, start) and (end,
     * count). Items in [start, end] are updated directly on their bound holders without a rebind,
     * and positions with no holder are skipped. For example, with 20 items, start 5 and end 9,
     * positions 0–4 and 10–19 are notified and 5–9 are set directly.
     */
    public static void updateAllSelectionState(int start, int end, Selectable.SelectState mode, RecyclerView mRecyclerView) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            adapter.notifyItemRangeChanged(0, start);
            adapter.notifyItemRangeChanged(end + 1, adapter.getItemCount() - end - 1);
            while (start <= end) {
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(start);
                if (holder instanceof Selectable) {
                    ((Selectable) holder).setSelectionMode(mode);
                }
                start++;
            }
        }
    }

    /**
     * Inflates the big-font confirm title layout with no parent, so the XML layout params of its
     * root are not applied, and puts title into the bigFont_title_tips text view.
     */
    public static Optional<View> initialCustomTitleView(Context context, String title) {
        if (context == null) {
            return Optional.empty();
        }
        Object layoutInflaterObj = context.getSystemService("layout_inflater");
        if (!(layoutInflaterObj instanceof LayoutInflater)) {
            GalleryLog.error(TAG, "object is not instanceof LayoutInflater");
            return Optional.empty();
        }
        View customTitleView = ((LayoutInflater) layoutInflaterObj).inflate(R.layout.dialog_comfirm_title_bigfont, (ViewGroup) null);
        if (customTitleView == null) {
            return Optional.empty();
        }
        ((TextView) customTitleView.findViewById(R.id.bigFont_title_tips)).setText(title);
        return Optional.ofNullable(customTitleView);
    }

    /**
     * A history of -1 means no history and forces snapping. Otherwise it snaps only when the
     * shortest angle from the history is 68 degrees or more, and else keeps the history; snapping
     * rounds to the nearest multiple of 90 and maps 360 to 0. For example, (160, 90) gives 180,
     * (100, 90) gives 90, (300, 0) gives 0 because 360 − 300 = 60, and (350, -1) gives 0.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean orientationChanged = false;
        if (orientationHistory != -1) {
            int dist = Math.abs(orientation - orientationHistory);
            if (Math.min(dist, 360 - dist) >= ORIENTATION_HYSTERESIS) {
                orientationChanged = true;
            }
        } else {
            orientationChanged = true;
        }
        if (orientationChanged) {
            return (((orientation + 45) / 90) * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The top margin becomes the notch height only in notch-hide mode, in portrait and outside
     * multi-window, and is reset to 0 otherwise. Params that are neither RelativeLayout nor
     * FrameLayout are reapplied unchanged.
     */
    public static void updateLayout(RelativeLayout viewLayout, boolean inMultiWindowMode) {
        if (viewLayout != null) {
            int notchHeight = getNotchHeight(inMultiWindowMode);
            GalleryLog.debug(TAG, "setViewForNotch notchHeight: " + notchHeight);
            ViewGroup.LayoutParams lp = viewLayout.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).topMargin = notchHeight;
            } else if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).topMargin = notchHeight;
            } else {
                GalleryLog.debug(TAG, "setViewForNotch lp is ViewGroup");
            }
            viewLayout.setLayoutParams(lp);
        }
    }

    private static int getNotchHeight(boolean inMultiWindowMode) {
        NotchScreenManager instance = NotchScreenManager.getInstance();
        GalleryLog.debug(TAG, "setViewForNotch isInMultiWindowMode: " + inMultiWindowMode);
        if (instance.isNotchSwitchHideMode() && LayoutHelper.isPort() && !inMultiWindowMode) {
            return instance.getNotchHeight();
        }
        return 0;
    }

    /**
     * Removing any pending message 18 first makes the call debounce: repeated calls within 1500 ms
     * leave a single message, delivered 1500 ms after the last call.
     */
    public static void sendSetBackgroundMsg(Handler dvHandler) {
        if (dvHandler != null) {
            dvHandler.removeMessages(18);
            dvHandler.sendEmptyMessageDelayed(18, 1500);
        }
    }

    public static void setDefaultBackground(Window aWindow) {
        if (aWindow != null) {
            aWindow.setBackgroundDrawableResource(R.color.default_background_gray);
        }
    }

    /**
     * A position has a top edge when it is 0 or its upper neighbour is selected, and a bottom edge
     * when it is last or its lower neighbour is selected. Both edges give FULL and one gives TOP
     * or BOTTOM; with neither, an unselected position is MIDDLE and a selected one is IGNORE. For
     * example, with count 10 and selected [2], position 1 gives BOTTOM, 3 gives TOP, 5 gives
     * MIDDLE and 2 gives IGNORE.
     */
    public static CornerType getCornerType(int position, List<Integer> selectedItems, int count) {
        boolean hasTop = position == 0 || (selectedItems != null && selectedItems.contains(Integer.valueOf(position - 1)));
        boolean hasBottom = position == count - 1 || (selectedItems != null && selectedItems.contains(Integer.valueOf(position + 1)));
        if (hasTop && hasBottom) {
            return CornerType.CORNER_FULL;
        }
        if (hasTop) {
            return CornerType.CORNER_TOP;
        }
        if (hasBottom) {
            return CornerType.CORNER_BOTTOM;
        }
        if (selectedItems == null || !selectedItems.contains(Integer.valueOf(position))) {
            return CornerType.CORNER_MIDDLE;
        }
        return CornerType.CORNER_IGNORE;
    }
}
