/*
 * Turns the photo browser's plugin button into a rectify entry for items that report themselves as
 * rectify images. Both callbacks run the same guard first, so the button is only set up, and a tap
 * is only handled, for the plugin button on such an item. A tap is passed on to the plugin
 * manager's host, which must be an AbsPhotoBrowser to open the rectify screen. mContext and
 * mFragmentPluginManager come from PhotoFragmentPlugin.
 */
package com.huawei.gallery.photorectify;

import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.photos.R;

/**
 * Photo browser plug-in of rectified document photos: on such a photo the extra button shows the
 * rectify icon, and tapping it opens the rectify screen for the photo.
 */
public class PhotoRectifyImageManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyImageManager");

    public PhotoRectifyImageManager(GalleryContext context) {
        super(context);
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        // Returning false leaves the button as it was, for example for a null item or a view with
        // any other id.
        if (isButtonDisabled(item, button)) {
            return false;
        }
        button.setPhotoExtraButtonOverlay(null);
        button.setImageResource(R.drawable.ic_gallery_rectify);
        button.setContentDescription(mContext.getActivityContext().getString(R.string.photo_detect_rectify));
        button.setEnabled(true);
        return true;
    }

    @Override
    public boolean onEventsHappens(MediaItem item, View view) {
        // A null plugin manager means no host to ask, so the tap counts as not handled.
        if (isButtonDisabled(item, view) || mFragmentPluginManager == null) {
            return false;
        }
        PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
        // Any other kind of host is logged and the tap is reported as not handled.
        if (!(host instanceof AbsPhotoBrowser)) {
            GalleryLog.warning(TAG, "host can't open the rectify screen");
            return false;
        }
        ((AbsPhotoBrowser) host).enterDocRectify();
        return true;
    }

    /**
     * Sharing this check between both callbacks keeps the icon shown and the tap accepted for
     * exactly the same items.
     */
    private boolean isButtonDisabled(MediaItem item, View button) {
        return item == null || button == null || button.getId() != R.id.plugin_button || !item.isRectifyImage();
    }
}
