/*
 * Stand-in for the transition engine library's AnimValue (com.huawei.transitionengine): the values
 * that anim creators capture for one view at the start or end of a transition, plus the overlay
 * copy (drawable or view) drawn in its place.
 */

package com.huawei.transitionengine;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Captured values of one view, keyed by name.
 */
public class AnimValue {
    private final View view;
    private final Map<String, Object> values = new HashMap<>();
    private Drawable overlayDrawable;
    private View overlayView;

    public AnimValue(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
    }

    public void setOverlayView(View view) {
        overlayView = view;
    }
}
