/*
 * Shows pulled-black albums by reusing the hidden-album fragment with the pull-black adapter and
 * its own title, while ignoring item clicks and providing no menu.
 */
package com.huawei.gallery.app;

import android.view.View;
import android.widget.AdapterView;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.photos.R;

/**
 * Album list pulled back fragment.
 */
public class ListSetAlbumPullBlackFragment extends ListSetAlbumHiddenFragment {
    @Override
    protected ListSetAlbumHiddenDataAdapter createDataAdapter() {
        // Each adapter gets its own MenuExecutor, built with a new SelectionManager and
        // IntentChooser, which its push-back button uses.
        return new ListSetAlbumPullBlackDataAdapter(getActivity(), mAlbumSetDataLoader, mAlbumSetList,
                new MenuExecutor(getGalleryContext(), new SelectionManager(getGalleryContext(), true),
                        new IntentChooser(getActivity())));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void initMenus() {
        mMenus = null;
    }

    @Override
    protected int getTitle() {
        return R.string.pull_back_albums;
    }
}
