/*
 * A Mode with the fixed code 1, which ModeFactory returns for code 1.
 */
package com.huawei.gallery.actionbar.mode;

public class Tab extends Mode {
    public Tab() {
        super(1);
    }
}
