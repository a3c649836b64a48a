/*
 * Dispatches the executor's main-thread messages by their what code, calling back into the
 * executor for each case; codes it does not handle fall through to the executor's dialog-state
 * handling, with the message object passed as a progress listener when it is one.
 */
package com.android.gallery3d.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.gallery3d.R;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;

/**
 * This class is used to handle messages of MenuExecutor.
 */
class MenuExecutorHandler extends Handler {
    final MenuExecutor executor;

    MenuExecutorHandler(MenuExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void handleMessage(Message message) {
        // A null or non-listener obj yields a null listener, which is passed on only in the
        // default case.
        MenuExecutor.ProgressListener listener = (message.obj
                instanceof MenuExecutor.ProgressListener) ? (MenuExecutor.ProgressListener) message.obj
                : null;
        switch (message.what) {
            case 100: {
                if (executor.isProgressDialogCanShowImmediately()) {
                    executor.setMsgTaskShowDialog(message);
                } else {
                    // Retry showing the progress dialog later
                    Message msg = executor.mHandler.obtainMessage();
                    // Re-posts the same code and object after 1000 ms, so the check repeats each
                    // second until the executor allows showing the dialog.
                    msg.what = 100;
                    msg.obj = message.obj;
                    executor.mHandler.sendMessageDelayed(msg, 1000L);
                }
                break;
            }
            case 40: {
                // An arg1 of 2 only shows the save-failure toast and returns before the output
                // event is set.
                if (message.arg1 == 2) {
                    String info = executor.mActivity.getResources().getString(R.string.save_fail);
                    ContextedUtils.showToastQuickly(executor.mActivity.getActivityContext(), info,
                            Toast.LENGTH_LONG);
                    return;
                }
                executor.setMsgOutputEvent();
                break;
            }
            case 9 : {
                executor.setSamePhotoInfo();
                break;
            }
            case 17: {
                GalleryLog.debug(MenuExecutor.TAG, "Paste complete.");
                break;
            }
            case 200 : {
                executor.setDialogNull(message);
                break;
            }
            default:
                executor.executeDialogState(message, listener);
        }
    }
}
