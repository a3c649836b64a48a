package com.huawei.eai.vision.internal;

/**
 * Feature input.
 */
public class ThemeRecognizerInput {
    /*
     * Theme ID.
     */
    private String mThemeID;

    /**
     * Set theme id.
     *
     * @param themeID new theme id
     */
    public void setThemeID(String themeID) {
        // There is no @SerializedName, so Gson uses the field name mThemeID as the JSON key;
        // renaming the field changes it.
        mThemeID = themeID;
    }

    /**
     * Convert class to string.
     *
     * @return converted string
     */
    @Override
    public String toString() {
        return "ThemeRecognizerInput{" + "themeID='" + mThemeID + '\'' + '}';
    }
}
