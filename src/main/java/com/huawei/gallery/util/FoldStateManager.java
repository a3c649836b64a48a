/*
 * Tracks the device's fold state and passes each change on to registered app listeners. The single
 * instance is built when the class loads: it reads the current state from HwFoldScreenManagerEx
 * and registers one platform listener. That listener's onStateChange records the previous and new
 * state and calls every registered FoldStateChangeListener with both. The isExpand, isFolded and
 * isHalfFolded queries read the cached state, so they stay at the initial value if registration
 * failed. addListener, removeListener and the notification loop all share one lock.
 */
package com.huawei.gallery.util;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.gallery.util.commonutils.BundleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing the fold state
 */
public class FoldStateManager {
    private static final String TAG = LogTags.getAppTag(FoldStateManager.class.getSimpleName());

    private static final FoldStateManager FOLD_STATE_MANAGER = new FoldStateManager();

    private final List<FoldStateChangeListener> mFoldStateListeners = new ArrayList<>();

    private final Object mLock = new Object();
    /**
     * Last state seen; written by the platform callback and read by the query methods.
     */
    private int mFoldableState;

    /**
     * State before the latest change, passed to listeners as oldState.
     */
    private int mOldFoldableState = 0;

    private FoldStateManager() {
        TraceControllerUtils.beginSection("FoldStateManager");
        mFoldableState = HwFoldScreenManagerEx.getFoldableState();

        registerFoldStateListener(mFoldableStateListener);
        TraceControllerUtils.endSection();
    }

    public static FoldStateManager getInstance() {
        return FOLD_STATE_MANAGER;
    }

    /**
     * Registration errors, including NoSuchMethodError on builds without this API, are logged and
     * swallowed, so construction never fails; the manager then simply sees no changes.
     */
    private void registerFoldStateListener(HwFoldScreenManagerEx.FoldableStateListener listener) {
        try {
            GalleryLog.debug(TAG, "registerFoldStateListener");
            HwFoldScreenManagerEx.registerFoldableState(listener, 1);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "registerFoldStateListener IllegalArgumentException");
        } catch (NoSuchMethodError e) {
            GalleryLog.error(TAG, "registerFoldStateListener NoSuchMethodError");
        } catch (Exception e) {
            GalleryLog.error(TAG, "registerFoldStateListener Exception");
        }
    }

    private HwFoldScreenManagerEx.FoldableStateListener mFoldableStateListener = new HwFoldScreenManagerEx.FoldableStateListener() {
        @Override
        public void onStateChange(Bundle bundle) {
            if (bundle == null) {
                GalleryLog.error(TAG, "onStateChange bundle is null");
                return;
            }
            int newFoldState = BundleUtils.getInt(bundle, "fold_state");
            GalleryLog.debug(TAG, "onStateChange oldFoldState " + mFoldableState + " newFoldState " + newFoldState);
            // A repeated report of the same state is ignored, so listeners see only real
            // transitions.
            if (mFoldableState == newFoldState) {
                return;
            }
            mOldFoldableState = mFoldableState;
            mFoldableState = newFoldState;

            TraceControllerUtils.beginSection("onFoldStateChange");

            // Listeners run while the lock is held on the callback's thread. A listener must not
            // add or remove listeners inside onFoldStateChange, because that would change the list
            // during iteration.
            synchronized (mLock) {
                for (FoldStateChangeListener foldStateChangeListener : mFoldStateListeners) {
                    foldStateChangeListener.onFoldStateChange(mOldFoldableState, mFoldableState);
                }
            }

            TraceControllerUtils.endSection();

            GalleryLog.debug(TAG, "onStateChange foldState " + mFoldableState);
        }
    };

    /**
     * Null and already registered listeners are ignored, so each listener is called at most once
     * per change.
     */
    public void addListener(FoldStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mLock) {
            if (!mFoldStateListeners.contains(listener)) {
                mFoldStateListeners.add(listener);
            }
        }
    }

    public void removeListener(FoldStateChangeListener listener) {
        synchronized (mLock) {
            mFoldStateListeners.remove(listener);
        }
    }

    /**
     * Returns whether screen is expand.
     *
     * @return is expand
     */
    public boolean isExpand() {
        return mFoldableState == 1;
    }

    /**
     * Returns whether screen is fold.
     *
     * @return is fold
     */
    public boolean isFolded() {
        return mFoldableState == 2;
    }

    /**
     * Returns whether screen is half folded.
     *
     * @return is half folded
     */
    public boolean isHalfFolded() {
        return mFoldableState == 3;
    }

    /**
     * Returns whether the given state is half folded.
     *
     * @return is half folded
     */
    public static boolean isHalfFolded(int currentDeviceState) {
        return currentDeviceState == 3;
    }

    /**
     * Both values are the raw fold_state numbers from the platform bundle, the same numbers the
     * is* methods compare against.
     */
    public interface FoldStateChangeListener {
        /**
         * Fold state change callback.
         *
         * @param oldState oldState
         * @param newState newState
         */
        void onFoldStateChange(int oldState, int newState);
    }
}
