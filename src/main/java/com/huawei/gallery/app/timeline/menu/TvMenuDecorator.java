/*
 * Supplies the TV timeline menu. decorate sets a fixed display list of slideshow, share and
 * select, and getMenuCount reports every entry with no cap. getMenu returns the full grid menu for
 * the TV timeline scene.
 */
package com.huawei.gallery.app.timeline.menu;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.menu.GalleryMenu;
import com.huawei.gallery.actionbar.menu.MenuDecorator;
import com.huawei.gallery.actionbar.menu.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TvMenuDecorator extends MenuDecorator {
    private List<Action> mDisplayMenus = new ArrayList<>();

    @Override
    public void decorate() {
        List<Action> menuList = new ArrayList<>();
        menuList.add(Action.TV_SLIDESHOW);
        menuList.add(Action.SHARE);
        menuList.add(Action.TV_SELECT);
        this.mDisplayMenus = menuList;
    }

    @Override
    public List<Action> getMenu() {
        return Arrays.asList(GalleryMenu.getInstance().getGridMenu(Scene.TV_TIMELINE));
    }

    @Override
    public List<Action> getDisplayMenu() {
        return this.mDisplayMenus;
    }

    @Override
    public int getMenuCount() {
        // Returns 0 until decorate has run, because the list starts empty.
        return this.mDisplayMenus.size();
    }
}
