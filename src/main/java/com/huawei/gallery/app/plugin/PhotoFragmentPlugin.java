package com.huawei.gallery.app.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.IPhotoPage;
import com.huawei.photos.R;

/**
 * A plug-in of the photo browser that owns one of its extra buttons (live photo, burst, auto
 * beauty, fov mode, ...). PhotoFragmentPluginManager hands each plug-in the browser's events; the
 * defaults here ignore them.
 */
public class PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag("PhotoFragmentPlugin");

    protected GalleryContext mContext;
    protected PhotoFragmentPluginManager mFragmentPluginManager;

    public PhotoFragmentPlugin(GalleryContext context) {
        mContext = context;
    }

    protected PhotoFragmentPlugin() {
    }

    final void setPluginManager(PhotoFragmentPluginManager manager) {
        mFragmentPluginManager = manager;
    }

    /**
     * The original of a cloud item has to be downloaded first: a share item that holds only its
     * thumbnail, or any other item that exists only in the cloud.
     */
    public static boolean isNeedDownloadOriginImage(MediaItem item) {
        if (item == null) {
            return false;
        }
        if (item instanceof PhotoShareMediaItem) {
            return ((PhotoShareMediaItem) item).isThumbNail();
        }
        return item.isOnlyCloudItem();
    }

    /**
     * Handles a tap on an extra button; true when this plug-in consumed it.
     */
    public boolean onEventsHappens(MediaItem item, View view) {
        return false;
    }

    /**
     * Sets up the button for the item; true when the button belongs to this plug-in and is shown.
     */
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        return false;
    }

    public boolean onInterceptActionItemClick(Action action) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onPhotoChanged() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void setSecuritySessionId(String sessionId) {
    }

    /**
     * Asks before the original of the item is downloaded; title and message show the original's
     * size, and the dialog carries a "don't ask again" box that the listener reads.
     */
    protected void showDownloadTipsDialogWithCheckbox(Context context, MediaItem item, int titleId,
            int messageId, PhotoDownloadButtonListener listener) {
        if (context == null || item == null || listener == null) {
            GalleryLog.error(TAG, "showDownloadTipsDialogWithCheckbox invalid input");
            return;
        }
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(R.string.m_DO_NOT_REMIND);
        listener.setCheckBox(checkBox);
        String size = Formatter.formatFileSize(context, item.getFileInfo().getSize());
        new AlertDialog.Builder(context)
                .setTitle(context.getString(titleId, size))
                .setMessage(context.getString(messageId, size))
                .setView(checkBox)
                .setPositiveButton(R.string.action_photoshare_download, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Confirms the download of the original: the host browser downloads the current photo.
     */
    public class PhotoDownloadButtonListener implements DialogInterface.OnClickListener {
        protected CheckBox mCheckBox;

        public void setCheckBox(CheckBox checkBox) {
            mCheckBox = checkBox;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE || mFragmentPluginManager == null) {
                return;
            }
            PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
            if (host instanceof IPhotoPage) {
                ((IPhotoPage) host).photoShareDownLoadOrigin();
            } else {
                GalleryLog.warning(TAG, "host can't download the origin image");
            }
        }
    }
}
