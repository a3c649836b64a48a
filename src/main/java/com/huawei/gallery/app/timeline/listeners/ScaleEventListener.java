/*
 * Callbacks for a scale gesture: its begin, each scale-factor update, and its end.
 */
package com.huawei.gallery.app.timeline.listeners;

public interface ScaleEventListener {
    void onScale(float scale);

    void onScaleBegin();

    void onScaleEnd();
}
