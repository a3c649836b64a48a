/*
 * Listens for download progress. On completion it first removes any pending post of
 * mShowDownloadDialogRunnable from the fragment's handler, so a queued show cannot run later. It
 * then dismisses a dialog that is already up, if the dialog helper exists.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;

class ListAlbumSetFragmentDownloadProgressListener extends MenuExecutor.SimpleProgressListener {
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentDownloadProgressListener(ListAlbumSetFragment listAlbumSetFragment) {
        fragment = listAlbumSetFragment;
    }

    public void onProgressComplete(int flags) {
        GalleryLog.verbose(ListAlbumSetFragment.TAG, "DownLoad Complete");
        fragment.mHandler.removeCallbacks(fragment.mShowDownloadDialogRunnable);
        if (fragment.mListAlbumSetDialog != null) {
            fragment.mListAlbumSetDialog.dismissProgressDialog();
        }
    }
}
