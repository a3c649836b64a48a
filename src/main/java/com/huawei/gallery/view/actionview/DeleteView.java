/*
 * Satisfies the action view contract without holding an activity or presenter: getActivity returns
 * null and setPresenter ignores its argument.
 */
package com.huawei.gallery.view.actionview;

import android.app.Activity;

import com.huawei.gallery.contracts.ActionContract;

public class DeleteView implements ActionContract.View {

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
    }
}
