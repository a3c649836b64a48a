/*
 * A Mode with the fixed code 3, which its subclasses BurstEdit and SelectionPreview inherit.
 */
package com.huawei.gallery.actionbar.mode;

public class Selection extends Mode {
    public Selection() {
        super(3);
    }
}
