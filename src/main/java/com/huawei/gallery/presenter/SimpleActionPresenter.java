/*
 * Base presenter for actions: it starts with a SimpleActionView built with null, so mView is set
 * before setView, and doAction pulls parameters from the model when it has them. Subclasses
 * override doAction(params) and the empty pause, resume and destroy hooks.
 */
package com.huawei.gallery.presenter;

import com.android.gallery3d.app.GalleryApp;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.view.actionview.SimpleActionView;

import java.util.Optional;

public class SimpleActionPresenter implements ActionContract.Presenter {
    public ActionContract.View mView;
    protected ActionContract.Model mModel;
    protected ActionManager mManager;

    public GalleryApp mApp;

    protected SimpleActionPresenter(GalleryApp app, ActionManager manager) {
        mView = new SimpleActionView(null);
        this.mApp = app;
        this.mManager = manager;
    }

    @Override
    public void setView(ActionContract.View view) {
        this.mView = view;
    }

    @Override
    public void setModel(ActionContract.Model model) {
        this.mModel = model;
    }

    @Override
    public boolean doAction() {
        // Without a model, or with an empty Optional from it, the action runs with null params.
        if (mModel != null) {
            Optional<ActionManager.Params> params = mModel.get();
            if (params.isPresent()) {
                return doAction(params.get());
            }
        }
        return doAction(null);
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
