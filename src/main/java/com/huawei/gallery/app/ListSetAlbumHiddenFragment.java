/*
 * Lists an album set (all gallery albums unless the arguments give a "media-path") through an
 * AlbumSetDataLoader and an adapter that draws a switch on each row. onCreate must run first: it
 * resolves mMediaSet and builds the loader that createDataAdapter hands to the adapter in
 * onCreateView. The adapter follows the fragment's resume, pause and configuration changes, and
 * the action bar shows Back, getTitle() and any mMenus. Subclasses change the listed set, title,
 * menus or adapter by overriding initData, getTitle, initMenus and createDataAdapter.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.photos.R;

/**
 * A list of the albums with a switch each: here the switch hides an album from the album list.
 * The sync and pull-back screens list albums the same way with their own switches.
 */
public class ListSetAlbumHiddenFragment extends AbstractGalleryFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = LogTags.getAppTag("ListSetAlbumHiddenFragment");
    /**
     * Passed to AlbumSetDataLoader as its cache size.
     */
    private static final int DATA_CACHE_SIZE = 64;

    protected Activity mContext;
    protected MediaSet mMediaSet;
    protected AlbumSetDataLoader mAlbumSetDataLoader;
    protected ListView mAlbumSetList;
    protected ListSetAlbumHiddenDataAdapter mAdapter;
    /**
     * The actions of the action bar; null shows none.
     */
    protected Action[] mMenus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        initData(getArguments());
        // The loader is made from mMediaSet as initData left it, so initData must come first; if
        // no gallery context was found, mMediaSet keeps its earlier value.
        mAlbumSetDataLoader = new AlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        initMenus();
    }

    /**
     * Reads the album set to list from the arguments; all albums by default.
     */
    protected void initData(Bundle data) {
        GalleryContext context = getGalleryContext();
        if (context == null) {
            return;
        }
        String path = data == null ? null : data.getString("media-path");
        // getMediaSet answers with an Optional, and an empty one leaves mMediaSet null.
        mMediaSet = context.getDataManager().getMediaSet(path == null ? DataManager.getAllGalleryMediaSetPath()
                : path).orElse(null);
    }

    protected void initMenus() {
        // The base screen has no menus; actions a subclass sets here are passed to setMenu in
        // createActionMode.
        mMenus = null;
    }

    /**
     * The title of the screen.
     */
    protected int getTitle() {
        return R.string.hidden_album_list_title;
    }

    protected ListSetAlbumHiddenDataAdapter createDataAdapter() {
        return new ListSetAlbumHiddenDataAdapter(getActivity(), mAlbumSetDataLoader, mAlbumSetList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_albumset_hidden, container, false);
        // mAlbumSetList must be set before createDataAdapter, which passes it to the adapter.
        mAlbumSetList = view.findViewById(R.id.album_set_list_view);
        mAdapter = createDataAdapter();
        mAlbumSetList.setAdapter(mAdapter);
        mAlbumSetList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is set only in onCreateView, so lifecycle calls before the view exists are
        // skipped.
        if (mAdapter != null) {
            mAdapter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.pause();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            mAdapter.configurationChanged();
        }
    }

    @Override
    protected void createActionMode() {
        GalleryActionBar actionBar = getGalleryActionBar();
        ActionMode mode = actionBar == null ? null : actionBar.enterActionMode(false).orElse(null);
        if (mode == null) {
            return;
        }
        mode.setBothAction(Action.BACK, Action.NONE);
        mode.setTitle(getTitle());
        if (mMenus != null) {
            // The count passed is the whole array length, so every action in mMenus is shown.
            mode.setMenu(mMenus.length, mMenus);
        }
        mode.show();
    }

    /**
     * A tap on a row turns its switch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row, or a row without a switchButton view, is logged and ignored.
        Switch switchView = view == null ? null : view.findViewById(R.id.switchButton);
        if (switchView == null) {
            GalleryLog.debug(TAG, "row without switch " + position);
            return;
        }
        // setChecked with a new state fires the switch's own change listener, if one is set, so a
        // row tap acts like tapping the switch.
        switchView.setChecked(!switchView.isChecked());
    }
}
