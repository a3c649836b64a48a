package com.huawei.eai.vision.image;

import com.google.gson.annotations.SerializedName;

/**
 * Theme.
 */
public class Theme {
    /**
     * These keys map the service's JSON result onto the fields when convertResult parses it with
     * Gson.
     */
    @SerializedName("theme")
    private int mTheme;
    @SerializedName("themeId")
    private String mThemeId;

    /**
     * Getter for theme.
     *
     * @return theme
     */
    public int getTheme() {
        return mTheme;
    }

    /**
     * Setter for theme.
     *
     * @param theme current theme
     */
    public void setTheme(int theme) {
        mTheme = theme;
    }

    /**
     * Setter for theme id.
     *
     * @param themeId new theme id
     */
    public void setThemeId(String themeId) {
        mThemeId = themeId;
    }
}
