/*
 * Holds one theme identifier as input for theme recognition, with a toString that prints it in
 * quotes.
 */
package com.huawei.gallery.feature.galleryvision.themerecognize;

public class ThemeRecognizerInput {

    private String mThemeID;

    public ThemeRecognizerInput(){

    }


    public String getThemeID() {
        return mThemeID;
    }

    public void setThemeID(String mThemeID) {
        this.mThemeID = mThemeID;
    }

    @Override
    public String toString() {
        // A null id prints as themeID='null'.
        return "ThemeRecognizerInput{" +
            "themeID='" + mThemeID + '\'' +
            '}';
    }
}
