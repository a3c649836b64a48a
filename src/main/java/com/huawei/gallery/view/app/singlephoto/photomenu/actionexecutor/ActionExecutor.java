/*
 * Contract for one photo menu action: lifecycle callbacks for create, pause, resume, destroy,
 * configuration changes and photo changes, plus doAction to run it with an ActionContext.
 * getProcessAction ties each implementation to the ActionType it handles.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;

public interface ActionExecutor {

    void onCreate();

    void onDestroy();

    /**
     * Implementations here return false when the action cannot start, for example a null context.
     */
    boolean doAction(ActionContext actionContext);

    void onPause();

    void onResume();

    void onPhotoChange(ActionContext actionContext);

    void onConfigurationChanged();

    ActionType getProcessAction();
}
