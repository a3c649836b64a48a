package com.huawei.gallery.livephoto;

import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.photos.R;

/**
 * Plugin of the live photo button of the photo browser. On a live photo the extra button shows the
 * live photo mark; tapping it, or a long press on the photo, plays the photo's video. A live photo
 * that is only in the cloud has to be downloaded first.
 */
public class LivePhotoPluginManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getLivePhotoTag("LivePhotoPluginManager");

    /**
     * The special file type of a live photo.
     */
    private static final int SPECIAL_FILE_TYPE_LIVE_PHOTO = 50;

    private final PhotoDownloadButtonListener mDownloadListener = new PhotoDownloadButtonListener();

    public LivePhotoPluginManager(GalleryContext context) {
        super(context);
    }

    /**
     * Plays the live photo; true only when it started. A cloud-only live photo asks to download
     * its original instead.
     */
    @Override
    public boolean onEventsHappens(MediaItem item, View view) {
        if (isButtonDisabled(item, view) || mFragmentPluginManager == null || !view.isEnabled()) {
            return false;
        }
        if (isNeedDownloadOriginImage(item)) {
            showDownloadTipsDialogWithCheckbox(mContext.getActivityContext(), item,
                    R.string.download_title, R.string.download_video_when_play, mDownloadListener);
            return false;
        }
        PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
        if (!(host instanceof PhotoBrowser)) {
            GalleryLog.debug(TAG, "host is not a photo browser");
            return false;
        }
        ((PhotoBrowser) host).playLivePhoto();
        return true;
    }

    /**
     * Takes the button for a live photo and shows the live photo mark on it.
     */
    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (button == null || isButtonDisabled(item, button)) {
            return false;
        }
        button.setEnabled(true);
        button.setPhotoExtraButtonOverlay(null);
        button.setImageResource(R.drawable.ic_camera_livephoto_actionbar);
        button.setColorFilter(mContext.getActivityContext()
                .getColor(R.color.icon_white_background_detail_mode));
        button.updateButtonAmplifyLongPressDisplay();
        return true;
    }

    /**
     * Only the plugin button of a local or cloud live photo belongs to this plugin; a photo of
     * another device and an HD live photo of a MediaTek camera are not played.
     */
    private boolean isButtonDisabled(MediaItem item, View button) {
        return item == null || button == null || button.getId() != R.id.plugin_button
                || item instanceof RemoteMedia
                || item.getSpecialFileType() != SPECIAL_FILE_TYPE_LIVE_PHOTO
                || LiveUtils.isMtkHdLivePhoto(item.getFilePath());
    }
}
