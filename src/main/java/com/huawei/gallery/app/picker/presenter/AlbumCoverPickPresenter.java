/*
 * Opens the album cover picker for the current album and applies the photo chosen there as that
 * album's cover. doAction builds a picker path from the album and starts the picker activity for a
 * result. onResult later resolves the returned path to a media item, writes it as the album's
 * cover and reports the change. Both steps use the activity and album passed in at construction.
 */
package com.huawei.gallery.app.picker.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.RequestConstants;
import com.huawei.gallery.app.picker.AlbumCoverPickerActivity;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.presenter.ActivityResultReceiver;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.gallery.util.SafeIntent;

public class AlbumCoverPickPresenter extends SimpleActionPresenter implements ActivityResultReceiver {
    private static final String TAG = LogTags.getAppTag(AlbumCoverPickPresenter.class.getSimpleName());

    private Activity mActivity;
    private MediaSet mMediaSet;

    public AlbumCoverPickPresenter(GalleryApp app, ActionManager actionManager,
                                   Activity activity, MediaSet mediaSet) {
        super(app, actionManager);
        mActivity = activity;
        mMediaSet = mediaSet;
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        // Without an activity to launch from or an album to describe, the action is refused, and
        // false reports that it was not performed.
        if (mActivity == null || mMediaSet == null) {
            return false;
        }
        GalleryLog.debug(TAG, "process Change Album Cover Click");
        Bundle data = new Bundle();
        // The picker gets a path derived from this album, with a type argument that differs for
        // common entity albums, under the same "media-path" key that onResult reads back.
        data.putString("media-path", AlbumCoverUtils.getAlbumCoverPickerPath(mMediaSet));
        Intent intent = new Intent(mActivity, AlbumCoverPickerActivity.class);
        intent.putExtras(data);
        mActivity.startActivityForResult(intent, 502);
        return true;
    }

    @Override
    public int[] getRequestCodes() {
        return new int[] {RequestConstants.REQUEST_SELECT_ALBUM_COVER};
    }

    /**
     * The picker hands back the chosen photo's path under "media-path": it becomes the cover the
     * user set for the album.
     */
    @Override
    public boolean onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            // A cancelled pick or a result with no intent changes nothing, but it still returns
            // true, so the result counts as handled.
            return true;
        }
        // A path that resolves to nothing becomes null, which fails the MediaItem check below, so
        // no cover is written.
        MediaObject cover = mApp.getDataManager()
                .getMediaObject(new SafeIntent(data).getStringExtra("media-path")).orElse(null);
        if (cover instanceof MediaItem) {
            AlbumCoverUtils.updateAlbumCover(mActivity, mApp.getDataManager(),
                    AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSet.getPath().toString()), (MediaItem) cover);
            ReportToBigDataUtils.report(ReportToBigDataUtils.ALBUM_LIST_CHANGE_COVER_ID);
        }
        return true;
    }
}
