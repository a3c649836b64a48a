/*
 * A Mode with the fixed code 7, which ModeFactory also returns for 7.
 */
package com.huawei.gallery.actionbar.mode;

public class Detail extends Mode {
    public Detail() {
        super(7);
    }
}
