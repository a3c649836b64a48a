package com.huawei.gallery.feature.galleryvision.themerecognize;

/**
 * The parameters of a theme recognition request, as JSON text (a ThemeRecognizerInput).
 */
public class FeatureInfo {
    private final String mParameters;

    public FeatureInfo(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }
}
