/*
 * Contract for a view that shows one Action, can be returned as a View and switches between the
 * default and white styles.
 */
package com.huawei.gallery.actionbar.view;

import android.view.View;

import com.huawei.gallery.actionbar.Action;

public interface ActionItem {
    int STYLE_DEFUALT = 0;

    int STYLE_WHITE = 1;

    void setAction(Action action);

    Action getAction();

    View asView();

    void applyStyle(int style);
}
