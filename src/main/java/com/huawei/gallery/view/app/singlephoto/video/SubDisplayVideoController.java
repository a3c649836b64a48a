/*
 * Video controller for the secondary display that keeps its own playing flag, never shows the
 * track, and reports how playback started through SubDisplayPhotoBrowserUtils.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.app.Activity;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SubDisplayPhotoBrowserUtils;

public class SubDisplayVideoController extends BasicVideoController {
    /**
     * Set to true by playVideo and otherwise only changed through setIsPlaying; isPlaying returns
     * this value.
     */
    private boolean mIsPlaying = false;

    public SubDisplayVideoController(Activity context, AbsPhotoBrowser photoBrowser) {
        super(context, photoBrowser);
    }

    public void setIsPlaying(boolean isPlaying) {
        this.mIsPlaying = isPlaying;
    }

    /**
     * Left empty so the track is never shown on this display.
     */
    protected void showTrack(boolean isShow) {
    }

    public boolean isPlaying() {
        return this.mIsPlaying;
    }

    public void onPlayVideo(MediaItem item) {
        super.onPlayVideo(item);
        // Reported only after the base class has started playback.
        SubDisplayPhotoBrowserUtils.reportPlayType(true);
    }

    public void playVideo(Uri uri, String title, long seekPosition) {
        super.playVideo(uri, title, seekPosition);
        this.mIsPlaying = true;
    }

    protected void reportGestureTypeBigData(int gestureType) {
        // Only gesture type 4 is reported, as a play type of false; other gestures report nothing.
        if (gestureType == 4) {
            SubDisplayPhotoBrowserUtils.reportPlayType(false);
        }
    }
}
