/*
 * Holds two constant debug switches, both turned off.
 */
package com.huawei.gallery.view.ui;

public final class UiDebug {
    public static final boolean S_IS_DEBUG_ON_DRAW = false;

    public static final boolean S_IS_DEBUG_SCREEN_NAIL = false;
}
