/*
 * Picks status bar and navigation bar colours for the current screen mode and pushes them to the
 * window and the toolbar. setMode stores the mode and applies it at once. invalidate applies the
 * stored mode again, for example after the toolbar changes. CUSTOM mode asks a delegate set
 * through setDelegate for the mode to apply. Every colour pair ends in setSystemBarColor, which
 * updates the toolbar's split background and both window bars together.
 */
package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.graphics.Color;

import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.util.ProductShape;

import huawei.android.widget.HwToolbar;

public class StatusNaviBarColorController {
    private static final float NAVIGATION_BAR_BG_ALPHA = 1f;
    public static final float DISCLOSE_NINETY_FIVE_DEGREE = 0.95f;

    public interface CustomDelegate {
        MODE getCustomMode();
    }

    public enum MODE {
        NORMAL,
        DISCLOSE,
        PHOTO_BROWSER,
        TRANSPARENT,
        SLIDE_HALF,
        CUSTOM,
        BURST,
    }

    private final int mPhotoBrowserBackgroundColor;
    private final int mStatusBarOriginColor;
    private final int mNavigationBarOriginColor;
    private final Activity mActivity;

    /**
     * Until setMode is called, the bars use the default background colour.
     */
    private MODE mCurrentMode = MODE.NORMAL;
    private CustomDelegate mDelegate;

    public StatusNaviBarColorController(Activity activity) {
        mActivity = activity;
        mPhotoBrowserBackgroundColor = BackgroundUtils.getDefaultBackgroundColorId(activity);
        mStatusBarOriginColor = mPhotoBrowserBackgroundColor;
        // The navigation colour is derived from the default background colour with an alpha factor
        // of 1f, and NORMAL, DISCLOSE and the fallback cases use it.
        mNavigationBarOriginColor = UIUtils.getAlphaColor(mStatusBarOriginColor, NAVIGATION_BAR_BG_ALPHA);
    }

    public void setDelegate(CustomDelegate delegate) {
        mDelegate = delegate;
    }

    public void setMode(MODE mode, HwToolbar toolbar) {
        mCurrentMode = mode;
        invalidate(toolbar);
    }

    public MODE getMode() {
        return mCurrentMode;
    }

    public void invalidate(HwToolbar toolbar) {
        invalidate(mCurrentMode, toolbar);
    }

    private void invalidate(MODE mode, HwToolbar toolbar) {
        switch (mode) {
            case CUSTOM:
                // The delegate's answer runs through this switch again; without a delegate, CUSTOM
                // acts like NORMAL.
                invalidate(mDelegate != null ?
                        mDelegate.getCustomMode() : MODE.NORMAL,
                        toolbar);
                break;
            case NORMAL:
                setSystemBarColor(mStatusBarOriginColor, mNavigationBarOriginColor, toolbar);
                break;
            case DISCLOSE:
                setSystemBarColor(mStatusBarOriginColor, mNavigationBarOriginColor, toolbar);
                break;
            case PHOTO_BROWSER:
                // In the photo browser both bars get the same colour: the background colour with
                // an alpha factor of 0.95.
                int colorWithAlpha = UIUtils.getAlphaColor(mPhotoBrowserBackgroundColor, DISCLOSE_NINETY_FIVE_DEGREE);
                setSystemBarColor(colorWithAlpha, colorWithAlpha, toolbar);
                break;
            case TRANSPARENT:
                setSystemBarColor(Color.TRANSPARENT, Color.TRANSPARENT, toolbar);
                break;
            case SLIDE_HALF:
                if ((LayoutHelper.isPort(mActivity) || MultiWindowStatusHolder.isInMultiWindowMode())
                        && !ProductShape.isPcMode(mActivity)) {
                    // in portrait or multi window mode, outside pc mode,
                    // the status bar is transparent
                    setSystemBarColor(Color.TRANSPARENT, mNavigationBarOriginColor, toolbar);
                } else {
                    // In landscape outside multi-window mode, or in PC mode, the status bar keeps
                    // the background colour.
                    setSystemBarColor(mStatusBarOriginColor, mNavigationBarOriginColor, toolbar);
                }
                break;
            case BURST:
                setSystemBarColor(Color.TRANSPARENT, Color.TRANSPARENT, toolbar);
                break;
            default:
                setSystemBarColor(mStatusBarOriginColor, mNavigationBarOriginColor, toolbar);
                break;
        }
    }

    /**
     * The status colour goes both to the toolbar's split background and to the window status bar,
     * so the toolbar and the window stay in the same colour.
     */
    private void setSystemBarColor(int statusBarColor, int navigationBarColor, HwToolbar toolbar) {
        UIUtils.setSplitBackgroundColor(mActivity, statusBarColor, navigationBarColor, toolbar);
        UIUtils.setStatusBarColor(mActivity.getWindow(), statusBarColor);
        UIUtils.setNavigationBarColor(mActivity.getWindow(), navigationBarColor);
    }
}
