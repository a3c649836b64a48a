/*
 * Minimal action view that only exposes the activity given to its constructor; setPresenter does
 * nothing, and subclasses can read mActivity directly.
 */
package com.huawei.gallery.view.actionview;

import android.app.Activity;

import com.huawei.gallery.contracts.ActionContract;

public class SimpleActionView implements ActionContract.View {
    protected Activity mActivity;
    public SimpleActionView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
    }
}
