/*
 * Reuses the display list and count built by CommMenuDecorator, but getMenu returns the full grid
 * menu for the distributed timeline scene instead of the local timeline scene.
 */
package com.huawei.gallery.app.timeline.menu;

import androidx.fragment.app.FragmentActivity;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.menu.GalleryMenu;
import com.huawei.gallery.actionbar.menu.Scene;

import java.util.Arrays;
import java.util.List;

public class DistributeMenuDecorator extends CommMenuDecorator {
    public DistributeMenuDecorator(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public List<Action> getMenu() {
        return Arrays.asList(GalleryMenu.getInstance().getGridMenu(Scene.DISTRIBUTE_TIME_LINE));
    }
}
