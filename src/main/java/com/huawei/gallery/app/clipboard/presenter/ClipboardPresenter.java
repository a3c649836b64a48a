/*
 * Turns a clipboard action request into a call on the shared ClipboardHelper, taking the items
 * either from a ready path list or from a selection manager. A path list is handed to the helper
 * at once on the calling thread. A selection is read on the injected worker handler, and the
 * result is passed through a main-looper ClipboardPresenterHandler, which makes the helper call.
 * doAction acts only after setView has been given a clipboard view. The selection route also needs
 * the handler from the three-argument constructor.
 */
package com.huawei.gallery.app.clipboard.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.clipboard.contract.Contract;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.presenter.SimpleActionPresenter;

import java.util.ArrayList;
import java.util.List;

public class ClipboardPresenter extends SimpleActionPresenter {

    private static final String TAG = LogTags.getClipboardTag("ClipboardPresenter");

    /**
     * Message code shared with ClipboardPresenterHandler, which acts on no other value.
     */
    static final int MSG_COPY_TO_CLIPBOARD = 1119;

    /**
     * Package-private so the handler can reach the activity. It stays null if setView received
     * another view type, and then doAction returns false.
     */
    Contract.ClipboardActionView mClipboardView;

    private Handler mThreadHandler;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler mHandler = new ClipboardPresenterHandler(this, Looper.getMainLooper());

    public ClipboardPresenter(GalleryApp app, ActionManager manager, Handler threadHandler) {
        super(app, manager);
        mThreadHandler = threadHandler;
    }

    public ClipboardPresenter(GalleryApp app, ActionManager manager) {
        // Without a thread handler, selection requests are only logged and no copy starts.
        this(app, manager, null);
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (view instanceof Contract.ClipboardActionView) {
            mClipboardView = (Contract.ClipboardActionView) view;
        }
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (params == null || mClipboardView == null) {
            return false;
        }
        // The path list is checked first, so if both keys are present the selection manager is
        // ignored. Both branches return true even when nothing ends up copied.
        if (params.containsKey(ClipboardHelper.KEY_PATH_LIST)) {
            parseFromPathList(params);
            return true;
        } else if (params.containsKey(ClipboardHelper.KEY_SELECTION_MANAGER)) {
            parseFromSelection(params);
            return true;
        }
        return super.doAction(params);
    }

    @SuppressWarnings("unchecked")
    private void parseFromPathList(ActionManager.Params params) {
        List<Path> itemPath = (List<Path>) params.get(ClipboardHelper.KEY_PATH_LIST);
        if (itemPath == null) {
            GalleryLog.debug(TAG, "parseFromPathList : path list is null");
            return;
        }
        // The list's own size is passed as the count, so a list longer than MAX_COPY_SIZE makes
        // the helper report the count without copying.
        ClipboardHelper.getInstance().tryToDownAndCopy(mClipboardView.getActivity(), itemPath,
                itemPath.size());
    }

    private void parseFromSelection(ActionManager.Params params) {
        final SelectionManager manager =
                (SelectionManager) params.get(ClipboardHelper.KEY_SELECTION_MANAGER);
        if (manager != null && mThreadHandler != null) {
            mThreadHandler.post(() -> {
                final int selectCount = manager.getSelectedCount();
                ArrayList<Path> arrayList;
                // Above the limit the selection is not read, and an empty list is sent instead.
                // For example, 600 selected items send an empty list with arg1 = 600, and the
                // helper rejects that count.
                if (selectCount > ClipboardHelper.MAX_COPY_SIZE) {
                    arrayList = new ArrayList<>(selectCount);
                } else {
                    arrayList = manager.getSelected(true);
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_COPY_TO_CLIPBOARD;
                msg.obj = arrayList;
                msg.arg1 = selectCount;
                // Drops any copy message still pending, so only the newest selection reaches the
                // helper.
                mHandler.removeMessages(MSG_COPY_TO_CLIPBOARD);
                mHandler.sendMessage(msg);
            });
            return;
        }
        // This line is also reached when the manager is present but no thread handler was given.
        GalleryLog.debug(TAG, "manager is null");
    }
}
