/*
 * Main-thread receiver for the selection that ClipboardPresenter reads on its worker thread. It
 * forwards the path list and the selected count to ClipboardHelper.
 */
package com.huawei.gallery.app.clipboard.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;

import java.util.List;

class ClipboardPresenterHandler extends Handler {
    final ClipboardPresenter presenter;

    ClipboardPresenterHandler(ClipboardPresenter presenter, Looper mainLooper) {
        super(mainLooper);
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        // The activity comes from the clipboard view, so the message is dropped if none was set.
        if (presenter.mClipboardView == null) {
            return;
        }
        // at here, runs in mainThread already
        if (msg.what == ClipboardPresenter.MSG_COPY_TO_CLIPBOARD && msg.obj instanceof List<?>) {
            @SuppressWarnings("unchecked")
            final List<Path> pathList = (List<Path>) msg.obj;
            ClipboardHelper.getInstance().tryToDownAndCopy(presenter.mClipboardView.getActivity(),
                    pathList, msg.arg1);
        }
    }
}
