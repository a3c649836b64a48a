/*
 * Action context for the download action: it adds a download-origin listener and a dialog key
 * listener to the base values. Both are taken from the builder at construction, and copy writes
 * them back, so a copy-edit-build round trip through buildDownloadActionContext keeps them.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext;

import android.content.DialogInterface;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.OnDownloadOriginListener;

public class DownloadActionContext extends ActionContext {

    private OnDownloadOriginListener mOnDownloadOriginListener;

    private DialogInterface.OnKeyListener mOnKeyListener;

    public DownloadActionContext(ActionContextBuilder builder) {
        super(builder);
        mOnDownloadOriginListener = builder.getOnDownloadOriginListener();
        mOnKeyListener = builder.getKeyListener();
    }

    /**
     * Only delegates, so no argument is checked.
     */
    @Override
    public void checkArguments() {
        super.checkArguments();
    }

    /**
     * Unlike the base class, a null builder is logged before returning; the base values are
     * written first, then the two listeners.
     */
    @Override
    public void copy(ActionContextBuilder actionContextbuilder) {
        if (actionContextbuilder == null) {
            GalleryLog.error("DownloadActionContext", "actionContextBuilder is null.");
            return;
        }
        super.copy(actionContextbuilder);
        actionContextbuilder.setDownloadOriginListener(getOnDownloadOriginListener());
        actionContextbuilder.setKeyListener(getKeyListener());
    }

    public OnDownloadOriginListener getOnDownloadOriginListener() {
        return mOnDownloadOriginListener;
    }

    public DialogInterface.OnKeyListener getKeyListener() {
        return mOnKeyListener;
    }
}
