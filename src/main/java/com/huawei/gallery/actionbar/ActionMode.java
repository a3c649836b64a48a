package com.huawei.gallery.actionbar;

/**
 * The plain title state: a title with left and right actions and a menu panel, used by album
 * screens outside selection.
 */
public class ActionMode extends AbstractTitleMode {
    @Override
    public int getMode() {
        return 2;
    }
}
