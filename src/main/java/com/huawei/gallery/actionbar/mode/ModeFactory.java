/*
 * Maps an int code to a Mode. Codes 1, 3 and 7 give Tab, Selection and Detail. The listed codes 2
 * to 22 give a plain Mode with that code, and any other code becomes Mode(0).
 */
package com.huawei.gallery.actionbar.mode;

public class ModeFactory {

    private ModeFactory() {
    }

    public static Mode create(int mode) {
        switch (mode) {
            case 1:
                return new Tab();
            case 3:
                return new Selection();
            case 7:
                return new Detail();
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 22:
                return new Mode(mode);
            // unknown modes fall back to mode 0
            default:
                return new Mode(0);
        }
    }
}
