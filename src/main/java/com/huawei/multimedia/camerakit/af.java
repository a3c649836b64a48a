package com.huawei.multimedia.camerakit;

/**
 * Told the state and offset of an over-scroll as it changes. States: 0 idle, 1 dragging past the
 * start, 2 dragging past the end, 3 bouncing back.
 */
public interface af {
    void onOverScrollUpdate(ad decor, int state, float offset);
}
