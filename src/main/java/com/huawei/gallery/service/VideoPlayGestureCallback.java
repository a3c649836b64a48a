package com.huawei.gallery.service;

import com.huawei.gallery.util.SafeIntent;

/**
 * Receives gesture intents delivered to VideoPlayGestureService, already wrapped in SafeIntent.
 */
public interface VideoPlayGestureCallback {
    /**
     * Handles a video play gesture event.
     *
     * @param intent the gesture event intent
     */
    void processVideoPlayGesture(SafeIntent intent);
}
