package com.android.gallery3d.app;

import android.app.AlertDialog;
import android.os.Bundle;

import com.android.gallery3d.R;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a long tap on an album opens: details, and for a shared cloud album rename, add
 * pictures, album members and showing on a TV; then delete. The listener handles a chosen entry
 * first; a delete it leaves unhandled deletes the album.
 */
public class LongTapManager {
    private static final String TAG = LogTags.getAppTag("LongTapManager");

    private final AbstractGalleryActivity mActivity;
    private OnItemClickedListener mListener;

    /**
     * Told of the entry (its title's string id) chosen for the album at slotIndex; returns
     * whether it handled it.
     */
    public interface OnItemClickedListener {
        boolean onItemClicked(int menuResId, int slotIndex);
    }

    public LongTapManager(AbstractGalleryActivity activity) {
        mActivity = activity;
    }

    public void setListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * The entries (string ids of their titles) for the album.
     */
    static List<Integer> getMenuItems(MediaSet set) {
        List<Integer> items = new ArrayList<>();
        items.add(R.string.details);
        if (set instanceof PhotoShareAlbum) {
            items.add(R.string.rename);
            items.add(R.string.photoshare_add_picture);
            items.add(R.string.photoshare_modify_album_members);
            items.add(R.string.photoshare_tv);
        }
        items.add(R.string.delete);
        return items;
    }

    public void show(MediaSet set, int slotIndex) {
        if (set == null || mActivity.isFinishing()) {
            return;
        }
        final List<Integer> items = getMenuItems(set);
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mActivity.getString(items.get(i));
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(set.getName())
                .setItems(titles, (dialog, which) -> onItemClicked(set, items.get(which), slotIndex))
                .show();
    }

    void onItemClicked(MediaSet set, int menuResId, int slotIndex) {
        if (mListener != null && mListener.onItemClicked(menuResId, slotIndex)) {
            return;
        }
        if (menuResId == R.string.delete) {
            ArrayList<Path> paths = new ArrayList<>();
            paths.add(set.getPath());
            new MenuExecutor(mActivity, null).startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE,
                    paths, new MenuActionParams(R.id.action_delete, R.string.delete, true, true), new Bundle());
        } else {
            GalleryLog.debug(TAG, "menu entry not handled: " + menuResId);
        }
    }
}
