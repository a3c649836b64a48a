/*
 * Stand-in for the device framework's ViewEx (com.huawei.android.view), which plays the device's
 * own haptic feedback for a view; here the platform's long-press feedback.
 */

package com.huawei.android.view;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Haptic feedback of a view.
 */
public class ViewEx {
    public static boolean performHwHapticFeedback(View view, int feedbackType, int flags) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
}
