/*
 * Abstract provider of per-scene photo, video and grid action menus, with a static factory method.
 */
package com.huawei.gallery.actionbar.menu;

import com.huawei.gallery.actionbar.Action;

public abstract class GalleryMenu {
    private static final MenuPolicy POLICY = new MenuPolicy();

    GalleryMenu() {
    }

    public abstract Action[] getPhotoMenu(Scene scene);

    public abstract Action[] getVideoMenu(Scene scene);

    public abstract Action[] getGridMenu(Scene scene);

    /**
     * Each call returns a new DefaultMenu, built under a lock on the shared policy object, so
     * every call builds a fresh scene table.
     */
    public static GalleryMenu getInstance() {
        synchronized (POLICY) {
            return POLICY.createMenu();
        }
    }

    private static class MenuPolicy {
        GalleryMenu createMenu() {
            return new DefaultMenu();
        }
    }
}
