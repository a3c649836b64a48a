package com.huawei.hvi.foundation.utils.mediasession;

import android.view.KeyEvent;

/**
 * Handles play and pause keys from headsets and other media buttons.
 */
public interface IMediaButtonHandler {
    void dispatchMediaButtonKeyEvent(KeyEvent event);
}
