package com.huawei.multimedia.camerakit;

/**
 * An over-scroll effect attached to a view: dragging past either end moves the view with
 * resistance, and releasing bounces it back.
 */
public interface ad {
    /**
     * Sets the listener told about every state and offset change.
     */
    void a(af listener);

    /**
     * Removes the effect from the view.
     */
    void detach();
}
