/*
 * Shows a one-time, full-screen year-view tips dialog when the owning fragment resumes, and stops
 * showing it once the user presses the positive button. The constructor registers this object as a
 * lifecycle observer only when year view is supported, isSenior is false and the guide is still
 * pending. The need-to-show flag is static, so all instances share it; it is read from shared
 * preferences once and then cached. setIsNeedToShow updates both the cache and the preference.
 * While the dialog is up, the activity window alpha drops to 0.8 and returns to 1.0 on cancel or
 * confirm.
 */
package com.huawei.gallery.app.timeline.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserManager;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

public class TipsViewManager implements LifecycleObserver {
    private static final float DIALOG_BACKGROUND_ALPHA = 0.8f;
    private static final String KEY_NEED_SHOW_YEAR_VIEW_GUIDE = "key-need-show-year-view-guide";
    private static final float NORMAL_ALPHA = 1.0f;
    // Title text size used when the font scale hits its limit.
    private static final float TIPS_VIEW_TITLE_TEXT_SIZE_BIG_FONT = 20;
    /**
     * Cached copy of the preference, which defaults to true when the key has never been written.
     */
    private static boolean sIsNeedToShow;
    /**
     * Set only after a preference read; on home-vision products it stays false, but isNeedToShow
     * returns false before checking it there.
     */
    private static boolean sIsInitialized;
    private AlertDialog mYearViewTipDialog;
    private Activity mActivity;

    public TipsViewManager(Fragment fragment, boolean isSenior) {
        mActivity = fragment.getActivity();
        // If any condition fails, no observer is added, so resume and destroy never run for this
        // instance.
        if (SystemPropertiesManager.getInstance().isSupportYearView() && !isSenior
                && isNeedToShow(mActivity)) {
            fragment.getLifecycle().addObserver(this);
        }
    }

    public synchronized static void init(Context context) {
        if (ProductShape.isHomeVision()) {
            return;
        }
        sIsNeedToShow = SharePreferenceUtils.getBoolean(context, KEY_NEED_SHOW_YEAR_VIEW_GUIDE, true);
        sIsInitialized = true;
    }

    /**
     * The first call loads the flag from preferences; later calls return the cached value without
     * reading storage again.
     */
    public static boolean isNeedToShow(Context context) {
        if (ProductShape.isHomeVision()) {
            return false;
        }
        if (!sIsInitialized) {
            init(context);
        }
        return sIsNeedToShow;
    }

    public synchronized static void setIsNeedToShow(boolean isNeedToShow, Context context) {
        sIsNeedToShow = isNeedToShow;
        SharePreferenceUtils.putBoolean(context, KEY_NEED_SHOW_YEAR_VIEW_GUIDE, isNeedToShow);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        if (!isNeedToShow(mActivity)) {
            return;
        }
        // Repeated ON_RESUME events reuse the existing dialog instead of stacking a second one,
        // and the same dialog is kept until destroy.
        if (mYearViewTipDialog != null) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.year_view_tips_dialog, null);
        if (FontScaleUtils.isScaleHitLimit(mActivity)) {
            TextView title = view.findViewById(R.id.year_view_tips_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIPS_VIEW_TITLE_TEXT_SIZE_BIG_FONT);
        }
        // The tips dialog is shown full screen.
        mYearViewTipDialog = new AlertDialog.Builder(mActivity).setOnCancelListener(
                dialog -> PhotoBrowserManager.setWindowAlpha(mActivity, NORMAL_ALPHA))
                .setPositiveButton(R.string.button_got_it, (dialog, which) -> {
                    // Persisting false makes later isNeedToShow calls return false, so future
                    // resumes and destroys exit early.
                    setIsNeedToShow(false, mActivity);
                    PhotoBrowserManager.setWindowAlpha(mActivity, NORMAL_ALPHA);
                }).create();
        // Fullscreen flags can be applied only when the created dialog already has a window.
        if (mYearViewTipDialog.getWindow() != null) {
            mYearViewTipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mYearViewTipDialog.setView(view);
        mYearViewTipDialog.show();
        // The dimming is applied after show and undone only by the cancel and positive-button
        // listeners.
        PhotoBrowserManager.setWindowAlpha(mActivity, DIALOG_BACKGROUND_ALPHA);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Once the user has confirmed, the positive button has already closed the dialog, so only
        // a still-pending guide is dismissed here.
        if (!isNeedToShow(mActivity)) {
            return;
        }
        DialogUtils.dismissDialogSafely(mYearViewTipDialog, mActivity);
    }
}
