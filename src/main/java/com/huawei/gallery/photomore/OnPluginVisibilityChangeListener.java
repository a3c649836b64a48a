package com.huawei.gallery.photomore;

/**
 * Hears when a plugin of the photo info page shows or hides its part, so the page can lay its
 * parts out again.
 */
public interface OnPluginVisibilityChangeListener {
    void onPluginVisibilityChange(PhotoInfoPlugin plugin, boolean visible);
}
