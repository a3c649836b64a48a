/*
 * A photo-browser plugin that offers a button for capturing the current video frame.
 * updateExtraButton sets the button's icon, tint and description when the button should be shown.
 * onEventsHappens handles a press by asking the host PhotoBrowser's video controller for a
 * screenshot and then reporting the press. Both paths share isButtonDisabled, which checks the
 * host browser, the media item and the button.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.photos.R;
import com.huawei.util.PlayVideoUtils;

public class VideoScreenShotManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag(VideoScreenShotManager.class.getSimpleName());

    public VideoScreenShotManager(GalleryContext context) {
        super(context);
    }

    /**
     * Always returns false. The screenshot and report happen only when a plugin manager exists,
     * the button is enabled and the host is a PhotoBrowser.
     */
    public boolean onEventsHappens(MediaItem item, View button) {
        // The null check must come first, because isButtonDisabled reads the plugin manager
        // without checking it.
        if (mFragmentPluginManager == null || isButtonDisabled(item, button)) {
            GalleryLog.debug(TAG, "Video screen shoot button is disabled");
        } else if (!(mFragmentPluginManager.getHost() instanceof PhotoBrowser)) {
            return false;
        } else {
            ((PhotoBrowser) mFragmentPluginManager.getHost()).getVideoController().getVideoScreenShot();
            reportToBigData(item);
            return false;
        }
        return false;
    }

    /**
     * Reports the press as JSON. From is 2 for a RemoteMedia item and 1 otherwise, and a
     * fold-state flag is added from the camera fold check.
     */
    private void reportToBigData(MediaItem item) {
        int i;
        if (item instanceof RemoteMedia) {
            i = 2;
        } else {
            i = 1;
        }
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("PhotoButton", "Screenshot");
        jsonObj.addProperty("From", Integer.valueOf(i));
        jsonObj.addProperty("halfFoldState", Integer.valueOf(!CameraFoldStateUtils.isCameraHalfFolded(mContext.getActivityContext()) ? 1 : 0));
        ReportToBigDataUtils.report(40, jsonObj.toString());
    }

    public boolean onInterceptActionItemClick(Action item) {
        return false;
    }

    /**
     * Returns true only after configuring the button. A null or disabled button returns false and
     * is left untouched.
     */
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (button == null) {
            GalleryLog.debug(TAG, "updateExtraButton button is null.");
            return false;
        } else if (isButtonDisabled(item, button)) {
            return false;
        } else {
            button.setPhotoExtraButtonOverlay(null);
            button.setImageResource(R.drawable.ic_gallery_video_screenshot);
            button.setColorFilter(mContext.getActivityContext().getColor(R.color.icon_white_background_detail_mode));
            button.setContentDescription(mContext.getResources().getText(R.string.video_screenshot));
            button.updateButtonAmplifyLongPressDisplay();
            return true;
        }
    }

    /**
     * The button is disabled unless all of these hold: the host is a PhotoBrowser, its video
     * controller can show the track, the item supports immersive play and is below 4K, and the
     * button has the plugin_button id. Example: a 4K item in a PhotoBrowser makes
     * isImmersivePlayUnavailable true, so the method returns true.
     */
    private boolean isButtonDisabled(MediaItem item, View button) {
        boolean isDisabled = false;
        PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
        if (host instanceof PhotoBrowser) {
            PhotoBrowser photoBrowser = (PhotoBrowser) host;
            if (!photoBrowser.getVideoController().canShowVideoTrack()) {
                return true;
            }
            boolean isImmersivePlayUnavailable;
            if (photoBrowser.isSupportImmersiveVideoPlay(item)) {
                isImmersivePlayUnavailable = PlayVideoUtils.is4kAndAboveVideo(item);
            } else {
                isImmersivePlayUnavailable = true;
            }
            if (isImmersivePlayUnavailable || button.getId() != R.id.plugin_button) {
                isDisabled = true;
            }
            return isDisabled;
        }
        return true;
    }
}
