/*
 * Toggles an adapter position in the host's shared checked-position list each time the adapter
 * reports a checkbox click.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.photoshare.ui.PhotoShareSimilarAlbumDataAdapter;

class CheckedChangeListener implements PhotoShareSimilarAlbumDataAdapter.OnCheckedChangeListener {
    final PhotoShareSimilarAlbumHost host;

    CheckedChangeListener(PhotoShareSimilarAlbumHost host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(int position) {
        GalleryLog.debug(PhotoShareSimilarAlbumHost.TAG, "click checkbox pos is : " + position);
        if (host.mPathIndexList.contains(position)) {
            // indexOf turns the position value into its list index, because remove(int) on this
            // List<Integer> removes by index, not by value.
            host.mPathIndexList.remove(
                    host.mPathIndexList.indexOf(position));
        } else {
            host.mPathIndexList.add(position);
        }
    }
}
