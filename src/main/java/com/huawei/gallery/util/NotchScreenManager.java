/*
 * Tracks the device's notch display setting, the notch and status bar heights and the current
 * display rotation, and turns them into per-edge cutout sizes for gallery layouts.
 * registerContentObserver must run first: it reads the secure setting, caches both heights,
 * watches the setting for changes, and either subscribes to system rotation callbacks or, on
 * tablets, leaves rotation to be re-read on each edge query. Setting changes notify
 * NotchScreenModeChangeListener instances, and a direct switch between the two landscape rotations
 * notifies LandScapeChangeListener instances. Both listener lists are guarded by S_LOCK.
 * setFlagsForNotch writes the chosen cutout mode into an activity window's attributes through
 * reflection.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.IHwRotateObserver;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.util.ProductShape;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NotchScreenManager {
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS = 1;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2;
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    private static final int DISPLAY_NOTCH_STATUS_HIDE = 1;
    private static final int DISPLAY_NOTCH_STATUS_DEFAULT = 0;
    static final String TAG = LogTags.getAppTag("NotchScreenManager");
    static final Object S_LOCK = new Object();
    /**
     * Created eagerly, but the heights, rotation and window manager stay at their initial values
     * until registerContentObserver runs.
     */
    private static final NotchScreenManager S_INSTANCE = new NotchScreenManager();
    /**
     * Last value read from the secure setting: 0 is the default mode and 1 is the hide mode; any
     * other value makes both mode checks return false.
     */
    private int mCurrentNotchStatus = DISPLAY_NOTCH_STATUS_DEFAULT;
    private int mNotchHeight = 0;
    private int mStatusBarHeight = 0;
    /**
     * Stays -1 until a display rotation is read, and -1 matches no Surface rotation constant, so
     * every rotation-based size getter returns 0 until then.
     */
    int mRotation = -1;
    /**
     * When true, no rotate observer is registered and each edge-size getter re-reads the rotation
     * through updateRotation instead.
     */
    private boolean mIsUpdateRotationManually = ProductShape.isTablet();
    private List<NotchScreenModeChangeListener> mListenerList = new ArrayList<>();
    List<LandScapeChangeListener> mLandScapeChangeListenerList = new ArrayList<>();
    GalleryAppImpl mGalleryAppImpl;
    private WindowManager mWindowManager;

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return S_INSTANCE;
    }

    /**
     * @param app GalleryAppImpl
     */
    public void registerContentObserver(GalleryAppImpl app) {
        // A null app returns before any field is set, so the heights stay 0 and mGalleryAppImpl
        // stays null.
        if (app == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        GalleryLog.debug(TAG, "Register NotchScreen ContentObserver");
        mGalleryAppImpl = app;
        // Reads the setting immediately, so the mode is correct before the first change callback
        // arrives and any mode listeners already added are notified.
        updateNotchSwitch(mGalleryAppImpl);
        mNotchHeight = UIUtils.getHeadAttachHeight(mGalleryAppImpl);
        mStatusBarHeight = UIUtils.getStatusBarHeight(mGalleryAppImpl);
        ContentResolver resolver = mGalleryAppImpl.getContentResolver();
        // The second argument also reports changes to descendant URIs; new Handler() binds to the
        // calling thread's Looper, so this method needs a thread that has one.
        resolver.registerContentObserver(Settings.Secure.getUriFor(DISPLAY_NOTCH_STATUS), true,
                new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        GalleryLog.debug(TAG, "Begin to change notchScreen switch state.");
                        updateNotchSwitch(mGalleryAppImpl);
                    }
                });
        Object service = mGalleryAppImpl.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            mWindowManager = (WindowManager) service;
            // Seeds mRotation so the edge getters work before the first rotation callback or
            // manual update.
            mRotation = mWindowManager.getDefaultDisplay().getRotation();
            if (!mIsUpdateRotationManually) {
                registerRotateObserver(mRotateObserver);
            }
        } else {
            GalleryLog.debug(TAG, "getSystemService change to WindowManager has some error.");
        }
    }

    private void updateRotation() {
        if (mWindowManager == null) {
            GalleryLog.error(TAG, "mWindowManager is null");
            return;
        }
        // Only a direct 90 to 270 or 270 to 90 switch notifies listeners: going from 0 to 90 just
        // stores 90, while going from 90 to 270 stores 270 and passes 270 to each listener.
        int lastRotation = mRotation;
        mRotation = mWindowManager.getDefaultDisplay().getRotation();
        if ((lastRotation == Surface.ROTATION_90 && mRotation == Surface.ROTATION_270)
                || (lastRotation == Surface.ROTATION_270 && mRotation == Surface.ROTATION_90)) {
            synchronized (S_LOCK) {
                for (LandScapeChangeListener listener : NotchScreenManager.getInstance()
                        .mLandScapeChangeListenerList) {
                    if (listener != null) {
                        listener.onLandScapeChange(mRotation);
                    }
                }
            }
        }
    }

    private void registerRotateObserver(IHwRotateObserver observer) {
        WindowManagerEx.registerRotateObserver(observer);
    }

    private IHwRotateObserver mRotateObserver = new IHwRotateObserver.Stub() {
        @Override
        public void onRotate(int lastRotation, int currentRotation) throws RemoteException {
            // Stores the rotation before the landscape check, so the edge getters see the new
            // value even when no listener is notified.
            mRotation = currentRotation;
            GalleryLog.debug(TAG, "onRotate mRotation: " + mRotation);
            if ((lastRotation == Surface.ROTATION_90 && currentRotation == Surface.ROTATION_270)
                    || (lastRotation == Surface.ROTATION_270 && currentRotation == Surface.ROTATION_90)) {
                synchronized (S_LOCK) {
                    for (LandScapeChangeListener listener : NotchScreenManager.getInstance()
                            .mLandScapeChangeListenerList) {
                        if (listener != null) {
                            listener.onLandScapeChange(currentRotation);
                        }
                    }
                }
            }
        }
    };

    /**
     * isNotchSwitchDefaultMode : on is default mode
     *
     * @return isNotchSwitchDefaultMode | current mode and product shape both
     */
    public boolean isNotchSwitchDefaultMode() {
        // Both mode checks also require a notch product, so on other devices both return false and
        // every cutout getter returns 0.
        return ProductShape.isNotchProduct() && mCurrentNotchStatus == DISPLAY_NOTCH_STATUS_DEFAULT;
    }

    /**
     * isNotchSwitchHideMode :on is hide mode
     *
     * @return isNotchSwitchHideMode | current mode and product shape both
     */
    public boolean isNotchSwitchHideMode() {
        return ProductShape.isNotchProduct() && mCurrentNotchStatus == DISPLAY_NOTCH_STATUS_HIDE;
    }

    final void updateNotchSwitch(Context application) {
        if (application != null) {
            // The content resolver comes from mGalleryAppImpl; the parameter only decides whether
            // the setting is read at all.
            ContentResolver resolver = mGalleryAppImpl.getContentResolver();
            mCurrentNotchStatus = Settings.Secure.getInt(resolver, DISPLAY_NOTCH_STATUS,
                    DISPLAY_NOTCH_STATUS_DEFAULT);
            // Listeners run while S_LOCK is held and the list is being iterated, so a callback
            // must not add or remove mode listeners.
            synchronized (S_LOCK) {
                for (NotchScreenModeChangeListener listener : mListenerList) {
                    if (listener != null) {
                        listener.onNotchScreenModeChanged();
                    }
                }
            }
            GalleryLog.debug(TAG, "NotchScreen switch changed, now state is: " + mCurrentNotchStatus);
        }
    }

    /**
     * addListener
     *
     * @param listener LandScapeChangeListener
     */
    public void addListener(LandScapeChangeListener listener) {
        synchronized (S_LOCK) {
            // Null and duplicate listeners are ignored, so one listener is called at most once per
            // event.
            if (listener != null && !mLandScapeChangeListenerList.contains(listener)) {
                mLandScapeChangeListenerList.add(listener);
            }
        }
    }

    /**
     * addListener
     *
     * @param listener NotchScreenModeChangeListener
     */
    public void addListener(NotchScreenModeChangeListener listener) {
        synchronized (S_LOCK) {
            if (listener != null && !mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    /**
     * removeListener
     *
     * @param listener LandScapeChangeListener
     */
    public void removeListener(LandScapeChangeListener listener) {
        synchronized (S_LOCK) {
            if (listener != null) {
                mLandScapeChangeListenerList.remove(listener);
            }
        }
    }

    /**
     * removeListener
     *
     * @param listener NotchScreenModeChangeListener
     */
    public void removeListener(NotchScreenModeChangeListener listener) {
        synchronized (S_LOCK) {
            if (listener != null) {
                mListenerList.remove(listener);
            }
        }
    }

    public int getNotchHeight() {
        return mNotchHeight;
    }

    /**
     * notch size
     *
     * @return size when show notch else 0
     */
    public int getCutOutSize() {
        // Gives the notch height only in hide mode on a screen that has a notch: with a notch
        // height of 80 the result is 80, and in any other case it is 0.
        boolean currentNotchMode = false;
        NotchScreenManager notchScreen = NotchScreenManager.getInstance();
        if (notchScreen.isNotchSwitchHideMode()
                && NotchScreenManager.getInstance().isCurrentScreenHasNotch()) {
            currentNotchMode = true;
        }

        return currentNotchMode ? mNotchHeight : 0;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /**
     * set SDK flag of full-screen display for notch screen.
     *
     * @param activity current activity.
     */
    public void setFlagsForNotch(Activity activity) {
        // Without this API support the window attributes are left unchanged.
        if (!ApiHelper.IS_HAVA_LAYOUT_IN_DISPLAY_CUTOUT_MODE) {
            GalleryLog.debug(TAG, "no layout in display cutout mode");
            return;
        }
        if (activity == null) {
            GalleryLog.debug(TAG, "activity is null");
            return;
        }
        // Re-reads the rotation through the activity's window manager, so the edge getters use
        // this activity's current orientation.
        resetWindowMangerAndRotation(activity);
        GalleryLog.debug(TAG, "setFlagsForNotch");
        Window window = activity.getWindow();
        LayoutParams layoutParams = window.getAttributes();
        // ALWAYS (1) only in notch default mode outside the new multi-window mode; otherwise
        // DEFAULT (0).
        int layoutInDisplayCutoutMode = (isNotchSwitchDefaultMode() && !MultiWindowStatusHolder
                .isInNewMultiWindowMode()) ? LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                : LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        try {
            // If the field is missing or not accessible, only a warning is logged and the window
            // keeps its previous attributes.
            Field reflectField = layoutParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            reflectField.setInt(layoutParams, layoutInDisplayCutoutMode);
            window.setAttributes(layoutParams);
        } catch (NoSuchFieldException e) {
            GalleryLog.warning(TAG, "NoSuchFieldException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            GalleryLog.warning(TAG, "IllegalAccessException: " + e.getMessage());
        }
    }

    /**
     * Also replaces the window manager cached at registration with the activity's, which later
     * manual rotation updates use.
     */
    private void resetWindowMangerAndRotation(Activity activity) {
        if (activity == null) {
            return;
        }
        TraceControllerUtils.beginSection("resetWindowMangerAndRotation");
        Object service = activity.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            mWindowManager = (WindowManager) service;
            GalleryLog.debug(TAG, "resetRotation begin mRotation: " + mRotation);
            mRotation = mWindowManager.getDefaultDisplay().getRotation();
            GalleryLog.debug(TAG, "resetRotation end mRotation: " + mRotation);
            // endSection is called on both branches so each beginSection is closed.
            TraceControllerUtils.endSection();
        } else {
            GalleryLog.debug(TAG, "getSystemService change to WindowManager has some error.");
            TraceControllerUtils.endSection();
        }
    }

    /**
     * getLeftNotchSize.
     *
     * @return leftNotchSize.
     */
    public int getLeftCutOutSize() {
        // Left, right, top and bottom each return the notch height for one rotation only: with a
        // notch height of 80, rotation 90 gives 80 here and 0 on the right, and rotation 270 gives
        // the reverse.
        if (!NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return 0;
        }
        if (MultiWindowStatusHolder.isInNewMultiWindowMode()) {
            return 0;
        }
        if (isCurrentScreenHasNotch()) {
            if (mIsUpdateRotationManually) {
                updateRotation();
            }
            GalleryLog.debug(TAG, "mRotation = " + mRotation);

            if (mRotation == Surface.ROTATION_90) {
                return mNotchHeight;
            }
        }
        return 0;
    }

    /**
     * getRightNotchSize.
     *
     * @return rightNotchSize.
     */
    public int getRightCutOutSize() {
        if (!NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return 0;
        }
        if (MultiWindowStatusHolder.isInNewMultiWindowMode()) {
            return 0;
        }
        if (isCurrentScreenHasNotch()) {
            if (mIsUpdateRotationManually) {
                updateRotation();
            }
            if (mRotation == Surface.ROTATION_270) {
                return mNotchHeight;
            }
        }
        return 0;
    }

    /**
     * getTopNotchSize.
     *
     * @return topNotchSize.
     */
    public int getTopCutOutSize() {
        if (!NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return 0;
        }
        // Unlike left and right, top and bottom keep their size in multi-window mode when the
        // product is a full display.
        if (MultiWindowStatusHolder.isInNewMultiWindowMode() && !ProductShape.isFullDisplay()) {
            return 0;
        }
        if (isCurrentScreenHasNotch()) {
            if (mIsUpdateRotationManually) {
                updateRotation();
            }
            // Rotation 0 puts the notch at the top edge.
            return mRotation == Surface.ROTATION_0 ? mNotchHeight : 0;
        }
        return 0;
    }

    /**
     * getBottomNotchSize.
     *
     * @return bottomNotchSize.
     */
    public int getBottomCutOutSize() {
        if (!NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return 0;
        }
        if (MultiWindowStatusHolder.isInNewMultiWindowMode() && !ProductShape.isFullDisplay()) {
            return 0;
        }
        if (isCurrentScreenHasNotch()) {
            if (mIsUpdateRotationManually) {
                updateRotation();
            }
            // Rotation 180 puts the notch at the bottom edge.
            return mRotation == Surface.ROTATION_180 ? mNotchHeight : 0;
        }
        return 0;
    }

    private boolean isCurrentScreenHasNotch() {
        // A notch counts as present on a notch product that is either not a full display or is a
        // Pal product.
        return ProductShape.isNotchProduct() && (!ProductShape.isFullDisplay()
                || ProductShape.isPalProduct());
    }

    /**
     * getHideModeStatusBarRightSize
     *
     * @return the size when notch mode is hide
     */
    public int getHideModeStatusBarRightSize() {
        // Unlike the edge getters, this one does not check isCurrentScreenHasNotch and returns the
        // notch height only at rotation 270 in hide mode.
        if (!NotchScreenManager.getInstance().isNotchSwitchHideMode()) {
            return 0;
        }
        if (mIsUpdateRotationManually) {
            updateRotation();
        }
        return (mRotation == Surface.ROTATION_270) ? mNotchHeight : 0;
    }

    /**
     * NotchScreenModeChangeListener
     */
    public interface NotchScreenModeChangeListener {
        void onNotchScreenModeChanged();
    }

    /**
     * LandScapeChangeListener
     */
    public interface LandScapeChangeListener {
        /**
         * Receives the new rotation, which updateRotation and the rotate observer only pass as 90
         * or 270.
         */
        void onLandScapeChange(int mRotation);
    }
}
