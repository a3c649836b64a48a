/*
 * Holds the identifiers for one editor icon entry: the view id, drawable resource, text resource
 * and a fallback text string, all fixed at construction and exposed through getters.
 */
package com.huawei.gallery.editor.category;

public class CommonIconData {
    protected int mDrawableId;
    protected String mText;
    protected int mTextId;
    protected int mViewId;

    protected CommonIconData() {
    }

    /**
     * The text starts as an empty string here, while the protected constructor leaves every field
     * at its default for subclasses to fill in.
     */
    public CommonIconData(int viewId, int drawableId, int textId) {
        this.mViewId = viewId;
        this.mDrawableId = drawableId;
        this.mTextId = textId;
        this.mText = "";
    }

    /**
     * @return the mViewId
     */
    public int getViewId() {
        return mViewId;
    }

    public int getTextId() {
        return mTextId;
    }

    public String getText() {
        return mText;
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
