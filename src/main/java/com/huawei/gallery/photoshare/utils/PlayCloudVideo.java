/*
 * Requests a playback URL for a cloud-stored video through one shared instance. It checks the
 * media item and the network, registers the caller's listener, then asks the cloud album SDK for
 * the URL. The listener interface carries a success flag, the file data and the URL. The listener
 * and a validity flag sit in volatile fields, so writes from one thread are visible to others, and
 * clearListener resets both together.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.photos.R;

public class PlayCloudVideo {

    public static final int FAIL = -1;

    public static final int SUCCESS = 0;

    private static final String TAG = "PlayCloudVideo";

    private static PlayCloudVideo sInstance;

    /**
     * clearListener always sets this back to false, even when the listener it is given is not the
     * registered one.
     */
    private volatile boolean mIsValid = false;

    private volatile PlayVideoListener mListener;

    public interface PlayVideoListener {

        void playCloudVideo(boolean isSuccess, FileData data, String url);
    }

    public static synchronized PlayCloudVideo getInstance() {
        if (sInstance == null) {
            sInstance = new PlayCloudVideo();
        }
        return sInstance;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void setIsValid(boolean isValid) {
        mIsValid = isValid;
    }

    public void changeListener(PlayVideoListener listener) {
        if (mListener != listener) {
            mListener = listener;
        }
    }

    public PlayVideoListener getListener() {
        return mListener;
    }

    /**
     * Drops the listener only if it is the registered one, so an outdated caller cannot remove a
     * newer listener; the validity flag is cleared either way.
     */
    public void clearListener(PlayVideoListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
        setIsValid(false);
    }

    /**
     * Returns SUCCESS only when the SDK call returns 0; any check that fails earlier returns FAIL
     * before the listener is replaced.
     */
    public int playVideoWithUrl(Context context, MediaItem item, PlayVideoListener playListener) {
        if (context == null || item == null || playListener == null) {
            GalleryLog.error(TAG, "illegal params");
            return FAIL;
        }
        FileData fileData = item.getFileInfo();
        if (fileData == null) {
            GalleryLog.error(TAG, "playVideoWithUrl fileData is null");
            return FAIL;
        }
        // For shared-album videos, the file data's user id is set to the owner's id before the URL
        // request.
        if (item instanceof PhotoShareVideo) {
            PhotoShareVideo mediaObj = ((PhotoShareVideo) item);
            fileData.setUserId(mediaObj.getOwnerId());
        }
        // Either identifier is enough; this fails only when the hash and the unique id are both
        // empty.
        if (TextUtils.isEmpty(fileData.getHash()) && TextUtils.isEmpty(fileData.getUniqueId())) {
            GalleryLog.error(TAG, "playVideoWithUrl hash and UniqueId is null");
            return FAIL;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            ContextedUtils.showToastQuickly(context,
                    R.string.photoshare_toast_nonetwork, 0);
            return FAIL;
        }
        // Registered before the SDK request and left in place even if that request returns
        // non-zero.
        changeListener(playListener);
        if (CloudAlbumSdkHelper.getVideoPlayUrl(fileData) != 0) {
            ContextedUtils.showToastQuickly(context,
                    R.string.wrong_cloud_video_playurl, 0);
            return FAIL;
        }
        return SUCCESS;
    }

}
