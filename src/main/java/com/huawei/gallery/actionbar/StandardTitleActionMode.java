/*
 * Action bar state that shows a plain title, stored either as a string or as a resource id; each
 * setter clears the other, so the latest call wins, and showHeadView shows it again when the
 * header appears.
 */
package com.huawei.gallery.actionbar;

public class StandardTitleActionMode extends ActionMode {

    private static final int INVALID_RES_ID = -1;

    @Override
    protected void showHeadView() {
        mContainerMgr.setStandardTitleMode();
        // A stored string wins over a resource id; an empty title is shown when neither is set.
        if (mTitleStr != null) {
            mContainerMgr.setTitle(mTitleStr);
        } else if (mTitleRes > 0) {
            mContainerMgr.setTitle(mActivity.getString(mTitleRes));
        } else {
            mContainerMgr.setTitle("");
        }
    }

    @Override
    public void setTitle(String title) {
        if (title != null) {
            mTitleStr = title;
            mTitleRes = INVALID_RES_ID;
            mContainerMgr.setTitle(mTitleStr);
        } else {
            // A null title blanks the display but keeps the stored title, so showHeadView brings
            // it back.
            mContainerMgr.setTitle("");
        }
    }

    @Override
    public void setTitle(int titleResId) {
        if (titleResId > 0) {
            mTitleRes = titleResId;
            mTitleStr = null;
            mContainerMgr.setTitle(mActivity.getString(mTitleRes));
        } else {
            mContainerMgr.setTitle("");
        }
    }

    @Override
    public int getMode() {
        return 8;
    }

}
