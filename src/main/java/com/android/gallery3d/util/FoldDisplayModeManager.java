/*
 * Tracks the device's fold display mode through one eagerly created instance and passes changes on
 * to registered listeners. The constructor reads the current mode and registers the instance with
 * HwFoldScreenManagerEx. Each system callback re-reads the mode, and listeners are told only when
 * it differs from the cached value. The listener list is guarded by mLock for adding, removing and
 * notifying.
 */
package com.android.gallery3d.util;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.util.ArrayList;
import java.util.List;

public class FoldDisplayModeManager implements HwFoldScreenManagerEx.FoldDisplayModeListener {
    private static final String TAG = LogTags.getAppTag("FoldDisplayModeManager");
    // 子显示模式
    private static final int MODE_SUB_DISPLAY = 3;
    /**
     * Built during class initialization, so the mode read and the system registration happen the
     * first time the class is used.
     */
    private static final FoldDisplayModeManager FOLD_DISPLAY_MODE_LISTENER =
            new FoldDisplayModeManager();
    private final List<ScreenDisplayModeChangeListener> mListeners = new ArrayList<>();
    private final Object mLock = new Object();
    private int mDisplayMode;
    private FoldDisplayModeManager() {
        mDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
        // The mode is cached before registering, so a callback arriving right after registration
        // compares against a real value.
        registerFoldDisplayStateChangeListener(this);
        GalleryLog.debug(TAG, "FoldDisplayModeManager: mDisplayMode = " + mDisplayMode);
    }

    public static FoldDisplayModeManager getInstance() {
        return FOLD_DISPLAY_MODE_LISTENER;
    }

    @Override
    public void onScreenDisplayModeChange(int displayMode) {
        GalleryLog.debug(TAG, "onScreenDisplayModeChange " + displayMode);
        updateDisplayModeState();
    }

    /**
     * get current display mode.
     * @return display mode.
     */
    public int getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * whether the current display mode is the sub display mode.
     * @return true if in sub display mode.
     */
    public boolean isSubDisplayMode() {
        return mDisplayMode == MODE_SUB_DISPLAY;
    }

    /**
     * update display mode state
     */
    public void updateDisplayModeState() {
        TraceControllerUtils.beginSection("updateDisplayModeState");
        // The callback's displayMode argument is ignored and the mode is re-read here instead.
        // Example: cached 1, read 3, so the cache becomes 3 and each listener gets 3; reading 3
        // again notifies no one.
        int currentDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
        if (currentDisplayMode != mDisplayMode) {
            GalleryLog.debug(TAG, "currentDisplayMode = " + currentDisplayMode + "mDisPlayMode = " + mDisplayMode);
            mDisplayMode = currentDisplayMode;
            // Listeners run while mLock is held, so addListener and removeListener calls from
            // other threads wait until every listener returns.
            synchronized (mLock) {
                for (ScreenDisplayModeChangeListener listener : mListeners) {
                    listener.onScreenDisplayModeChange(mDisplayMode);
                }
            }
        }
        TraceControllerUtils.endSection();
    }

    private void registerFoldDisplayStateChangeListener(
            HwFoldScreenManagerEx.FoldDisplayModeListener listener) {
        // Failures are only logged, so the instance keeps its constructor-time mode until
        // updateDisplayModeState is called directly.
        try {
            GalleryLog.debug(TAG, "registerFoldDisplayStateChangeListener");
            HwFoldScreenManagerEx.registerFoldDisplayMode(listener);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG,
                    "Register fold display state change listener "
                            + "error with IllegalArgumentException");
        } catch (NoSuchMethodError e) {
            GalleryLog.error(TAG, "Not found such method.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "registerFoldDisplayStateChangeListener Exception");
        }
    }

    public void addListener(ScreenDisplayModeChangeListener listener) {
        // Null is ignored, but duplicates are kept and notified once per add.
        if (listener == null) {
            return;
        }
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ScreenDisplayModeChangeListener listener) {
        synchronized (mLock) {
            // Removes a single occurrence; a listener that is not present leaves the list
            // unchanged.
            mListeners.remove(listener);
        }
    }

    public interface ScreenDisplayModeChangeListener {
        void onScreenDisplayModeChange(int displayMode);
    }
}
