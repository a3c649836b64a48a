/*
 * A single shared instance holds two text heights, the height, length and left offset of the
 * buttons, and four texts: title, message, disagree and agree. Each value has a plain setter and
 * getter with no checks. A value stays until it is overwritten and is visible to every caller of
 * getInstance.
 */
package com.huawei.gallery.talkback;

public class HwNetworkTipsData {

    /**
     * Created when the class loads, so getInstance never returns null and every caller sees the
     * same values.
     */
    private static HwNetworkTipsData sInstance = new HwNetworkTipsData();

    public static HwNetworkTipsData getInstance() {
        return sInstance;
    }

    /**
     * Sizes start at 0 and texts start as empty strings, so a read made before any setter call
     * gets these values rather than null.
     */
    private int mTitleTextureHeight = 0;
    private int mMessageTextureHeight = 0;
    private int mBtnTextureHeight = 0;
    private int mBtnTextureLength = 0;
    private int mBtnTextureLeft = 0;
    private String mTitleTextureString = "";
    private String mMessageTextureString = "";
    private String mDisagreeTextureString = "";
    private String mAgreeTextureString = "";

    // UI for noNet
    public void setTitleTextureHeight(final int height) {
        mTitleTextureHeight = height;
    }

    public int getTitleTextureHeight() {
        return mTitleTextureHeight;
    }

    public void setMessageTextureHeight(final int height) {
        mMessageTextureHeight = height;
    }

    public int getMessageTextureHeight() {
        return mMessageTextureHeight;
    }

    public void setBtnTextureHeight(final int height) {
        mBtnTextureHeight = height;
    }

    public int getBtnTextureHeight() {
        return mBtnTextureHeight;
    }

    public void setBtnTextureLength(final int length) {
        mBtnTextureLength = length;
    }

    public int getBtnTextureLength() {
        return mBtnTextureLength;
    }

    public void setBtnTextureLeft(final int left) {
        mBtnTextureLeft = left;
    }

    public int getBtnTextureLeft() {
        return mBtnTextureLeft;
    }

    /**
     * Text setters store the argument as given, including null, and the matching getter will then
     * return null.
     */
    public void setTitleTextureString(final String title) {
        mTitleTextureString = title;
    }

    public String getTitleTextureString() {
        return mTitleTextureString;
    }

    public void setMessageTextureString(final String message) {
        mMessageTextureString = message;
    }

    public String getMessageTextureString() {
        return mMessageTextureString;
    }

    public void setDisagreeTextureString(final String disagree) {
        mDisagreeTextureString = disagree;
    }

    public String getDisagreeTextureString() {
        return mDisagreeTextureString;
    }

    public void setAgreeTextureString(final String agree) {
        mAgreeTextureString = agree;
    }

    public String getAgreeTextureString() {
        return mAgreeTextureString;
    }
}
