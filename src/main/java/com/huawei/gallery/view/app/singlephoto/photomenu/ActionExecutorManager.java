/*
 * Routes single-photo menu actions to their executors. The constructor builds one executor per
 * type, keyed by the type each one reports. doAction looks up and runs the matching executor. The
 * lifecycle, configuration and photo-change callbacks are forwarded to every registered executor.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.ActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.AddCommentActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.CommentActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.DownloadActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.HideActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.RenameActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.SaveVideoOrGifActionExecutor;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.TimeAndLocationActionExecutor;

import java.util.HashMap;
import java.util.Map;

public class ActionExecutorManager {
    private static final String TAG = "ActionManager";

    /**
     * Filled only in the constructor and not replaced later, so lookups and the forwarding loops
     * all see the same executors.
     */
    private HashMap<ActionType, ActionExecutor>  mActionMap;

    public ActionExecutorManager() {
        // The array size must match the number of assignments below; a leftover null slot would
        // fail in the loop's getProcessAction call.
        ActionExecutor[] array = new ActionExecutor[7];
        int index = 0;
        array[index++] = new CommentActionExecutor();
        array[index++] = new AddCommentActionExecutor();
        array[index++] = new DownloadActionExecutor();
        array[index++] = new TimeAndLocationActionExecutor();
        array[index++] = new RenameActionExecutor();
        array[index++] = new HideActionExecutor();
        array[index++] = new SaveVideoOrGifActionExecutor();

        mActionMap = new HashMap<ActionType, ActionExecutor>();

        for (ActionExecutor executor : array) {
            // The key comes from each executor itself, so if two executors report the same type,
            // the one put later replaces the earlier and only it is reachable.
            mActionMap.put(executor.getProcessAction(), executor);
        }
    }

    /**
     * Returns false without running anything when no executor is registered for the type;
     * otherwise returns whatever the executor's own doAction reports.
     */
    public boolean doAction(ActionType actionType, ActionContext actionContext) {

        ActionExecutor actionExecutor = mActionMap.get(actionType);

        if (actionExecutor == null) {
            GalleryLog.debug(TAG, "action:" + actionType + "has not found its Executor");
            return false;
        }

        return actionExecutor.doAction(actionContext);
    }

    /**
     * This and the lifecycle methods below reach executors in HashMap iteration order, not the
     * order they were created in, so no executor can rely on another being called first.
     */
    public void onConfigurationChanged() {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onConfigurationChanged();
        }

    }

    public void onCreate() {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onCreate();
        }
    }

    public void onResume() {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onResume();
        }
    }

    public void onPause() {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onPause();
        }
    }

    public void onDestroy() {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onDestroy();
        }
    }

    public void onPhotoChange(ActionContext actionContext) {
        for (Map.Entry<ActionType, ActionExecutor> entryExecutor : mActionMap.entrySet()) {
            entryExecutor.getValue().onPhotoChange(actionContext);
        }
    }
}
