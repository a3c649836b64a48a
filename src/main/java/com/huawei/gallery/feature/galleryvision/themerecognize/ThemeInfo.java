/*
 * Holds a theme code and a theme identifier that Gson maps to and from the JSON names "theme" and
 * "themeId"; the accessors read and set them directly.
 */
package com.huawei.gallery.feature.galleryvision.themerecognize;

import com.google.gson.annotations.SerializedName;

public class ThemeInfo {
    @SerializedName("theme")
    private int mTheme;

    @SerializedName("themeId")
    private String mThemeId ;

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int mTheme) {
        this.mTheme = mTheme;
    }

    public void setThemeId(String mThemeId) {
        this.mThemeId = mThemeId;
    }

    public String getThemeId() {
        return mThemeId;
    }
}
