/*
 * Stand-in for the HiAI vision kit's AccessibilityResult
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): what the accessibility
 * detection reads from a screen element.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * The kind of an element, the label of its icon with its probability, its text and the language
 * asked for.
 */
public class AccessibilityResult {
    private int type;

    private String iconLabel;

    private float iconProb;

    private String text;

    private int languageType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIconLabel() {
        return iconLabel;
    }

    public void setIconLabel(String iconLabel) {
        this.iconLabel = iconLabel;
    }

    public float getIconProb() {
        return iconProb;
    }

    public void setIconProb(float iconProb) {
        this.iconProb = iconProb;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLanguageType() {
        return languageType;
    }
}
