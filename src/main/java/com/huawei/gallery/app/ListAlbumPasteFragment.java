/*
 * Lets the user pick the album that photos are pasted into, reusing the album grid of
 * ListAlbumSetFragment. A tap reaches processSingTagUpTargetSet, which accepts only a
 * GalleryEntityAlbum that is not the source. An album made through CreateAlbumDialog reaches the
 * same returnTarget through onFinish. returnTarget copies the starting arguments, adds the
 * relative path and finishes the activity with RESULT_OK. NO, BACK and the back key finish it with
 * RESULT_CANCELED instead. The arguments bundle is the state the methods share: it gives the paste
 * state for the title, the source bucket id for the same-album check and the extras handed back.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.photos.R;

/**
 * Chooses the album that photos are copied or moved to (PasteActivity). A tap on an album, or a new
 * album made from the bar, gives the choice back to the screen that asked as "key-targetpath", the
 * album's folder relative to the storage, beside the extras it was started with
 * ("key-pastestate": 1 copy, 2 move). The album the photos come from can't be chosen.
 */
public class ListAlbumPasteFragment extends ListAlbumSetFragment implements CreateAlbumDialog.CallBackListener {
    public static final String KEY_TARGET_PATH = "key-targetpath";
    public static final String KEY_PASTE_STATE = "key-pastestate";
    /**
     * Holds the relative bucket id of the album the photos come from. isSourceAlbum compares each
     * tapped album against it; when it is absent, any folder album can be chosen.
     */
    public static final String KEY_SOURCE_RELATIVE_BUCKET_ID = "key-source-relative-bucketid";

    private static final String TAG = LogTags.getAppTag("ListAlbumPasteFragment");
    /**
     * The value of key-pastestate that gives the move title. Any other value, or no arguments at
     * all, gives the copy title.
     */
    private static final int PASTE_STATE_MOVE = 2;

    /**
     * Built once in onCreate and reused for every CREATE tap. onDestroy hides it before the
     * fragment goes.
     */
    private CreateAlbumDialog mCreateAlbumDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is a chooser and has no search head. The flag is set here, after
        // super.onCreate, which is still before onCreateView reads it.
        isNeedHeadView = false;
        mCreateAlbumDialog = new CreateAlbumDialog(getActivity());
        mCreateAlbumDialog.setListner(this);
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
        // The left button is NO, which cancels. CREATE is the only menu entry, so the selection
        // actions of the base class never appear here.
        mode.setBothAction(Action.NO, Action.NONE);
        mode.setTitle(isMove() ? R.string.paste_move_title : R.string.paste_copy_title);
        mode.setMenu(1, Action.CREATE);
        mode.show();
    }

    @Override
    public boolean onItemLongClick(ViewHolder viewHolder, int position) {
        // Returns false so that no selection mode starts; in this chooser an album is picked with
        // a single tap only.
        return false;
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (action == null) {
            return;
        }
        switch (action) {
            // NO and BACK both go to cancel, so the caller gets RESULT_CANCELED whichever way the
            // user leaves.
            case NO:
            case BACK:
                cancel();
                break;
            case CREATE:
                mCreateAlbumDialog.showWithSpaceInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always ends the chooser as cancelled and returns true, so the activity does no
        // handling of its own.
        cancel();
        return true;
    }

    @Override
    protected void processSingTagUpTargetSet(MediaSet targetSet, int targetPosition, MediaItem targetCover) {
        // Only a folder album has a relative path to paste into. Any other kind of set is logged
        // and ignored, and the chooser stays open.
        if (!(targetSet instanceof GalleryEntityAlbum)) {
            GalleryLog.debug(TAG, "only a folder album takes photos");
            return;
        }
        GalleryEntityAlbum album = (GalleryEntityAlbum) targetSet;
        // Choosing the album the photos come from would paste them onto themselves. A toast is
        // shown instead and nothing is returned.
        if (isSourceAlbum(album.getRelativeBucketId())) {
            ContextedUtils.showToastQuickly(getActivity(), R.string.paste_same_album_Toast, Toast.LENGTH_SHORT);
            return;
        }
        returnTarget(album.getLPath());
    }

    @Override
    public void onFinish(boolean ok, String bucketPath, String name, boolean isShareCreate) {
        // Only a successful creation with a non-empty bucket path returns a result. The path is
        // converted by getRelativePath into the relative form that key-targetpath carries, the
        // same form an existing album gives through getLPath.
        if (ok && !TextUtils.isEmpty(bucketPath)) {
            returnTarget(PhotoShareDataUtils.getRelativePath(bucketPath));
        }
    }

    @Override
    public void dialogDismiss() {
    }

    @Override
    public void onDestroy() {
        if (mCreateAlbumDialog != null) {
            mCreateAlbumDialog.hide();
        }
        super.onDestroy();
    }

    /**
     * True only when a source id was given and it equals the tapped album's id exactly. With
     * missing arguments or an empty id, no album counts as the source.
     */
    boolean isSourceAlbum(String relativeBucketId) {
        Bundle data = getArguments();
        String source = data == null ? null : data.getString(KEY_SOURCE_RELATIVE_BUCKET_ID);
        return !TextUtils.isEmpty(source) && source.equals(relativeBucketId);
    }

    private boolean isMove() {
        Bundle data = getArguments();
        // getInt defaults to 0, so missing arguments or a missing key count as a copy.
        return data != null && data.getInt(KEY_PASTE_STATE, 0) == PASTE_STATE_MOVE;
    }

    private void returnTarget(String relativePath) {
        Activity activity = getActivity();
        // Nothing is returned when the fragment is detached or the path is empty, and the chooser
        // then stays open.
        if (activity == null || TextUtils.isEmpty(relativePath)) {
            return;
        }
        // The result carries a copy of every starting extra, such as key-pastestate and the source
        // id, with the target added. The caller gets them back, and the fragment's own arguments
        // stay unchanged.
        Bundle data = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        data.putString(KEY_TARGET_PATH, relativePath);
        Intent result = new Intent();
        result.putExtras(data);
        activity.setResult(Activity.RESULT_OK, result);
        Utils.safeFinishActivity(activity);
    }

    private void cancel() {
        Activity activity = getActivity();
        if (activity != null) {
            // A cancel carries no data, so the caller must not read key-targetpath in this case.
            activity.setResult(Activity.RESULT_CANCELED);
            Utils.safeFinishActivity(activity);
        }
    }
}
