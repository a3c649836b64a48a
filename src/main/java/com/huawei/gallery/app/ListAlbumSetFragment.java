/*
 * Loads the albums of the set named by the media-path argument through GridAlbumSetDataLoader and
 * shows them in a RecyclerView through ListAlbumSetNewDataAdapter. The grid, the dialog helper and
 * the bar actions share one SelectionManager and one MenuExecutor. onCreate must run before
 * onCreateView, because the view gets an adapter only when onCreate has built a loader. Taps go
 * through onItemClick, which turns layout positions into album indexes and then either toggles the
 * selection or opens the album through processSingTagUpTargetSet, which subclasses override.
 * Selection events come back through onSelectionModeChange and onSelectionChange, which rebuild or
 * update the bar. The loader runs only while the fragment is both resumed and the selected tab.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.albumset.GalleryAllSortableOtherAlbum;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.ListAlbumShareActivity;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ListAlbumSetNewDataAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.app.hiddenalbum.ListAlbumHiddenActivity;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.recycle.app.RecycleAlbumActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The albums tab: a grid of the albums of a set of albums. A tap opens an album, a long press
 * selects albums to share, rename, delete or hide; the bar offers a new album (which then asks for
 * the photos to put in it), the hidden albums and the settings.
 */
public class ListAlbumSetFragment extends ImmersionFragment implements BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener, SelectionManager.SelectionListener,
        ListAlbumSetEmptyLayout.EmptyLayoutCallback {
    static final String TAG = LogTags.getListAlbumSet("ListAlbumSetFragment");
    /**
     * The number of album entries that the loader and the adapter are each built to cache.
     */
    private static final int DATA_CACHE_SIZE = 64;
    /**
     * onActivityResult acts only on results carrying this request code: the photos picked for a
     * newly created album.
     */
    private static final int REQUEST_ADD_TO_NEW_ALBUM = 0;
    /**
     * DEL sends this message to mHandler instead of deleting directly. The field is
     * package-visible so that the helper classes can use it.
     */
    static final int MSG_PREPARE_DELETE = 1111;
    /**
     * The delay in milliseconds before the progress dialog for share or download appears.
     * addPhotosToShare removes the pending runnable when sharing ends, so a quick share never
     * shows the dialog.
     */
    private static final int SHOW_DOWNLOAD_DIALOG_DELAY = 500;

    /**
     * Whether the grid starts with the search head.
     */
    protected boolean isNeedHeadView = true;
    protected Activity mContext;
    protected MediaSet mMediaSet;
    protected GridAlbumSetDataLoader mAlbumSetDataLoader;
    protected BaseRecyclerAdapter mAlbumSetAdapter;
    protected RecyclerView mAlbumSetList;
    protected SelectionManager mSelectionManager;
    protected MenuExecutor mMenuExecutor;
    protected GalleryActionBar mActionBar;
    protected SelectionMode mSelectionMode;
    protected SearchView mInnerSearchView;
    /**
     * True between onResume and onPause. onUserSelected reads it, so that gaining the tab resumes
     * the loader only when the fragment is also resumed.
     */
    protected boolean mIsActive = false;
    ListAlbumSetDialog mListAlbumSetDialog;
    /**
     * Bound to the main looper in onCreate. The share worker posts its UI work through this
     * handler.
     */
    Handler mHandler;
    Runnable mShowDownloadDialogRunnable;
    /**
     * The bucket path of the album just created. A result from the photo picker is ignored while
     * this field is null.
     */
    String mTargetPath;
    private String mShareName;
    private ListAlbumSetEmptyLayout mEmptyLayout;
    /**
     * Kept by emptyLayoutChange and read through isEmptyLayoutShown.
     */
    private boolean mIsEmptyLayoutShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The handler and the runnable are created before the early return below, so onDestroy can
        // always call mHandler.
        mHandler = new ListAlbumSetFragmentHandler(this, Looper.getMainLooper());
        mShowDownloadDialogRunnable = new ListAlbumSetFragmentShowDownloadDialogRunnable(this);
        GalleryContext galleryContext = getGalleryContext();
        Bundle data = getArguments();
        String path = data == null ? null : data.getString("media-path");
        // Without a data context or a media-path, nothing below is built. The loader stays null,
        // so onCreateView adds no adapter and the lifecycle methods skip their loader calls.
        if (galleryContext == null || path == null) {
            GalleryLog.error(TAG, "no album set to show");
            return;
        }
        mMediaSet = galleryContext.getDataManager().getMediaSet(path).orElse(null);
        // Once true, the flag stays true. Otherwise it becomes true unless the arguments set
        // need-lazy-load.
        mIsUserHaveFirstLook = mIsUserHaveFirstLook || !data.getBoolean("need-lazy-load", false);
        mAlbumSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        mSelectionManager = new SelectionManager(galleryContext, true);
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mSelectionManager.addSelectionListener(this);
        mMenuExecutor = new MenuExecutor(galleryContext, mSelectionManager);
        // One dialog helper shares the loader, the selection and the executor, so the rename and
        // new-album dialogs act on the same state the grid shows.
        mListAlbumSetDialog = new ListAlbumSetDialog(this, mContext).setAlbumSetDataLoader(mAlbumSetDataLoader)
                .setSelectionManager(mSelectionManager).setMenuExecutor(mMenuExecutor);
        mEmptyLayout = new ListAlbumSetEmptyLayout(this, mContext);
        if (mContext instanceof AbstractGalleryActivity) {
            // The listener is only constructed and no reference to it is kept here; it is made
            // only when the host is an AbstractGalleryActivity.
            new ListAlbumSetFragmentHandOffListener(this, this, this, (AbstractGalleryActivity) mContext);
        }
    }

    /**
     * The layout of the screen; it holds the grid (album_set_list) in albumset_root.
     */
    public int getLayoutId() {
        return R.layout.fragment_albumset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mAlbumSetList = view.findViewById(R.id.album_set_list);
        // The layout and the adapter are set only when onCreate built a loader; otherwise the grid
        // stays empty.
        if (mAlbumSetList != null && mAlbumSetDataLoader != null) {
            mAlbumSetList.setLayoutManager(new GridLayoutManager(mContext, ListAlbumUtil.getSearchItemColumns(mContext)));
            setRecyclerAdapter();
            // The head is added after setRecyclerAdapter because it goes into mAlbumSetAdapter,
            // which is null until then.
            if (isNeedHeadView) {
                addHeadView(inflater);
            }
        }
        return view;
    }

    /**
     * Builds the grid's adapter and puts it into the grid.
     */
    protected void setRecyclerAdapter() {
        ListAlbumSetNewDataAdapter adapter = new ListAlbumSetNewDataAdapter(mAlbumSetDataLoader, mMediaSet,
                DATA_CACHE_SIZE, mContext, null);
        adapter.setSelectionManager(mSelectionManager);
        adapter.setMenuExecutor(mMenuExecutor);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        mAlbumSetAdapter = adapter;
        // The adapter puts its own grid manager in first, so that attaching gives it the span sizes.
        adapter.setAlbumSetList(mAlbumSetList);
        mAlbumSetList.setAdapter(adapter);
    }

    /**
     * The search head: a tap on it opens the search.
     */
    private void addHeadView(LayoutInflater inflater) {
        View head = inflater.inflate(R.layout.search_view_layout, mAlbumSetList, false);
        head.setOnClickListener(view -> SearchFeatureWrapper.getInstanceInAppProcess(mContext)
                .startSearchMainActivity(mContext));
        View searchView = head.findViewById(R.id.inner_search_view);
        if (searchView instanceof SearchView) {
            mInnerSearchView = (SearchView) searchView;
            // The hint is filled in by a runnable posted to the main thread, not while inflating.
            mHandler.post(new ListAlbumSetFragmentSearchHintUpdater(this, mContext));
        }
        // A header shifts every album down by its own layout positions, which is why the click
        // handlers convert positions with getRealItemPosition.
        mAlbumSetAdapter.addHeaderView(head);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = getGalleryActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // The loader resumes here only if this is also the selected tab. Otherwise onUserSelected
        // resumes it when the tab is selected.
        if (mAlbumSetDataLoader != null && isSelected()) {
            mAlbumSetDataLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        // The loader pauses on every pause, whether or not the tab is selected.
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Queued messages and runnables are dropped first, so a delayed progress dialog or a
        // pending delete can't run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mSelectionManager != null) {
            mSelectionManager.removeSelectionListener(this);
        }
        if (mAlbumSetDataLoader != null) {
            // The loader saves its data before the fragment goes.
            mAlbumSetDataLoader.backupData();
        }
        super.onDestroy();
    }

    @Override
    protected void onUserSelected(boolean isGainSelected) {
        super.onUserSelected(isGainSelected);
        if (mAlbumSetDataLoader == null) {
            return;
        }
        // Gaining the tab unfreezes the loader and, if the fragment is resumed, resumes it. Losing
        // the tab freezes the loader and ends any selection, so returning to the tab starts with
        // none.
        if (isGainSelected) {
            mAlbumSetDataLoader.unfreeze();
            if (mIsActive) {
                mAlbumSetDataLoader.resume();
            }
        } else {
            mAlbumSetDataLoader.freeze();
            if (mSelectionManager.inSelectionMode()) {
                mSelectionManager.leaveSelectionMode();
            }
        }
    }

    @Override
    protected void onUserReSelected() {
        if (mAlbumSetList != null) {
            // A second tap on the selected tab scrolls the grid back to the top.
            mAlbumSetList.scrollToPosition(0);
        }
    }

    @Override
    protected void createActionMode() {
        mActionBar = getGalleryActionBar();
        if (mActionBar == null) {
            return;
        }
        // In selection mode the bar shows NO, the selection menu and the current count. This code
        // runs again on every enter and leave through onSelectionModeChange.
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            mSelectionMode = mActionBar.enterSelectionMode(true).orElse(null);
            if (mSelectionMode == null) {
                return;
            }
            mSelectionMode.setBothAction(Action.NO, Action.NONE);
            setSelectMenu();
            mSelectionMode.setCount(mSelectionManager.getSelectedCount());
            mSelectionMode.show();
            return;
        }
        mSelectionMode = null;
        // Inside GalleryMain the albums are a tab, and the bar is the tab bar. Anywhere else the
        // fragment gets a titled bar with BACK and the same three menu entries.
        if (mContext instanceof GalleryMain) {
            TabMode tabMode = mActionBar.enterTabMode(false).orElse(null);
            if (tabMode != null) {
                tabMode.setMenu(2, Action.CREATE, Action.HIDDEN_ALBUM, Action.SETTINGS);
                tabMode.show();
            }
            return;
        }
        StandardTitleActionMode mode = mActionBar.enterStandardTitleActionMode(false).orElse(null);
        if (mode != null) {
            mode.setBothAction(Action.BACK, Action.NONE);
            mode.setTitle(R.string.album);
            mode.setMenu(2, Action.CREATE, Action.HIDDEN_ALBUM, Action.SETTINGS);
            mode.show();
        }
    }

    /**
     * The actions for the selected albums.
     */
    protected void setSelectMenu() {
        if (mSelectionMode != null) {
            mSelectionMode.setMenu(4, Action.SHARE, Action.RENAME, Action.DEL, Action.PHOTOSHARE_DOWNLOAD,
                    Action.HIDE, Action.ALL);
        }
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.NORMAL;
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case NO:
                // NO ends the selection. The resulting LEAVE_SELECTION_MODE event then rebuilds
                // the bar.
                mSelectionManager.leaveSelectionMode();
                break;
            case ALL:
            case DEALL:
                // ALL and DEALL share one call to modifyAllSelection.
                mSelectionManager.modifyAllSelection();
                break;
            case CREATE:
                ListAlbumSetDialog.showNewAlbumDialog(mContext, mListAlbumSetDialog.getCreateAlbumDialog());
                break;
            case RENAME:
                renameSelectedAlbum();
                break;
            case DEL:
                // Deletion is prepared through the handler's MSG_PREPARE_DELETE and is not run
                // inline.
                mHandler.sendEmptyMessage(MSG_PREPARE_DELETE);
                break;
            case HIDDEN_ALBUM:
                GalleryUtils.startActivityCatchSecurityEx(mContext, createHiddenAlbumsIntent(mContext));
                break;
            case SETTINGS:
                processSettingActionItemClick(mHandler, mContext);
                break;
            case HIDE:
                hideSelectedAlbums();
                break;
            case SHARE:
                shareSelectedAlbums();
                break;
            case PHOTOSHARE_DOWNLOAD:
                downloadSelectedAlbums();
                break;
            default:
                GalleryLog.debug(TAG, "action not handled " + action);
                break;
        }
    }

    private void renameSelectedAlbum() {
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        // Rename acts only when exactly one album is selected; with none or several selected it
        // does nothing.
        if (selected.size() != 1) {
            return;
        }
        MediaSet set = mAlbumSetDataLoader.getMediaSet(mAlbumSetDataLoader.findSet(selected.get(0)));
        // If the loader no longer holds the selected album, the dialog opens with an empty name.
        mListAlbumSetDialog.getCreateAlbumDialog().show(set == null ? "" : set.getName(), R.string.rename, false);
    }

    private void hideSelectedAlbums() {
        Bundle data = new Bundle();
        // The hide action gets hideFlag 1 and the fixed target folder in its bundle, and no
        // explicit list of paths.
        data.putInt("hideFlag", 1);
        data.putString("key-targetpath", "/Pictures/hiddenAlbum");
        mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null,
                data, new MenuActionParams(R.id.action_hide, R.string.hidden, 0, false, true));
    }

    /**
     * Downloads the originals of the selected cloud albums; the progress shows only when it takes
     * long.
     */
    private void downloadSelectedAlbums() {
        // The progress dialog is scheduled before the download starts, so it appears only if the
        // dialog runnable is still pending 500 ms later.
        mHandler.postDelayed(mShowDownloadDialogRunnable, SHOW_DOWNLOAD_DIALOG_DELAY);
        Bundle data = new Bundle();
        // key_need_expand_album is set for the download action.
        data.putBoolean("key_need_expand_album", true);
        mMenuExecutor.startAction(new ListAlbumSetFragmentDownloadProgressListener(this), MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null,
                new MenuActionParams(R.id.action_photoshare_download, R.string.photoshare_add_downloading_task,
                        false, false), data);
    }

    /**
     * Shares the items of the selected albums.
     */
    private void shareSelectedAlbums() {
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        mHandler.postDelayed(mShowDownloadDialogRunnable, SHOW_DOWNLOAD_DIALOG_DELAY);
        // The selection is copied before the worker starts, so changes made to the selection
        // during the share don't alter what is shared.
        new ListAlbumSetFragmentShareThread(this, "share albums", new ArrayList<>(selected)).start();
    }

    /**
     * Runs on a worker: shares the items of the albums.
     */
    void addPhotosToShare(ArrayList fileList) {
        GalleryContext context = getGalleryContext();
        ArrayList<Uri> uris = new ArrayList<>();
        // With no context or no list, the loop runs over an empty list and context is never used.
        // The progress dialog is still cancelled and dismissed below.
        if (context == null || fileList == null) {
            fileList = new ArrayList();
        }
        for (Object object : fileList) {
            if (!(object instanceof Path)) {
                continue;
            }
            MediaSet set = context.getDataManager().getMediaSet((Path) object).orElse(null);
            int count = set == null ? 0 : set.getMediaItemCount();
            // A missing or empty album gives an empty list, so getMediaItem is called only with a
            // count above 0. Items without a content uri are skipped.
            for (MediaItem item : count > 0 ? set.getMediaItem(0, count) : Collections.<MediaItem>emptyList()) {
                item.getContentUri().ifPresent(uris::add);
            }
        }
        // The pending dialog is cancelled and any shown dialog is dismissed, even when nothing
        // will be shared, for example when all selected albums are empty.
        mHandler.removeCallbacks(mShowDownloadDialogRunnable);
        mHandler.post(new ListAlbumSetFragmentDismissProgressRunnable(this));
        if (uris.isEmpty() || mContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser starts and the selection ends on the UI thread, because this method runs on
        // the worker.
        mContext.runOnUiThread(() -> {
            GalleryUtils.startActivityCatchSecurityEx(mContext, Intent.createChooser(intent, null));
            mSelectionManager.leaveSelectionMode();
        });
    }

    @Override
    public void onItemClick(ViewHolder viewHolder, int layoutPosition) {
        // The adapter passes layout positions, the search head included.
        int position = mAlbumSetAdapter.getRealItemPosition(layoutPosition);
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            // In selection mode a tap only toggles the album, and an empty slot is ignored.
            MediaSet set = mAlbumSetDataLoader.getMediaSet(position);
            if (set != null) {
                mSelectionManager.toggle(set.getPath());
            }
            return;
        }
        // Slot and position are the same album index here. A subclass receives it as
        // targetPosition.
        onSingleTapUp(position, position);
    }

    @Override
    public boolean onItemLongClick(ViewHolder viewHolder, int layoutPosition) {
        // A long press enters selection mode if needed and toggles the album. It returns false
        // when no album is at that position.
        MediaSet set = mAlbumSetDataLoader.getMediaSet(mAlbumSetAdapter.getRealItemPosition(layoutPosition));
        if (set == null || mSelectionManager == null) {
            return false;
        }
        if (!mSelectionManager.inSelectionMode()) {
            mSelectionManager.enterSelectionMode();
        }
        mSelectionManager.toggle(set.getPath());
        return true;
    }

    /**
     * The screen of the hidden albums, with the albums it lists: all albums, hidden ones included.
     */
    public static Intent createHiddenAlbumsIntent(Context context) {
        Intent intent = new Intent(context, ListAlbumHiddenActivity.class);
        // The path includes hidden albums, so the hidden-albums screen can list them.
        intent.putExtra("media-path", DataManager.getAllSeletNoVirtualPath(GallerySource.INCLUDE_HIDDEN));
        return intent;
    }

    /**
     * Opens the album at the slot.
     */
    protected void onSingleTapUp(int slotIndex, int position) {
        MediaSet targetSet = mAlbumSetDataLoader == null ? null : mAlbumSetDataLoader.getMediaSet(slotIndex);
        if (targetSet == null) {
            GalleryLog.debug(TAG, "no album at " + slotIndex);
            return;
        }
        // The cover may be null when the album has none. The base implementation does not use it.
        processSingTagUpTargetSet(targetSet, position, targetSet.getCoverMediaItem().orElse(null));
    }

    protected void processSingTagUpTargetSet(MediaSet targetSet, int targetPosition, MediaItem targetCover) {
        Bundle data = new Bundle();
        data.putString("media-path", targetSet.getPath().toString());
        data.putString("album-name", targetSet.getName());
        // The album screen and its viewer offer a cover change where AlbumCoverUtils allows it.
        data.putBoolean("change_album_cover_for_album_list", true);
        // Albums open in SlotAlbumActivity unless one of the cases below switches the class. All
        // targets get the same extras.
        Intent intent = new Intent(mContext, SlotAlbumActivity.class);
        // The shared albums and the "other" entry open as lists of albums; the other list shows the
        // albums that entry stands for. The recycle bin opens its own screen.
        if (targetSet instanceof PhotoShareAlbumSet) {
            intent.setClass(mContext, ListAlbumShareActivity.class)
                    .putExtra(ListAlbumShareActivity.TYPE, ListAlbumShareActivity.SHARE_ALBUM);
        } else if (targetSet instanceof GalleryAllSortableOtherAlbum) {
            intent.setClass(mContext, ListAlbumShareActivity.class)
                    .putExtra(ListAlbumShareActivity.TYPE, ListAlbumShareActivity.OTHER_ALBUM);
        } else if (targetSet instanceof GalleryRecycleAlbum) {
            intent.setClass(mContext, RecycleAlbumActivity.class);
        }
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
    }

    /**
     * The new album is made: the photos the user picks next go into it.
     */
    public void setTargetAlbumPara(String bucketPath, String shareName) {
        // After this call, onActivityResult pastes picked photos into mTargetPath. The value stays
        // until the next call.
        mTargetPath = bucketPath;
        mShareName = shareName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result with data for REQUEST_ADD_TO_NEW_ALBUM, and only when a target
        // album was set.
        if (requestCode != REQUEST_ADD_TO_NEW_ALBUM || resultCode != Activity.RESULT_OK || data == null
                || mTargetPath == null) {
            return;
        }
        // The picker hands back the picked items' path strings.
        ArrayList<String> items = new SafeIntent(data).getStringArrayListExtra("select-item-list");
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<Path> paths = new ArrayList<>();
        for (String item : items) {
            // Each string is turned back into a Path for the paste action.
            paths.add(Path.fromString(item));
        }
        Bundle bundle = new Bundle();
        // The new album is given in relative form, and key-pastestate 1 makes this a copy, the
        // value the paste chooser also treats as copy.
        bundle.putString("key-targetpath", PhotoShareDataUtils.getRelativePath(mTargetPath));
        bundle.putInt("key-pastestate", 1);
        mMenuExecutor.startAction(new ListAlbumSetFragmentPasteProgressListener(this), MenuExecutorFactoryUtils.Style.NORMAL_STYLE,
                paths, bundle, new MenuActionParams(R.id.action_paste, R.string.paste, 1, false, true));
    }

    @Override
    public boolean onBackPressed() {
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Entering or leaving selection mode rebuilds the bar; any other change only updates the
        // count. The grid redraws either way, so the check marks follow the selection.
        if (mode == SelectionManager.ENTER_SELECTION_MODE || mode == SelectionManager.LEAVE_SELECTION_MODE) {
            createActionBar();
        } else if (mSelectionMode != null) {
            mSelectionMode.setCount(mSelectionManager.getSelectedCount());
        }
        if (mAlbumSetAdapter != null) {
            mAlbumSetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        if (mSelectionMode != null) {
            mSelectionMode.setCount(mSelectionManager.getSelectedCount());
        }
    }

    @Override
    public void onSelectionLimitExceed(boolean isExceed) {
        GalleryLog.debug(TAG, "selection limit exceed " + isExceed);
    }

    /**
     * Gives the hand-off the images of the selected albums.
     */
    void handleSelectedImages(HandOffHelper.OnDataRetrievedCallback callback, AbstractGalleryActivity activity) {
        // With no selection or no activity, the callback still gets a NO response with empty
        // lists, so the caller is answered on every path.
        List<Path> albums = mSelectionManager == null ? new ArrayList<>() : mSelectionManager.getSelected(false);
        if (albums.isEmpty() || activity == null) {
            callback.dataRetrieved(Collections.emptyList(), HandOffHelper.SELECT_RESPONSE_CODE_NO,
                    Collections.emptyList());
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (Path albumPath : albums) {
            MediaSet set = activity.getDataManager().getMediaSet(albumPath).orElse(null);
            int count = set == null ? 0 : set.getMediaItemCount();
            for (MediaItem item : count > 0 ? set.getMediaItem(0, count) : Collections.<MediaItem>emptyList()) {
                // Only images are collected; videos and other media types in the albums are
                // skipped.
                if (item.getMediaType() == MediaItem.MEDIA_TYPE_IMAGE) {
                    item.getContentUri().ifPresent(uris::add);
                }
            }
        }
        // No images gives NO, and more images than HAND_OFF_SHARE_LIMIT gives EXCEED_LIMIT; any
        // other count gives YES. In every case the full list is passed on.
        int response = uris.isEmpty() ? HandOffHelper.SELECT_RESPONSE_CODE_NO
                : uris.size() > HandOffHelper.HAND_OFF_SHARE_LIMIT ? HandOffHelper.SELECT_RESPONSE_CODE_EXCEED_LIMIT
                        : HandOffHelper.SELECT_RESPONSE_CODE_YES;
        callback.dataRetrieved(uris, response, Collections.emptyList());
    }

    @Override
    public boolean isNeedShowEmptyLayout() {
        // The gray divider (section 5) stays listed even without photos: it leads to the blocked albums.
        return mAlbumSetDataLoader != null && !mAlbumSetDataLoader.hasAnyItem()
                && mAlbumSetDataLoader.getGrayAlbumSize() == 0;
    }

    @Override
    public void emptyLayoutChange(boolean emptyLayoutVisible) {
        mIsEmptyLayoutShown = emptyLayoutVisible;
        if (mAlbumSetList != null) {
            // The grid and the empty layout are never visible together: the grid goes GONE while
            // the empty layout shows.
            mAlbumSetList.setVisibility(emptyLayoutVisible ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isEmptyLayoutShown() {
        return mIsEmptyLayoutShown;
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // isAdded keeps a load that finishes after the fragment is detached from changing the
            // empty layout.
            if (mEmptyLayout != null && isAdded()) {
                mEmptyLayout.tryToChangeEmptyLayoutState(ListAlbumSetEmptyLayout.LOADING_FINISH_CALLBACK);
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }
}
