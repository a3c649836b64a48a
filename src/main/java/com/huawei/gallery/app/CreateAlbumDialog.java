package com.huawei.gallery.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.util.DialogUtils;
import com.huawei.photos.R;

import java.io.File;

/**
 * Asks for the name of a new album, of a new shared album or the new name of an album. A new album
 * is a folder under Pictures of the phone's storage; the listener gets its path, the name, and
 * whether a shared album is to be made.
 */
public class CreateAlbumDialog implements DialogInterface.OnClickListener {
    private static final String TAG = LogTags.getAppTag("CreateAlbumDialog");
    private static final String ALBUM_PARENT = "Pictures";

    private final Context mContext;
    private CallBackListener mListener;
    private AlertDialog mDialog;
    private EditText mNameView;
    private boolean mIsCreate;
    private boolean mIsShareCreate;

    /**
     * Gets the result of the dialog.
     */
    public interface CallBackListener {
        /**
         * @param ok whether the user confirmed a valid name
         * @param bucketPath the folder of the new album, or null when no album is made (rename,
         *        shared album)
         * @param name the name entered
         * @param isShareCreate whether a shared album is to be made
         */
        void onFinish(boolean ok, String bucketPath, String name, boolean isShareCreate);

        void dialogDismiss();
    }

    public CreateAlbumDialog(Context context) {
        mContext = context;
    }

    public void setListner(CallBackListener listener) {
        mListener = listener;
    }

    /**
     * Asks for a name, starting with defaultName; isCreate makes a new album of it, otherwise the
     * name renames an album.
     */
    public void show(String defaultName, int titleId, boolean isCreate) {
        mIsCreate = isCreate;
        mIsShareCreate = false;
        showDialog(defaultName, titleId);
    }

    /**
     * Asks for the name of a new album on the phone's storage, with its free space in the title.
     */
    public void showWithSpaceInfo() {
        show(GalleryUtils.getDefaultAlbumName(mContext, null), R.string.new_album, true);
        GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (mDialog != null && storage != null) {
            long freeBytes = new File(storage.getPath()).getUsableSpace();
            mDialog.setMessage(android.text.format.Formatter.formatShortFileSize(mContext, freeBytes));
        }
    }

    public void showNewShareAlbum(int titleId) {
        mIsCreate = false;
        mIsShareCreate = true;
        showDialog(GalleryUtils.getDefaultAlbumName(mContext, null), titleId);
    }

    private void showDialog(String defaultName, int titleId) {
        if (mDialog != null && mDialog.isShowing()) {
            GalleryLog.debug(TAG, "dialog is showing");
            return;
        }
        mNameView = GalleryUtils.createEditText(mContext).orElse(null);
        if (mNameView == null) {
            return;
        }
        mNameView.setSingleLine(true);
        mDialog = DialogUtils.createDialog(mContext, new DialogUtils.DialogParam(defaultName, titleId, mNameView),
                this, mListener).orElse(null);
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE || mNameView == null) {
            hide();
            return;
        }
        String name = mNameView.getText().toString().trim();
        // An invalid name is told by a toast and the dialog stays.
        if (!GalleryUtils.isAlbumNameValid(mContext, name)) {
            return;
        }
        String bucketPath = null;
        if (mIsCreate) {
            bucketPath = getNewAlbumPath(name);
            if (bucketPath == null) {
                ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast, 0);
                return;
            }
        }
        hide();
        if (mListener != null) {
            mListener.onFinish(true, bucketPath, name, mIsShareCreate);
        }
    }

    /**
     * The folder of the new album under Pictures of the phone's storage; null when an album of
     * that name exists or there is no storage.
     */
    private static String getNewAlbumPath(String name) {
        GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (storage == null) {
            return null;
        }
        File folder = new File(new File(storage.getPath(), ALBUM_PARENT), name);
        if (folder.exists()) {
            return null;
        }
        return folder.getAbsolutePath();
    }
}
