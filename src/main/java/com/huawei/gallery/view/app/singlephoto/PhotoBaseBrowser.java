/*
 * Shared base for single-photo browser pages. It maps the class's own bitmask mFlags onto window
 * layout flags, keeps the screen on while the device is plugged in, and turns fingerprint or D-pad
 * keys into simulated horizontal swipes on the view pager. It registers for status-bar clicks in
 * onCreate and unregisters in onDestroy. onResume applies the window flags, builds the action bar
 * and, when the plugged bit is set, registers a battery receiver that onPause removes. Most other
 * methods are empty hooks or return false for subclasses to override.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.view.KeyEventEx;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionBarViewModel;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.broadcast.ClickStatusBarCallBack;
import com.huawei.gallery.broadcast.ClickStatusBarReceiver;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.util.ChipUtils;

import java.lang.reflect.Field;

public class PhotoBaseBrowser implements ClickStatusBarCallBack {
    /**
     * Values for the isNeedAnim argument of hideBars and showBars.
     */
    protected static final boolean NO_ANIM = false;
    protected static final boolean WITH_ANIM = true;
    protected static final int FLAG_HIDE_STATUS_BAR = 0x02;
    protected static final int FLAG_TRANSLUCENT_NAVIGATION = 0x10;
    protected static final int FLAG_FULLSCREEN = 0x20;
    protected static final int FLAG_TRANSLUCENT_STATUS = 0x40;
    protected static final int FLAG_SCREEN_ON_ALWAYS = 0x800;
    protected static final int FLAG_SCREEN_ON_WHEN_PLUGGED = 0x400;
    protected static final int FLAG_ALLOW_LOCK_WHILE_SCREEN_ON = 0x1000;
    protected static final int FLAG_SHOW_WHEN_LOCKED = 0x2000;

    protected static final int MSG_HIDE_BARS = 1;
    protected static final int MSG_HIDE_STATUS_BAR = 2;
    protected static final int MSG_START_RECOGNIZE = 150;
    protected static final int MSG_PLAY_SLIDESHOW = 100;
    protected static final int MSG_FINISH_STATE = 50;
    protected static final int MSG_RUN_OBJECT = 60;
    protected static final int MSG_UPDATE_SHARE_URI = 15;
    protected static final int MSG_SWITCH_TO_LIST_SLOT = 51;
    protected static final int MSG_GOTO_CAMERA_EMPTY = 70;
    protected static final int REQUEST_SLIDESHOW = 103;
    public static final int REQUEST_PHOTOSHARE_GET_TARGETALBUM_FROM_PHOTOPAGE = 300;
    /**
     * The simulated swipe runs between 10% and 90% of the pager width, at half its height.
     */
    private static final float START_SCROLL_HORIZON_SCALE = 0.1f;
    private static final float END_SCROLL_HORIZON_SCALE = 1 - START_SCROLL_HORIZON_SCALE;
    private static final float SCROLL_VERTICAL_SCALE = 0.5f;
    /**
     * Gap between successive simulated touch events. The swipe has at most TOUCH_EVENT_NUMBERS
     * move events.
     */
    private static final long TOUCH_EVENT_TIME_STEP = 40; /* ms */
    /**
     * Obtained through ViewModelProvider on the activity, so every holder in that activity gets
     * the same instance.
     */
    protected final ActionBarViewModel mActionBarViewModel;
    private static final int TOUCH_EVENT_NUMBERS = 10;
    /**
     * Built from the FLAG_ constants above. setScreenFlags reads it, and so do onResume and
     * onPause for the plugged bit.
     */
    protected int mFlags;
    protected int mBackgroundColor;
    protected int mTransBackgroundColor;
    protected AbstractGalleryActivity mActivity;
    protected HwViewPager mViewPager;
    protected boolean mIsInAnimation;
    protected boolean mIsCameraBackNeedAlphaAnimation;
    protected boolean mIsNeedShowPhotoWithAnim;
    static final String TAG = LogTags.getAppTag("PhotoBaseBrowser");

    /**
     * Both colors are read once here, so a later theme change does not update them.
     */
    protected PhotoBaseBrowser(AbstractGalleryActivity abstractGalleryActivity) {
        mActivity = abstractGalleryActivity;
        mBackgroundColor = mActivity.getResources().getColor(R.color.default_background);
        mTransBackgroundColor = BackgroundUtils.getDefaultBackgroundColorId(mActivity);
        // Scoped to the activity, not to this browser, so the view model outlives a browser that
        // is recreated inside the same activity.
        mActionBarViewModel = new ViewModelProvider(mActivity)
                .get(ActionBarViewModel.class);
    }

    protected void onDestroy() {
        ClickStatusBarReceiver.getInstance().unRegisterClickStatusBarRec(this);
    }

    protected void onCreate() {
        ClickStatusBarReceiver.getInstance().registerClickStatusBarRec(this);
    }

    /**
     * Every window flag handled here is either set or cleared, never left as it was. Calling it
     * again after mFlags or the plugged state changes therefore brings the window fully in line.
     */
    public void setScreenFlags() {
        final Window window = mActivity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Example: with mFlags = 0x400 the flag is cleared while on battery. After a battery
        // broadcast reports plugged, mIsPlugged becomes true and the next call sets it.
        if ((0 != (mFlags & FLAG_SCREEN_ON_ALWAYS))
                || (mIsPlugged && (0 != (mFlags & FLAG_SCREEN_ON_WHEN_PLUGGED)))) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if ((0 != (mFlags & FLAG_ALLOW_LOCK_WHILE_SCREEN_ON))) {
            params.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        }

        if ((0 != (mFlags & FLAG_SHOW_WHEN_LOCKED))) {
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }

        // Remove notification bar.
        if ((0 != (mFlags & FLAG_FULLSCREEN))
                || (!LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode())) {
            // Fullscreen is also forced in landscape outside multi-window mode, even when
            // FLAG_FULLSCREEN is not in mFlags.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        setTranslucentFlag(params);
        // The notch step reads and writes the window attributes itself before the final write
        // below.
        setFlagsForNotch();

        window.setAttributes(params);
    }

    private void setTranslucentFlag(final WindowManager.LayoutParams params) {
        // translucent navigation bar.
        if ((0 != (mFlags & FLAG_TRANSLUCENT_NAVIGATION))) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // transparent status bar.
        if ((0 != (mFlags & FLAG_TRANSLUCENT_STATUS))) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * Sets layoutInDisplayCutoutMode by reflection: 1 outside the new multi-window mode, 0 inside
     * it.
     */
    private void setFlagsForNotch() {
        if (!ApiHelper.IS_HAVA_LAYOUT_IN_DISPLAY_CUTOUT_MODE) {
            GalleryLog.debug(TAG, "no layout in display cutout mode");
            return;
        }

        GalleryLog.debug(TAG, "setFlagsForNotch");
        boolean needConsiderLayoutInCutout = !MultiWindowStatusHolder.isInNewMultiWindowMode();
        final Window window = mActivity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        final String layoutModeName = "layoutInDisplayCutoutMode";
        Class paramClass = params.getClass();
        // If reflection fails, the error is only logged and the window keeps its previous cutout
        // mode.
        try {
            Field layoutModeField = paramClass.getDeclaredField(layoutModeName);
            layoutModeField.setInt(params,
                    needConsiderLayoutInCutout ? 1 : 0);
            window.setAttributes(params);
        } catch (NoSuchFieldException e) {
            GalleryLog.warning(TAG, "NoSuchFieldException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            GalleryLog.warning(TAG, "IllegalAccessException: " + e.getMessage());
        }
    }

    /* whether the device is plugged */
    boolean mIsPlugged = false;
    /**
     * Tracks whether the device is plugged in. It calls setScreenFlags only when that state flips,
     * so repeated battery broadcasts with the same plug state cost nothing.
     */
    BroadcastReceiver mPowerIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                GalleryLog.debug(TAG, "mPowerIntentReceiver onReceive input args not right.");
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                final SafeIntent safeIntent = new SafeIntent(intent);
                // An EXTRA_PLUGGED value of 0 means the device runs on battery; any other value
                // counts as plugged.
                final boolean isPlugged = safeIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                if (isPlugged != mIsPlugged) {
                    mIsPlugged = isPlugged;
                    setScreenFlags();
                }
            }
        }
    };

    public void onResume() {
        setScreenFlags();
        createActionBar();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current plug
        // state at once.
        if (0 != (mFlags & FLAG_SCREEN_ON_WHEN_PLUGGED)) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mActivity.registerReceiver(mPowerIntentReceiver, intentFilter);
        }
    }

    protected void onPause() {
        // Uses the same bit check as onResume. The bit must keep its value between the two calls,
        // or registering and unregistering would not pair up.
        if (0 != (mFlags & FLAG_SCREEN_ON_WHEN_PLUGGED)) {
            mActivity.unregisterReceiver(mPowerIntentReceiver);
        }
    }

    /**
     * Returns null when the bundle has no path string or only an empty one.
     */
    protected final Path getItemPath(Bundle data) {
        String pathStr = BundleUtils.getString(data, "media-item-path");
        if (TextUtils.isEmpty(pathStr)) {
            return null;
        }
        return Path.fromString(pathStr);
    }

    public void createActionBar() {
        createActionBar(false);
    }

    public void createActionBar(boolean reCreate) {
    }

    /**
     * Consumes the key-up of the same fingerprint keys whose key-down onKeyDown handles. Because
     * the base onFingerprintKeyActivated returns false, nothing is consumed here unless a subclass
     * overrides it.
     */
    protected boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return onFingerprintKeyActivated() &&
                (KeyEventEx.getKeycodeFingerprintLeft() == keyCode
                        || KeyEventEx.getKeycodeFingerprintRight() == keyCode);

    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    protected void hideBars(boolean isNeedAnim) {
    }

    protected void showBars(boolean isNeedAnim) {
    }

    /**
     * Feeds the pager a down event, up to ten move events and an up event. Each step grows by a
     * tenth of the first step, so the drag speeds up. Example: for 100 to 900 the step is 80 and
     * grows by 8. The moves land at 180, 268, 364, 468, 580, 700 and 828; the next, at 964, would
     * pass 900, so it is undone and the up event lands at 828.
     */
    private static void scrollPage(final HwViewPager viewPager, float startX, float endX, float startY) {
        if (viewPager == null) {
            return;
        }
        // All events share this down time, while each event's own time moves 40 ms further along.
        final long now = SystemClock.uptimeMillis();
        long timeStamp = now;
        MotionEvent event = MotionEvent.obtain(now, timeStamp, MotionEvent.ACTION_DOWN,
                startX, startY, 0);
        viewPager.dispatchTouchEvent(event);
        event.recycle();
        GalleryLog.debug(TAG, "simulate action down");

        float deltaX = (endX - startX) / TOUCH_EVENT_NUMBERS;
        float addendDeltaX = deltaX / TOUCH_EVENT_NUMBERS;
        final float maxXThreshold = Math.max(startX, endX);
        final float minXThreshold = Math.min(startX, endX);
        // If start and end are equal, for example when the pager width is 0, every step is 0 and
        // all ten move events land on the same point.
        for (int i = 0; i < TOUCH_EVENT_NUMBERS; i++) {
            startX += deltaX;
            if (startX <= maxXThreshold && startX >= minXThreshold) {
                timeStamp += TOUCH_EVENT_TIME_STEP;
                event = MotionEvent.obtain(now, timeStamp, MotionEvent.ACTION_MOVE, startX, startY, 0);
                viewPager.dispatchTouchEvent(event);
                event.recycle();
                GalleryLog.debug(TAG, "simulate action move");
                deltaX += addendDeltaX;
            } else {
                // Takes back the step that overshot, so the up event stays inside the swipe range.
                startX -= deltaX;
                break;
            }
        }
        // The up event comes 40 ms after the last move; if no move was sent, it comes 40 ms after
        // the down event.
        event = MotionEvent.obtain(now, timeStamp + TOUCH_EVENT_TIME_STEP, MotionEvent.ACTION_UP, startX, startY, 0);
        viewPager.dispatchTouchEvent(event);
        event.recycle();
        GalleryLog.debug(TAG, "simulate action up");
    }

    /**
     * A forward slide drags from 90% to 10% of the width, and a backward slide the other way. In
     * right-to-left layouts the direction is flipped first.
     */
    public void switchPicture(boolean slideForward) {
        if (GalleryUtils.isLayoutRTL()) {
            slideForward = !slideForward;
        }

        if (mViewPager == null) {
            return;
        }
        int width = mViewPager.getWidth();
        int height = mViewPager.getHeight();
        GalleryLog.debug(TAG, "viewPager width: " + width + ", height: " + height);

        float startX = START_SCROLL_HORIZON_SCALE * width;
        float endX = END_SCROLL_HORIZON_SCALE * width;
        float startY = SCROLL_VERTICAL_SCALE * height;
        if (slideForward) {
            scrollPage(mViewPager, endX, startX, startY);
        } else {
            scrollPage(mViewPager, startX, endX, startY);
        }
    }

    /**
     * Fingerprint left goes forward and fingerprint right goes backward, but only when a subclass
     * turns fingerprint keys on. Any other key falls through to the D-pad mapping, and keys
     * outside it return false so the caller handles them.
     */
    protected boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (onFingerprintKeyActivated()) {
            if (KeyEventEx.getKeycodeFingerprintLeft() == keyCode) {
                switchPicture(true);
                GalleryLog.debug(TAG, "slide forward");
                return true;
            } else if (KeyEventEx.getKeycodeFingerprintRight() == keyCode) {
                switchPicture(false);
                GalleryLog.debug(TAG, "slide backward");
                return true;
            }
            GalleryLog.debug(TAG, "not support fingerprint, judge keyboard operation next.");
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                switchPicture(false);
                GalleryLog.debug(TAG, "keyboard left or up down, slide backward");
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchPicture(true);
                GalleryLog.debug(TAG, "keyboard right or down down, slide forward");
                return true;
            default:
                return false;
        }
    }

    public boolean onGenericMotionEvent(final MotionEvent event) {
        return false;
    }

    protected void onNavigationBarChanged(boolean show, int height) {
    }

    protected void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
    }

    protected void onConfigurationChanged(final Configuration newConfig) {
    }

    @Override
    public void backToWindowTop() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean isInAnimation() {
        return mIsInAnimation;
    }

    public void onActionItemClicked(final Action action) {
    }

    public boolean onInterceptActionItemClick(final Action action) {
        return false;
    }

    /**
     * Returns false here, so fingerprint navigation stays off unless a subclass overrides this.
     */
    protected boolean onFingerprintKeyActivated() {
        return false;
    }

    public void onCreateModeCompleted(final ActionBarStateBase actionBarState) {
    }

    /**
     * Acts only on Kirin 970 chips with a pager, and only when at least one of the two animations
     * is allowed. The spring animation is then enabled only at the first or last position. For
     * example, with count 5 it is on at positions 0 and 4 and off at 2. Each exit path calls
     * traceEnd exactly once.
     */
    protected void enableAnimation(int currentPosition, int count, boolean canShowScaleAnimation, boolean canShowTranslationAnimation) {
        TraceControllerUtils.traceBegin("setDynamicSpringAnimaitionEnabled");
        if (ChipUtils.isKirin970() && mViewPager != null) {
            if (!(canShowScaleAnimation
                    || canShowTranslationAnimation)) {
                TraceControllerUtils.traceEnd();
                return;
            }

            boolean canEnableAnim = (currentPosition == 0)
                    || (currentPosition == count - 1);
            GalleryLog.debug(TAG, "enableAnimation count:" + count + " position:" + currentPosition + " able:" + canEnableAnim);
            mViewPager.setDynamicSpringAnimaitionEnabled(canEnableAnim);
            TraceControllerUtils.traceEnd();
            return;

        }
        TraceControllerUtils.traceEnd();
    }
}
