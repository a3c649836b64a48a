package com.android.gallery3d.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MenuExecutor executor;

    EmptyDialogClickListener(MenuExecutor executor) {
        this.executor = executor;
    }

    /**
     * Every click is ignored, whatever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
