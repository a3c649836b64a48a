/*
 * Turns the device album-set list into a picker. Tapping a distributed-share album hands its path
 * and name back to the launching activity as an OK result and then closes the screen. Long presses
 * are ignored.
 */
package com.huawei.gallery.distributeshare.devicealbumset.selectionmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.distributeshare.devicealbumset.DeviceAlbumSetFragment;

public class DeviceAlbumSetSelectionFragment extends DeviceAlbumSetFragment {
    private static final String TAG = LogTags.getSelectTag("DeviceAlbumSetSelection");

    @Override
    public void onItemClick(ViewHolder viewHolder, int type) {
        MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(type);
        // Only distributed-share albums can be picked. Any other set, including null, is logged
        // and the tap does nothing.
        if (!(targetSet instanceof DistributeShareAlbum)) {
            GalleryLog.debug(TAG, "targetSet = " + targetSet);
            return;
        }
        GalleryLog.debug(TAG, "targetSet = " + targetSet);
        // The result extras carry the album path string and album name, with voice share always
        // switched off.
        Bundle bundle = new Bundle();
        bundle.putString("media-path", targetSet.getPath().toString());
        bundle.putString("get-title", targetSet.getAblumName());
        bundle.putBoolean("is_support_voice_share", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The result has to be set before the activity finishes, so that the caller receives
        // RESULT_OK with these extras.
        mContext.setResult(Activity.RESULT_OK, intent);
        Utils.safeFinishActivity(mContext);
    }

    @Override
    public boolean onItemLongClick(ViewHolder viewHolder, int type) {
        // Returning false reports the long press as not handled, and this fragment takes no action
        // on it.
        return false;
    }
}
