/*
 * Holds an unchangeable int mode code; toString renders it as Mode{mode=N}.
 */
package com.huawei.gallery.actionbar.mode;

public class Mode {
    public final int mode;

    public Mode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "Mode{" +
                "mode=" + mode +
                '}';
    }
}
