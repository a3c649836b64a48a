/*
 * Chooses the multi-screen presenter for the photo screen. If the device lacks the feature, it
 * hides the MULTI_SCREEN menu entry and returns a do-nothing presenter. Otherwise it builds a real
 * presenter, registers it with the action manager together with a new view, and ties the menu
 * entry's visibility to MultiScreenUtils.isMenuVisible.
 */
package com.huawei.gallery.multiscreen.utils;

import android.os.Handler;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.multiscreen.MultiScreen;
import com.huawei.gallery.multiscreen.MultiScreenUtils;
import com.huawei.gallery.multiscreen.contract.Contract;
import com.huawei.gallery.multiscreen.presenter.DummyMultiScreenPresenter;
import com.huawei.gallery.multiscreen.presenter.MultiScreenPresenter;
import com.huawei.gallery.multiscreen.view.MultiScreenView;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoMenuHelper;

public class MultiScreenPresenterFactory {
    public static Contract.MultiScreenFeaturePresenter create(AbstractGalleryActivity activity, ActionManager actionManager,
                                    PhotoBrowser photoBrowser, PhotoMenuHelper menuHelper, Handler handler) {
        if (!MultiScreen.isSupportMultiScreenFeature(activity)) {
            if (null != menuHelper) {
                // The lambda ignores the item and returns false, so the entry is hidden whenever
                // this controller is asked.
                menuHelper.addVisibilityController(Action.MULTI_SCREEN, (item) -> false);
            }
            return new DummyMultiScreenPresenter();
        }

        MultiScreenPresenter presenter = new MultiScreenPresenter(activity, photoBrowser, handler);
        if (null != actionManager) {
            // With a null action manager the presenter is still returned, but it is never linked
            // to a view or the action.
            actionManager.support(Action.MULTI_SCREEN, presenter, new MultiScreenView(activity));
        }
        if (null != menuHelper) {
            // The visibility check runs each time the lambda is invoked, not once here.
            menuHelper.addVisibilityController(Action.MULTI_SCREEN, (item) -> MultiScreenUtils.isMenuVisible(activity));
        }

        return presenter;
    }
}
