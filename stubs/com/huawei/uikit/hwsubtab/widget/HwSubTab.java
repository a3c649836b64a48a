/*
 * Stand-in for the UI kit's HwSubTab (com.huawei.uikit.hwsubtab.widget): one tab of an
 * HwSubTabWidget, with its text, listener, id and tag.
 */

package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;

/**
 * A sub tab; made by HwSubTabWidget.newSubTab.
 */
public class HwSubTab {
    private final Context mContext;
    private CharSequence mText;
    private HwSubTabListener mListener;
    private Object mTag;
    private int mSubTabId;

    HwSubTab(Context context, CharSequence text, HwSubTabListener listener, Object tag) {
        mContext = context;
        mText = text;
        mListener = listener;
        mTag = tag;
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Sets the text from a string resource; set it before the tab is added to its widget.
     */
    public HwSubTab setText(int resId) {
        mText = mContext.getText(resId);
        return this;
    }

    public HwSubTabListener getCallback() {
        return mListener;
    }

    public HwSubTab setSubTabListener(HwSubTabListener listener) {
        mListener = listener;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public HwSubTab setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public int getSubTabId() {
        return mSubTabId;
    }

    public void setSubTabId(int subTabId) {
        mSubTabId = subTabId;
    }
}
