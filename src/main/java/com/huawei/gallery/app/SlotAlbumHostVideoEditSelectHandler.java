/*
 * Runs on the given looper and handles only QUERY_SELECTED_VIDEO_EDIT_MATERIAL; other messages go
 * to the default Handler handling. It reads the video edit file paths from the host's mData, turns
 * them into gallery paths, and posts the resulting set to the host's mHandler to become the
 * selection manager's clicked set.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.util.SafeBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SlotAlbumHostVideoEditSelectHandler extends Handler {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostVideoEditSelectHandler(SlotAlbumHost slotAlbumhost, Looper looper) {
        super(looper);
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != SlotAlbumHost.QUERY_SELECTED_VIDEO_EDIT_MATERIAL) {
            super.handleMessage(message);
        } else {
            // An ArrayIndexOutOfBoundsException while reading leaves the list empty; a null or
            // empty list sets nothing.
            List<String> list = new ArrayList<String>();
            try {
                SafeBundle safeBundle = new SafeBundle(slotAlbumHost.mData);
                list = safeBundle.getStringArrayList("video-edit-select-item-list");
            } catch (ArrayIndexOutOfBoundsException e) {
                GalleryLog.debug(SlotAlbumHost.TAG, "onCreate ArrayIndexOutOfBoundsException.");
            }
            if (list != null && !list.isEmpty()) {
                List<Path> galleryPaths = VideoEditorJumper.getGalleryPathFromFilePath(list);
                // Duplicate paths collapse in the set. setClickedSet is posted to mHandler, so the
                // selection manager is changed on that handler's thread and not on this looper.
                Set<Path> set = new HashSet<Path>(galleryPaths);
                slotAlbumHost.mHandler.post(() -> {
                    slotAlbumHost.mSelectionManager.setClickedSet(set);
                });
            }
        }
    }
}
