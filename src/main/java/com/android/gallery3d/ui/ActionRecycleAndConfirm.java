package com.android.gallery3d.ui;

import android.content.Context;

/**
 * The dialog that asks before albums go to the recycle bin: the question (the caller's title)
 * names how many albums, photos and videos go, and the check box "also delete from all synced
 * devices" shows, checked, from the start.
 */
public class ActionRecycleAndConfirm extends ActionDeleteAndConfirm {
    public ActionRecycleAndConfirm(Context context, String title, String message) {
        super(context, title, message);
        updateStatus(true, true);
    }
}
