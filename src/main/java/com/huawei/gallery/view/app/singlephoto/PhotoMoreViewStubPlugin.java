/*
 * Bridges the single-photo browser to an optional photo-more feature. The constructor asks
 * PhotoMorePolicy for a feature instance. If one exists, it is set up against the activity's main
 * root (or the browser root), and this plugin is registered as its outer delegate. A mostly
 * vertical upward scroll reaches canDoPhotoMore, which sets the local mode flag, hands the current
 * bitmap to the feature and tells both feature and browser to begin entering; later scrolls go
 * through onBrowseViewScroll. The feature reports back through changePhotoMoreStatus, and
 * lifecycle and configuration events are forwarded unchanged when a feature exists.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.photomore.IPhotoMoreFeature;
import com.huawei.gallery.feature.photomore.PhotoMorePolicy;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.Optional;

public class PhotoMoreViewStubPlugin extends PhotoBaseViewStubPlugin
    implements IPhotoMoreFeature.IPhotoMoreFeatureOuterDelegate {

    private static final String TAG = LogTags.getAppTag("PhotoMoreViewStubPlugin");
    /**
     * Stays null when the policy yields no instance, so the forwarding methods check it.
     * onBrowseViewUp and onQuitPhotoMoreMode rely instead on the mode flag, which canDoPhotoMore
     * sets only after finding this field non-null.
     */
    private IPhotoMoreFeature mPhotoMoreFeatureImpl;

    /**
     * Plugin-side mode flag, set only in canDoPhotoMore and cleared in changePhotoMoreStatus. It
     * is kept apart from the feature's own isInPhotoMoreMode, and canDoPhotoMore checks both
     * before entering.
     */
    private boolean mIsInPhotoMoreMode;
    private GuidePhotoMoreTipsClick mGuidePhotoMoreTipsClick = new GuidePhotoMoreTipsClick();
    /**
     * Cached guide preference, re-read from settings on each showPhotoMoreTipsDialog call and set
     * to false when the user confirms the dialog.
     */
    private boolean mIsNeedShowPhotoMoreGuide = true;
    private AlertDialog mTipsDialog;
    /**
     * Window alpha applied to the activity while the tips dialog is shown; the cancel and confirm
     * handlers put it back to 1.
     */
    private static final float DIALOG_ALPHA = 0.8f;

    /**
     * Title size in sp, used in place of the layout's size when the font scale has hit its limit.
     */
    private static final float TIPS_TITLE_SIZE_BIG_FONT = 20;

    public PhotoMoreViewStubPlugin(PhotoBrowseViewStubPluginManagement pluginManagement,
            Activity activity, PhotoBrowser browser, int photoMoreMargin) {
        super(pluginManagement, activity, browser);
        initPhotoMoreFeature(photoMoreMargin);
    }

    /**
     * Called from the constructor; once an instance exists, the null check makes a repeat call do
     * nothing. On failure it logs and leaves the field null, which turns the feature off for this
     * plugin. The root prefers the activity's gallery_main_root view and falls back to the
     * browser's root field.
     */
    private void initPhotoMoreFeature(int photoMoreMargin) {
        if (mPhotoMoreFeatureImpl == null) {
            Optional<IPhotoMoreFeature> photoMoreFeatureInstance =
                    PhotoMorePolicy.createPhotoMoreFeatureInstance();
            if (!photoMoreFeatureInstance.isPresent()) {
                GalleryLog.error(TAG, "initPhotoMoreFeature: createPhotoMoreFeatureInstance failed");
                return;
            }
            mPhotoMoreFeatureImpl = photoMoreFeatureInstance.get();
            ViewGroup root = mActivity.findViewById(R.id.gallery_main_root) != null
                    ? (ViewGroup) mActivity.findViewById(R.id.gallery_main_root)
                    : mPhotoBrowser.mRoot;
            mPhotoMoreFeatureImpl.initPhotoMoreFeatureManager(mActivity, mActivity, root,
                    photoMoreMargin);

            // Lets the feature call back into this plugin for mode changes, original downloads and
            // cinemagraph selection.
            mPhotoMoreFeatureImpl.setPhotoMoreFeatureOuterDelegate(this);
            mPhotoMoreFeatureImpl.setDefaultVisibility();
        }
    }

    /**
     * Returns false when there is no feature; otherwise the feature's scroll result is returned as
     * is.
     */
    public boolean onBrowseViewScroll(float distanceX, float distanceY, float velocityX,
            float velocityY) {
        return mPhotoMoreFeatureImpl != null
                && mPhotoMoreFeatureImpl.scroll(distanceX, distanceY, velocityX, velocityY);
    }

    /**
     * Pushes the browser's current photo and bitmap into the feature; does nothing without a
     * browser or feature.
     */
    public void setCurrentMediaItem() {
        if (mPhotoBrowser == null || mPhotoMoreFeatureImpl == null) {
            return;
        }
        mPhotoMoreFeatureImpl.setCurrentItem(mPhotoBrowser.getCurrentPhoto(),
                mPhotoBrowser.getCurrentBitmap());
    }

    /**
     * Decides whether a scroll starts photo-more. The gesture qualifies only when neither flag
     * reports the mode and the window is not in multi-window mode. It must also be mostly vertical
     * and upward: velocityY below zero, distanceY above zero, and each vertical magnitude larger
     * than its horizontal one. Example: distanceX 3, distanceY 20, velocityX 100, velocityY -900
     * qualifies; the same with velocityY 900 does not.
     */
    public boolean canDoPhotoMore(float distanceX, float distanceY, float velocityX,
            float velocityY) {
        if (mPhotoBrowser == null || mPhotoMoreFeatureImpl == null) {
            return false;
        }
        boolean isInMultiWindowMode = MultiWindowStatusHolder.isInMultiWindowMode();
        if (!mIsInPhotoMoreMode && !isInMultiWindowMode) {
            boolean canDoPhotoMore = velocityY < 0 && Math.abs(velocityX) < Math.abs(velocityY)
                    && distanceY > 0 && Math.abs(distanceX) < Math.abs(distanceY);

            GalleryLog.debug(TAG, "onScroll mIsInPhotoMoreMode false and canDoPhotoMore" + canDoPhotoMore);

            if (canDoPhotoMore && !mPhotoMoreFeatureImpl.isInPhotoMoreMode()) {
                // A HEIF photo whose bitmap is not yet available is rejected before the flag is
                // set, so a later gesture can try again.
                if (GalleryUtils.isHeifImage(mPhotoBrowser.getCurrentPhoto())
                        && mPhotoBrowser.getCurrentBitmap() == null) {
                    return false;
                }
                // The flag is set before entering starts and before the first scroll is forwarded,
                // so onBrowseViewUp and onQuitPhotoMoreMode already act on this gesture. The
                // return value is only the forwarded scroll's result, so the flag can be true
                // while this method returns false.
                mIsInPhotoMoreMode = true;
                mPhotoMoreFeatureImpl.setBitmap(mPhotoBrowser.getCurrentBitmap());
                mPhotoMoreFeatureImpl.beginToEnterPhotoMore();
                mPhotoBrowser.beginToEnterPhotoMore();

                // The trace section covers only the first forwarded scroll.
                TraceControllerUtils.beginSection("PhotoMore scroll");
                boolean isEnterPhotoMore = onBrowseViewScroll(distanceX, distanceY, velocityX,
                            velocityY);
                TraceControllerUtils.endSection();
                return isEnterPhotoMore;
            }
        }
        return false;
    }

    public void onNavigationBarChanged(boolean immersiveMode, int lastState) {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onNavigationBarChanged(immersiveMode, lastState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onConfigurationChanged(newConfig);
        }

    }

    public void onCreate() {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onCreate();
        }
    }

    public void onResume() {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onResume();
        }
    }

    public void onBrowseViewUp() {
        // The finger-up is forwarded only while the plugin's mode flag is set.
        GalleryLog.debug(TAG, "onBrowseViewUp mIsInPhotoMoreMode=" + mIsInPhotoMoreMode);
        if (mIsInPhotoMoreMode) {
            mPhotoMoreFeatureImpl.onPhotoPageUp();
        }
    }

    @Override
    public void onQuitPhotoMoreMode(boolean isBroken, int previousState) {
        // Asks the feature to leave only when the flag is set. The flag is not cleared here; that
        // happens in changePhotoMoreStatus.
        GalleryLog.debug(TAG, "now in onQuitPhotoMoreMode.");
        if (mIsInPhotoMoreMode) {
            mPhotoMoreFeatureImpl.leavePhotoMore(isBroken, previousState);
        }
    }

    /**
     * Interface of PhotoMoreFeatureOuterDelegate
     */
    @Override
    public void changePhotoMoreStatus() {
        // Resets the feature's state machine on every call. If the plugin was in the mode, it
        // clears the flag, shows the browser bars again and tells the plugin management to leave
        // the photo-more plugin.
        GalleryLog.debug(TAG, "now in changePhotoMoreStatus.");
        mPhotoMoreFeatureImpl.setInitStateForStateMachine();
        if (mIsInPhotoMoreMode) {
            mIsInPhotoMoreMode = false;
            if (mPhotoBrowser != null) {
                mPhotoBrowser.showBars(true);
            }
            mStubPluginManagement.leavePhotoMorePlugin();
        } else {
            mIsInPhotoMoreMode = false;
        }
    }

    @Override
    public boolean isInPhotoMoreMode() {
        return mIsInPhotoMoreMode;
    }

    /**
     * Interface of IPhotoMoreFeatureOuterDelegate
     */
    @Override
    public boolean onDownloadOrigin() {
        // Starts the browser's original download when there is a browser; both paths return false.
        if (mPhotoBrowser == null) {
            return false;
        }
        mPhotoBrowser.photoShareDownLoadOrigin();
        return false;
    }

    @Override
    public void onCinemaGraphSelected(String feature) {
        // Without a browser, the selection is logged and dropped.
        if (mPhotoBrowser == null) {
            GalleryLog.error(TAG, "PhotoBrowser is null");
            return;
        }
        mPhotoBrowser.onCinemaGraphSelected(feature);
    }

    public void clear(boolean isBroken) {
        // Leaves photo-more with a previous state of 1; nothing happens unless the mode flag is
        // set.
        onQuitPhotoMoreMode(isBroken, 1);
    }

    public void onPause() {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onPause();
        }
    }

    public void onDestroy() {
        if (mPhotoMoreFeatureImpl != null) {
            mPhotoMoreFeatureImpl.onDestroy();
        }
    }

    /**
     * Confirm handler. It writes false under the key that showPhotoMoreTipsDialog reads, updates
     * the cached flag and restores full window opacity.
     */
    private class GuidePhotoMoreTipsClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SharePreferenceUtils.putBoolean(mActivity,
                    "key-need-show-photo-more-guide", false);
            mIsNeedShowPhotoMoreGuide = false;
            PhotoBrowserManager.setWindowAlpha(mActivity, 1f);
        }
    }

    protected void showPhotoMoreTipsDialog(Context context, int resId) {
        // Defaults to true when the setting is absent. The method returns early on a null context
        // or once the guide has been confirmed. Otherwise it inflates the layout without a parent
        // and enlarges the title only at the font-scale limit.
        mIsNeedShowPhotoMoreGuide = GallerySettings.getBoolean(mActivity,
                "key-need-show-photo-more-guide", true);
        if (context == null || !mIsNeedShowPhotoMoreGuide) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(resId, null);

        if (FontScaleUtils.isScaleHitLimit(mActivity)) {
            TextView titleView = (TextView) view.findViewById(R.id.photomore_help_tips_title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIPS_TITLE_SIZE_BIG_FONT);
        }

        mTipsDialog = new AlertDialog.Builder(context)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PhotoBrowserManager.setWindowAlpha(mActivity, 1f);
                    }
                })
                .setPositiveButton(R.string.button_got_it, mGuidePhotoMoreTipsClick)
                .create();

        // FLAG_FULLSCREEN hides the status bar while the dialog window is shown; this is skipped
        // if the dialog has no window.
        Window window = mTipsDialog.getWindow();
        if (window != null) {
            mTipsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mTipsDialog.setView(view);
        mTipsDialog.show();
        // The activity is dimmed only after the dialog is shown.
        PhotoBrowserManager.setWindowAlpha(mActivity, DIALOG_ALPHA);
    }

    protected void dismissPhotoMoreTipsDialog() {
        // mTipsDialog stays null until the first dialog is built.
        DialogUtils.dismissDialogSafely(mTipsDialog, mActivity);
    }

}
