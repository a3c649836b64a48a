/*
 * Presenter whose action starts the system recycle bin when its view is a SystemRecycleBinView.
 */
package com.huawei.gallery.recycle.presenter;

import com.android.gallery3d.app.GalleryApp;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.gallery.recycle.view.SystemRecycleBinView;

public class SystemRecycleBinPresenter extends SimpleActionPresenter {

    public SystemRecycleBinPresenter(GalleryApp app, ActionManager am) {
        super(app, am);
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        // Reports the action as handled even when the view is of another type and nothing happens.
        if (mView instanceof SystemRecycleBinView){
            ((SystemRecycleBinView) mView).startSystemRecycleBin();
        }
        return true;
    }
}
