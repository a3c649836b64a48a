package com.huawei.gallery.app.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.ListAlbumSetFragment;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.photos.R;

/**
 * The album list of a picker. A tap on an album either gives the album back to the screen that
 * asked (its media path and name), or, when the picker picks items, opens the album to pick them
 * in and gives back what was picked there. The list has no search head, no selection and no menu;
 * its bar has a back button and a title.
 */
public class GalleryPickerListAlbumSetFragment extends ListAlbumSetFragment {
    /**
     * Argument: true when a tap opens the album to pick items in it.
     */
    public static final String KEY_PICK_ITEMS = "picker-pick-items";
    /**
     * The request of the album opened to pick items in.
     */
    public static final int REQUEST_PICK_ITEMS = 1;

    private static final String TAG = LogTags.getSelectTag("GalleryPickerListAlbumSetFragment");

    private boolean mIsPickItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedHeadView = false;
        Bundle data = getArguments();
        mIsPickItems = data != null && data.getBoolean(KEY_PICK_ITEMS, false);
    }

    @Override
    protected void createActionMode() {
        GalleryActionBar actionBar = getGalleryActionBar();
        if (actionBar == null) {
            return;
        }
        mActionBar = actionBar;
        StandardTitleActionMode mode = actionBar.enterStandardTitleActionMode(false).orElse(null);
        if (mode == null) {
            return;
        }
        mode.setBothAction(Action.BACK, Action.NONE);
        Bundle data = getArguments();
        String title = data == null ? null : data.getString("get-title");
        if (TextUtils.isEmpty(title)) {
            mode.setTitle(R.string.action_pick_listalbum);
        } else {
            mode.setTitle(title);
        }
        mode.show();
    }

    @Override
    public boolean onItemLongClick(ViewHolder viewHolder, int position) {
        // A picker picks; it selects no albums to work on.
        return false;
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (action == Action.BACK || action == Action.NO) {
            cancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }

    @Override
    protected void processSingTagUpTargetSet(MediaSet targetSet, int targetPosition, MediaItem targetCover) {
        Activity activity = mContext;
        if (activity == null || targetSet == null) {
            return;
        }
        String albumPath = targetSet.getPath().toString();
        if (mIsPickItems) {
            Bundle data = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            data.remove(KEY_PICK_ITEMS);
            data.putString("media-path", albumPath);
            data.putString("album-name", targetSet.getName());
            data.putBoolean("get-content", true);
            Intent intent = new Intent(activity, SlotAlbumActivity.class);
            intent.putExtras(data);
            activity.startActivityForResult(intent, REQUEST_PICK_ITEMS);
            return;
        }
        Intent result = new Intent();
        result.putExtra("media-path", albumPath);
        result.putExtra("get-title", targetSet.getName());
        result.putExtra("album-name", targetSet.getName());
        activity.setResult(Activity.RESULT_OK, result);
        Utils.safeFinishActivity(activity);
        GalleryLog.debug(TAG, "album picked");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_ITEMS) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The items were picked in the album: they go to the screen that asked. Without a pick the
        // list stays, to pick in another album.
        if (resultCode == Activity.RESULT_OK && mContext != null) {
            mContext.setResult(Activity.RESULT_OK, data);
            Utils.safeFinishActivity(mContext);
        }
    }

    private void cancel() {
        if (mContext != null) {
            mContext.setResult(Activity.RESULT_CANCELED);
            Utils.safeFinishActivity(mContext);
        }
    }
}
