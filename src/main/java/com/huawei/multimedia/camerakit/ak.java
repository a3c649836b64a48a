package com.huawei.multimedia.camerakit;

import android.view.View;

/**
 * Tells an over-scroll decorator which view it moves and whether that view is at either end of
 * its content.
 */
public interface ak {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
