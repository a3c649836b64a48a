package com.huawei.gallery.wallpaper.data;

/**
 * The entries of the wallpaper screen that open another source of wallpapers, as they are
 * reported.
 */
public enum ActionType {
    GALLERY,
    ONLINE
}
