/*
 * Minimal view for the add-pictures action that only exposes the activity given at construction;
 * setPresenter ignores its argument, so no presenter is kept.
 */
package com.huawei.gallery.app.action.addpicture.view;

import android.app.Activity;

import com.huawei.gallery.app.action.addpicture.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;

public class AddPicturesView implements Contract.AddPicturesActionView {

    private Activity mActivity;

    public AddPicturesView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

}
