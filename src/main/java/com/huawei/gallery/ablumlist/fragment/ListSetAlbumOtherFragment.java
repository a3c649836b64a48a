/*
 * Sets up the album-set list screen for the other albums. It turns off the header view and
 * immersion mode and uses the normal status and navigation bar colours. Outside selection mode,
 * createActionMode puts the action bar into a standard title mode, titled with the other-album
 * string and given a menu with the hide and settings actions. In selection mode it only toggles
 * the photo-share download action. A tap on an item goes to the base class tap handler, with the
 * same position passed for both arguments.
 */
package com.huawei.gallery.ablumlist.fragment;

import android.os.Bundle;

import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.ListAlbumSetFragment;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.shareutils.ShareUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListSetAlbumOtherFragment extends ListAlbumSetFragment {
    private static final String TAG = LogTags.getAppTag("ListSetAlbumOtherFragment");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any value the base class gave this flag during
        // creation is replaced.
        isNeedHeadView = false;
    }

    @Override
    protected boolean enterImmersionMode() {
        return false;
    }

    @Override
    protected void createActionMode() {
        TraceControllerUtils.beginSection("ListAlbumSetFragment.onCreate");
        // In selection mode the existing mode is kept, and the photo-share download action is only
        // enabled when data sync is open.
        if (mSelectionManager.inSelectionMode()) {
            mActionBar.getCurrentMode().setActionEnable(PhotoShareUtils.isDataSyncOpen(),
                    Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
        } else {
            Optional<?> optionalMode = mActionBar.enterStandardTitleActionMode(false);
            ActionMode mode = (ActionMode) optionalMode.orElse(null);
            // A null result means no title mode was entered. The trace section is closed before
            // the early return so that begin and end stay paired.
            if (mode == null) {
                TraceControllerUtils.endSection();
                return;
            }
            mode.setBothAction(Action.NONE, Action.NONE);
            mode.setTitle(R.string.other_album);
            mode.setMenu(1, Action.HIDE, Action.SETTINGS);
            mode.show();
        }
        TraceControllerUtils.endSection();
    }

    @Override
    protected void setSelectMenu() {
        // Share is added only when album sharing is supported, so the list holds three or four
        // actions, and the count given to setMenu follows its size.
        final List<Action> actionList = new ArrayList<>();
        if (ShareUtils.isAlbumShareSupported(getContext())) {
            actionList.add(Action.SHARE);
        }
        actionList.add(Action.RENAME);
        actionList.add(Action.DEL);
        actionList.add(Action.ALL);
        // When mSelectionMode is null the list is built but not applied.
        if (mSelectionMode != null) {
            mSelectionMode.setMenu(actionList.size(), actionList.toArray(new Action[0]));
        }
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        mIsUserHaveFirstLook = true;
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.NORMAL;
    }

    @Override
    public void onItemClick(ViewHolder viewHolder, int position) {
        onSingleTapUp(position, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_albumset;
    }

    @Override
    protected int getFeatureFlag() {
        return 256;
    }
}
