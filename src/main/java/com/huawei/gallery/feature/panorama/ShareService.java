/*
 * Describes one share target by its name, package name, display label and icon. All four are fixed
 * at construction and exposed only through getters.
 */
package com.huawei.gallery.feature.panorama;

import android.graphics.drawable.Drawable;

public class ShareService {
    private Drawable mIcon;
    private String mLabel;
    private String mName;
    private String mPackageName;

    /**
     * No argument is checked, so any may be null and its getter then returns null.
     */
    public ShareService(String name, String packageName, String label, Drawable icon) {
        this.mName = name;
        this.mPackageName = packageName;
        this.mLabel = label;
        this.mIcon = icon;
    }

    public String getName() {
        return this.mName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }
}
