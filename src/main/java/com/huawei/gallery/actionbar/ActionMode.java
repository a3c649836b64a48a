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

    /**
     * Sets the left action, the title and the title's gravity together, then shows the mode.
     */
    public void fillParameters(Action leftAction, String title, int gravity) {
        setLeftAction(leftAction);
        mGravity = gravity;
        setTitle(title);
        show();
    }
}
