package com.huawei.gallery.actionbar.menu;

import com.huawei.gallery.actionbar.Action;

import java.util.List;

/**
 * Abstract view over an action menu: the full list, the part that is displayed, a count, and a
 * decorate step.
 */
public abstract class MenuDecorator {
    /**
     * get the action menu to display.
     *
     * @return the action that will display
     */
    public abstract List<Action> getDisplayMenu();

    /**
     * get the action menu.
     *
     * @return the full action menu
     */
    public abstract List<Action> getMenu();

    /**
     * get count of the action menu
     *
     * @return count of the action menu
     */
    public abstract int getMenuCount();

    /**
     * decorate the menu which you want to display.
     */
    public abstract void decorate();
}
