/*
 * Stand-in for the device framework's HwFoldScreenManagerEx (com.huawei.android.fsm), the fold
 * state service of foldable devices. The device here does not fold: it is never foldable, its
 * state and display mode stay 0 (unknown) and no change is ever reported.
 */

package com.huawei.android.fsm;

import android.os.Bundle;

/**
 * Fold state and display mode of a foldable device.
 */
public class HwFoldScreenManagerEx {
    /**
     * Told of a new fold state.
     */
    public interface FoldableStateListener {
        void onStateChange(Bundle bundle);
    }

    /**
     * Told of a new display mode (full, main or sub screen).
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }

    public static boolean isFoldable() {
        return false;
    }

    public static int getFoldableState() {
        return 0;
    }

    public static int getDisplayMode() {
        return 0;
    }

    public static boolean registerFoldableState(FoldableStateListener listener, int type) {
        return false;
    }

    public static boolean registerFoldDisplayMode(FoldDisplayModeListener listener) {
        return false;
    }
}
