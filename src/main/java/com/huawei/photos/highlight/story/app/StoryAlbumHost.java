/*
 * Shows one story album as a RecyclerView grid laid out by ArtLayoutManger, with a slideshow
 * header, a selection mode, a rename/remove/share popup and a way to add picked photos to the
 * album. onCreate builds the TimeBucketItemsDataLoader, the layout manager and the
 * StoryAlbumDataAdapter, and starts a background download of unready files. initializeViews,
 * reached from onCreateView, then wires those same objects into the RecyclerView, PhotoBrowser and
 * photo delegate, so onCreate has to run before it. The loading callbacks use mIsLoadingStarted
 * and mLoadingTimes so that adapter indices are rebuilt only on the first finished load. Photos
 * picked under request 601 are filtered and written in batches on a worker thread, which then
 * posts message 3 to mHandler to close the progress dialog and refresh the grid.
 */
package com.huawei.photos.highlight.story.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.DialogUtils;
import com.huawei.util.VideoEditorUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.AbstractTitleMode;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.ListAlbumPickerActivity;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.QuikActivityLauncher;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.TimeBucketPhotoDelegate;
import com.huawei.gallery.feature.story.StoryAlbumFeatureUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.ListSlotScrollSelectionManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.CommonStorySlideshowView;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.RecyclerView.BasicDecorator;
import com.huawei.photos.R;
import com.huawei.photos.highlight.data.DiscoverStoryAlbum;
import com.huawei.photos.highlight.media.StoryAlbumFile;
import com.huawei.photos.highlight.story.ui.StoryAlbumDataAdapter;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoryAlbumHost extends CommonStoryAlbumHost implements ListSlotScrollSelectionManager.Listener {
    private static final String TAG = LogTags.getStoryTag("StoryAlbumHost");
    /**
     * Created in onCreate and shared by the adapter, the RecyclerView and the
     * TimeBucketPhotoDelegate; initializeViews stops early when it is still null.
     */
    private ArtLayoutManger mLayoutManager;
    /**
     * Counts finished loads since initializeViews reset it to 0. onLoadingFinished rebuilds the
     * adapter indices only while it is 0, so only the first paired load does that work.
     */
    private int mLoadingTimes;
    /**
     * Created only when 10 or more items are picked, and cleared to null by dismissProgressDialog
     * when message 3 arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept so that onRename does not open a second rename dialog while one is still showing.
     */
    protected Dialog mRenameDialog;
    /**
     * Set by onLoadingStarted only while the host is active, and cleared by onPause and at the end
     * of onLoadingFinished. A finish is therefore handled only after a start that was seen while
     * active.
     */
    private boolean mIsLoadingStarted = false;

    /**
     * Selection menu used when VideoEditorUtils reports that the create action is supported.
     * updateMenu passes min(4, length) as the count, which is 4 for these five entries.
     */
    private final Action[] mDefaultSelectCreateMenu = {Action.SHARE, Action.CREATE,
        Action.COMMONSTORY_ITEM_REMOVE, Action.NONE, Action.ALL};

    /**
     * Selection menu used without the create action; with three entries, updateMenu passes a count
     * of 3.
     */
    private final Action[] mDefaultSelectMenu = {Action.SHARE, Action.COMMONSTORY_ITEM_REMOVE, Action.ALL};

    @Override
    public void initSlideshowView(View view) {
        if (view == null) {
            GalleryLog.e(TAG, "initSlideshowView is null");
            return;
        }
        mSlideshowView = (CommonStorySlideshowView) view.findViewById(R.id.slideshow);
        mSlideshowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickVideoButton();
            }
        });
        updateSlideshowView();
        if (!isSlideshowResumed) {
            mSlideshowPresenter.onResume();
            isSlideshowResumed = true;
        }
    }

    @Override
    public void onClickVideoButton() {
        if (!mIsActive) {
            return;
        }
        String clusterCode = getClusterCode();
        ReportToBigDataUtils.report(188);
        QuikActivityLauncher.launchVideoEditorActivity(getActivity(), clusterCode, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must exist before the adapter, because the adapter constructor receives it
        // cast to TimeBucketItemsDataLoader. The adapter's loading events are forwarded to this
        // host's overridable callbacks.
        mDataLoader = new TimeBucketItemsDataLoader(getGalleryContext(), mMediaSet);
        mDataLoader.setLoadingListener(new LoadingListener() {
            public void onLoadingStarted() {
                StoryAlbumHost.this.onLoadingStarted();
            }

            public void onLoadingFinished(boolean loadingFailed) {
                StoryAlbumHost.this.onLoadingFinished(loadingFailed);
            }

            public void onVisibleRangeLoadFinished() {
                StoryAlbumHost.this.onVisibleRangeLoadFinished();
            }
        });
        mLayoutManager = new ArtLayoutManger(getActivity());
        mDataAdapter = new StoryAlbumDataAdapter(getActivity(), (TimeBucketItemsDataLoader) mDataLoader, this, mLayoutManager);
        mDataAdapter.setGridAlbumItemClickListener(this);
        mDataAdapter.setOnItemClickListener(this);
        // The selection manager receives the loader's own group list, so group-level selection
        // works on the same groups the adapter shows.
        mTimeAxisSelectionManager.setGroupData(((TimeBucketItemsDataLoader) mDataLoader).getGroupDatas());
        // Downloading unready files touches the ContentResolver, so it runs on a named worker
        // thread that holds the context only weakly.
        new MyThread("StoryAlbumPage:WorkThread", getContext()).start();
    }

    @Override
    protected void initializeViews(View rootView) {
        if (rootView == null) {
            GalleryLog.e(TAG, "view is null");
            return;
        }
        // Reset here so that the first load finishing after the views are rebuilt sets up the
        // adapter indices again.
        mLoadingTimes = 0;
        mScrollSelectionManager = new ListSlotScrollSelectionManager();
        mScrollSelectionManager.setListener(this);

        mGridPhotoView = (RecyclerView) rootView.findViewById(R.id.grid_photo_view);
        // A null item animator turns off RecyclerView's default add, remove and change animations
        // for this grid.
        mGridPhotoView.setItemAnimator(null);
        mGridPhotoView.addItemDecoration(new BasicDecorator(getContext()));
        if (mLayoutManager == null) {
            GalleryLog.d(TAG, "layout manager is null");
            return;
        }
        mGridPhotoView.setLayoutManager(mLayoutManager);
        // The layout manager and the adapter each get a reference to the RecyclerView, which they
        // use beyond the standard attach.
        mLayoutManager.setRecyclerView(mGridPhotoView);
        if (mDataAdapter != null) {
            mDataAdapter.setRecyclerView(mGridPhotoView);
        }
        mGridPhotoView.setAdapter(mDataAdapter);
        mGridPhotoView.addOnItemTouchListener(new GridAlbumOnItemTouchListener(getContext(), mDataAdapter));
        // The browser reads items from the same loader, cast to MediaItemsDataLoader, so browsing
        // indices match the grid's loader.
        mPhotoBrowser = new PhotoBrowser((AbstractGalleryActivity) getActivity(), (MediaItemsDataLoader) mDataLoader,
                (ViewGroup) rootView.findViewById(R.id.common_story_root));
        // Sliding-window updates from the browser are forwarded to the adapter, and group data is
        // read from the adapter rather than straight from the loader.
        mPhotoDelegate = new TimeBucketPhotoDelegate(mLayoutManager, mFastScroller) {
            public void updateSlingWindow(int currentIndex) {
                mDataAdapter.updateSlidingWindow(currentIndex);
            }

            protected List<AbsGroupData> getGroupDatas() {
                return mDataAdapter.getGroupDatas();
            }
        };
        mPhotoBrowser.setDelegate(mPhotoDelegate);
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        // Registered so that activity results reach the browser as well as this host.
        mActivityResultDispatcher.register((PhotoBrowser) mPhotoBrowser);
        initSelectionPreviewPhotoBrowser();
        updateSlideshowView();
    }

    public TimeAxisSelectionManager getSelectionManager() {
        return mTimeAxisSelectionManager;
    }

    public MediaSet getMediaSet() {
        return mMediaSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            GalleryLog.e(TAG, "inflater is null");
            return null;
        }
        View root = inflater.inflate(R.layout.layout_common_story_album, container, false);
        initializeViews(root);
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsActive) {
            if (isPort()) {
                hideActionbarColor();
            } else {
                showActionbarColor();
            }
        }
        mSlideshowPresenter.stopCurrentAndPlayNextBitmap();
        updateSlideshowView();
        if (mDataAdapter instanceof StoryAlbumDataAdapter) {
            ((StoryAlbumDataAdapter) mDataAdapter).setupIndices();
        }
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void createUnSelectedActionMode() {
        ActionMode unSelectMode = mActionBar.enterActionMode(false).orElse(null);
        unSelectMode.setMenu(0);
        unSelectMode.setLeftAction(Action.STORY_BACK);
        unSelectMode.setMiddleAction(Action.STORY_ALBUM_ADD_PICTURE);
        unSelectMode.setRightAction(Action.RENAME_MENU);
        unSelectMode.setGravity(8388627);
        if (mMediaSet != null) {
            unSelectMode.setTitle(mMediaSet.getName());
        }
        unSelectMode.setSupportDoubleFace(isPort());
        unSelectMode.show();
        UIUtils.setStatusBarIconWhiteColor(getActivity());
        mIsStatusIconWhiteColor = true;
        UIUtils.processStatusBarInPort(getActivity());
        updateStatus(getActivity().getResources().getConfiguration());
    }

    /**
     * Runs on MyThread. A null context, when the weak reference has been cleared, skips the query,
     * and a false result is only logged.
     */
    private void downloadUnReadyFiles(Context context) {
        if (context == null) {
            return;
        }
        if (!StoryAlbumUtils.queryAndDownloadUnReadyFiles(getClusterCode(), 1, context.getContentResolver())) {
            GalleryLog.d(TAG, "no unready files , all ready");
        }
    }

    @Override
    protected void updateMenu(SelectionMode selectionMode) {
        if (selectionMode == null) {
            GalleryLog.e(TAG, "selectionMode is null");
            return;
        }
        if (VideoEditorUtils.isSupportCreateMenu()) {
            mMenus = mDefaultSelectCreateMenu;
        } else {
            mMenus = mDefaultSelectMenu;
        }
        selectionMode.setMenu(Math.min(4, mMenus.length), mMenus);
        selectionMode.setSupportDoubleFace(isPort());
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        setDoubleFaceAlpha();
        setWindowPadding(296);
    }

    /**
     * Returns only the print action id from this override.
     */
    protected int[] getNotUpdateActions() {
        return new int[]{Action.ACTION_ID_PRINT};
    }

    /**
     * Opens the album picker for multiple items of any type, local or not. The result returns
     * under request 601 to onActivityResult, which hands it to onPickPhoto.
     */
    private void goToChoosePhotos() {
        ReportToBigDataUtils.report(228);
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ListAlbumPickerActivity.class)
                    .setAction("android.intent.action.GET_CONTENT").setType("*/*");
            intent.putExtra("support-multipick-items", true);
            intent.putExtra("only_local", false);
            activity.startActivityForResult(intent, 601);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPort()) {
            hideActionbarColor();
        }
        if (mCurrentPhotoBrowser == null || !mCurrentPhotoBrowser.isWorking()) {
            UIUtils.setStatusBarIconWhiteColor(getActivity());
            UIUtils.processStatusBarInPort(getActivity());
            updateStatus(getActivity().getResources().getConfiguration());
            mIsStatusIconWhiteColor = true;
        } else {
            UIUtils.setStatusBarIconDarkColor(getActivity());
            mIsStatusIconWhiteColor = false;
        }
        // Paired with mDataLoader.pause() in onPause.
        mDataLoader.resume();
        if (!isSlideshowResumed && mSlideshowView != null) {
            mSlideshowPresenter.onResume();
            isSlideshowResumed = true;
        }
        // If the current action bar mode is an ActionMode, its menu is reset with setMenu(0), the
        // same call createUnSelectedActionMode makes.
        ActionBarStateBase mode = mActionBar.getCurrentMode();
        if (mode != null && (mode instanceof ActionMode)) {
            mode.setMenu(0);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleRemoveItemClick() {
        Bundle bundle = new Bundle();
        bundle.putString("keyValue", mMediaSet instanceof DiscoverStoryAlbum ? ((DiscoverStoryAlbum) mMediaSet).getClusterCode() : "");
        bundle.putString("album-name", TAG);
        bundle.putString("album-path", mMediaSet.getPath().toString());
        mMenuExecutor.startAction(mSlotDeleteProgressListener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, bundle,
                new MenuActionParams(R.id.remove_from_story_album, R.string.action_remove_title, 0, false, true));
        ReportToBigDataUtils.report(187);
        if (mTimeAxisSelectionManager.inSelectAllMode()) {
            mHandler.sendEmptyMessageDelayed(2, 100);
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag means a load that finishes after pausing is not counted as a paired
        // start and finish.
        super.onPause();
        mIsLoadingStarted = false;
        mDataLoader.pause();
    }

    @Override
    public void onActionItemClicked(Action action) {
        switch (action) {
            case RENAME_MENU:
                createReNameMenu();
                mPopupMenu.show();
                break;
            case STORY_ALBUM_ADD_PICTURE:
                goToChoosePhotos();
                break;
            default:
                super.onActionItemClicked(action);
                return;
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    protected void createReNameMenu() {
        // Builds the popup only when the current mode is an AbstractTitleMode, anchored to its
        // right action item. Otherwise mPopupMenu keeps whatever value it already had.
        ActionBarStateBase actionMode = mActionBar.getCurrentMode();
        if (actionMode instanceof AbstractTitleMode) {
            mPopupMenu = new PopupMenu(getContext(), ((AbstractTitleMode) actionMode).getRightActionItem().asView());
            mPopupMenu.getMenuInflater().inflate(R.menu.story_rename_menu_edit, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item == null) {
                        GalleryLog.e(TAG, "item is null");
                        return false;
                    }
                    switch (item.getItemId()) {
                        case R.id.rename:
                            onRename();
                            mPopupMenu.dismiss();
                            break;
                        // The popup is dismissed before the confirmation dialog appears. The
                        // adapter is re-indexed and rebound at once, before the user has answered
                        // the dialog.
                        case R.id.remove:
                            mPopupMenu.dismiss();
                            onRemoveAlbum();
                            if (mDataAdapter != null) {
                                if (mDataAdapter instanceof StoryAlbumDataAdapter) {
                                    ((StoryAlbumDataAdapter) mDataAdapter).setupIndices();
                                }
                                mDataAdapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        case R.id.share:
                            // The screenshot task renders the RecyclerView, given
                            // mSlideShowHeight, to an image and then offers it through a share
                            // chooser.
                            new ArtLayoutScreenShotShareTask(getActivity(), mGridPhotoView, mSlideShowHeight).execute(new Void[0]);
                            ReportToBigDataUtils.report(430);
                            break;
                    }
                    // Returns false for every item, including those it handled.
                    return false;
                }
            });
        }
    }

    private void onRemoveAlbum() {
        // Shows a delete confirmation whose buttons are both left enabled by updateStatus(false,
        // false). Only the -1 button choice calls onRemoveAlbumReal; any other choice just
        // returns.
        String title = getString(-2113535977);
        String message = getString(-2113535976);
        ActionDeleteAndConfirm action = new ActionDeleteAndConfirm(getContext(), title, message);
        action.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        onRemoveAlbumReal();
                        return;
                    default:
                        return;
                }
            }
        });
        action.updateStatus(false, false);
        action.show();
    }

    private void onRemoveAlbumReal() {
        // Removes the album by cluster code through the ContentResolver first, then broadcasts the
        // removal with the same code, so anyone receiving the broadcast finds the album already
        // removed.
        String clusterCode = getClusterCode();
        StoryAlbumUtils.removeStoryAlbum(clusterCode, getActivity().getContentResolver(), getContext());
        StoryAlbumUtils.sendStoryAlbumBroadcast("com.huawei.gallery.intent.action.remove_story_album", clusterCode, 1);
        ReportToBigDataUtils.report(186);
    }

    protected String getClusterCode() {
        // Yields "" for any media set that is not a DiscoverStoryAlbum, so callers such as removal
        // and the video editor then work with an empty code.
        return mMediaSet instanceof DiscoverStoryAlbum ? ((DiscoverStoryAlbum) mMediaSet).getClusterCode() : "";
    }

    public void onRename() {
        ReportToBigDataUtils.report(185, "{type:detail}");
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (mRenameDialog == null || !mRenameDialog.isShowing()) {
            final EditText renameText = GalleryUtils.createEditText(getContext()).orElse(null);
            DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The soft keyboard is hidden for any button before the dialog is dismissed.
                    PhotoShareUtils.hideSoftInput(renameText);
                    switch (whichButton) {
                        case -2:
                            DialogUtils.setDialogDismissable(dialog, true);
                            DialogUtils.dismissDialogSafely(dialog, null);
                            ReportToBigDataUtils.report(152, "{type:detail}");
                            return;
                        case -1:
                            // The entered text is trimmed before rename, and notifyItemChanged(0)
                            // redraws only position 0 to show the new name.
                            String text = renameText.getText().toString().trim();
                            rename(text);
                            DialogUtils.setDialogDismissable(dialog, true);
                            DialogUtils.dismissDialogSafely(dialog, null);
                            mDataAdapter.notifyItemChanged(0);
                            ReportToBigDataUtils.report(151, "{type:detail}");
                            return;
                        default:
                            return;
                    }
                }
            };
            mRenameDialog = StoryAlbumFeatureUtils.createStoryAlbumRenameDialog(renameText, getContext(), mMediaSet.getName(), selectListener);
            // Schedules ToggleSoftInputRunable on mHandler 300 ms after the dialog is created.
            mHandler.postDelayed(new ToggleSoftInputRunable(renameText), 300);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 102, the focus index is the returned hint offset by the loader's preSize; a
        // hint of 5 with preSize 1 gives 6. Selection mode is then re-entered. Request 601 carries
        // the photo picker result, and request 701 with resultCode 1213 renames the album from the
        // video_editor_title extra. All other requests go to the superclass.
        switch (requestCode) {
            case 102:
                if (data != null) {
                    mFocusIndex = data.getIntExtra("return-index-hint", 0) + mDataLoader.preSize();
                }
                mTimeAxisSelectionManager.addSelectionListener(this);
                enterSelectionMode();
                mTimeAxisSelectionManager.updateSelectMode(mIsGetContent);
                if (resultCode == -1) {
                    GalleryLog.v(TAG, "invalidate the slot view");
                    return;
                }
                return;
            case 400:
                if (resultCode == -1) {
                    getActivity().getTheme().applyStyle(getActivity().getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null), true);
                    return;
                }
                return;
            case 601:
                if (resultCode == -1) {
                    onPickPhoto(data);
                    return;
                }
                return;
            case 701:
                if (resultCode == 1213) {
                    rename(data.getStringExtra("video_editor_title"));
                    mDataAdapter.notifyItemChanged(0);
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    private void onPickPhoto(Intent data) {
        // A null intent, a missing or empty list, or an ArrayIndexOutOfBoundsException while
        // reading the extra all end without starting the worker.
        if (data == null) {
            return;
        }
        ArrayList<String> resultFinal = null;
        try {
            resultFinal = data.getStringArrayListExtra("select-item-list");
        } catch (ArrayIndexOutOfBoundsException ex) {
            GalleryLog.e(TAG, "Catch a ArrayIndexOutOfBoundsException" + ex.getMessage());
        }
        if (resultFinal != null && !resultFinal.isEmpty()) {
            int size = resultFinal.size();
            Context context = getActivity().getApplicationContext();
            // The progress dialog appears only for large picks: 12 items show it, 9 do not. The
            // worker thread starts in both cases.
            if (size >= 10) {
                showProgressDialog();
            }
            startThread(size, resultFinal, context);
        }
    }

    private void startThread(final int size, final ArrayList<String> resultFinal, final Context context) {
        // Runs off the main thread. Each picked path is resolved to a media object; objects that
        // are not LocalMediaItem are skipped without being counted as ignored.
        new Thread() {
            public void run() {
                GalleryContext galleryContext = getGalleryContext();
                if (galleryContext == null) {
                    GalleryLog.d(TAG, "galleryContext is null !");
                    return;
                }
                int ignore = 0;
                int update = 0;
                // The story id is the suffix of the media set path. The album type stays 0 when
                // the set is not a DiscoverStoryAlbum.
                String storyId = mMediaSetPath.getSuffix();
                List<Integer> ids = new ArrayList();
                int albumType = 0;
                if (mMediaSet instanceof DiscoverStoryAlbum) {
                    albumType = ((DiscoverStoryAlbum) mMediaSet).getStoryAlbumType();
                } else {
                    GalleryLog.d(TAG, "get albumType failed for wrong mMediaSet");
                }
                for (int i = 0; i < size; i++) {
                    MediaObject mo = galleryContext.getDataManager().getMediaObject(resultFinal.get(i)).orElse(null);
                    if (mo instanceof LocalMediaItem) {
                        LocalMediaItem item = (LocalMediaItem) mo;
                        String mimeType = item.getMimeType();
                        String fileName = item.filePath;
                        // only jpeg images and mp4 videos can be added to a story album
                        if ((!"image/jpeg".equalsIgnoreCase(mimeType) || !StoryAlbumUtils.hasOneOfSpecifiedPostfix(fileName, ".jpeg", ".jpg")) && !"video/mp4".equalsIgnoreCase(mimeType)) {
                            ignore++;
                        } else {
                            ids.add(Integer.valueOf(item.getId()));
                            // Accepted ids are written in batches of 500. For 1200 accepted items
                            // this writes 500 and 500 inside the loop, then the remaining 200
                            // below. update sums the counts that each write returns.
                            if (ids.size() >= 500) {
                                update += StoryAlbumFile.setStoryAlbumFileDone(ids, storyId, albumType, context.getContentResolver());
                                ids.clear();
                            }
                        }
                    }
                }
                if (ids.size() > 0) {
                    update += StoryAlbumFile.setStoryAlbumFileDone(ids, storyId, albumType, context.getContentResolver());
                }
                GalleryLog.d(TAG, "storyId = " + storyId + " ignore = " + ignore + " update = " + update + " size = " + size);
                // Observers of StoryAlbumFile.URI are notified, and the count is reported, only
                // when at least one row changed.
                if (update > 0) {
                    context.getContentResolver().notifyChange(StoryAlbumFile.URI, null);
                    ReportToBigDataUtils.report(208, "{StoryAlbum:AddPicAction:Count:" + update + "}");
                }
                ids.clear();
                // Clears the caller's list as well, since it is the same ArrayList that
                // onPickPhoto passed in.
                resultFinal.clear();
                if (mHandler != null) {
                    // Message 3 carries the picked size in arg1, the update count in arg2 and the
                    // ignore count in obj. It is delivered 1000 ms later to onHandleMessage.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(3, size, update, Integer.valueOf(ignore)), 1000);
                }
            }
        }.start();
    }

    protected void onLoadingStarted() {
        // Marks a load as started only while the host is active, so onLoadingFinished ignores
        // loads begun while inactive.
        super.onLoadingStarted();
        if (!mIsActive) {
            return;
        }
        mIsLoadingStarted = true;
    }

    protected void onLoadingFinished(boolean loadingFailed) {
        // Handles a finish only when active and after a recorded start. An empty loader removes
        // the whole album through onRemoveAlbumReal. Only the first such finish since
        // initializeViews rebuilds indices and rebinds the adapter; later ones only increase
        // mLoadingTimes.
        super.onLoadingFinished(loadingFailed);
        if (mIsActive) {
            if (mIsLoadingStarted) {
                if (mDataLoader.size() == 0) {
                    onRemoveAlbumReal();
                }
                if (mLoadingTimes == 0) {
                    mDataAdapter.setupIndices();
                    mDataAdapter.notifyDataSetChanged();
                    GalleryLog.d(TAG, " ArtLayoutManager onLoading finished mTime = " + mLoadingTimes);
                }
                mLoadingTimes++;
                mIsLoadingStarted = false;
                GalleryLog.d(TAG, " ArtLayoutManager onLoading finished");
            }
        }
    }

    private void showProgressDialog() {
        // Not cancelable, so it stays up until message 3 from the worker calls
        // dismissProgressDialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getActivity().getText(-2113535953));
        mProgressDialog.show();
    }

    protected void onHandleMessage(Message message) {
        // Message 3 comes from startThread. It dismisses the progress dialog, shows a toast when
        // the ignore count in obj is above 0, and re-indexes and rebinds the adapter. Other
        // messages go to the superclass.
        switch (message.what) {
            case 3:
                dismissProgressDialog();
                if (((Integer) message.obj).intValue() > 0) {
                    ContextedUtils.showToastQuickly(getActivity(), -2113535960, 1);
                }
                if (mDataAdapter != null) {
                    if (mDataAdapter instanceof StoryAlbumDataAdapter) {
                        ((StoryAlbumDataAdapter) mDataAdapter).setupIndices();
                    }
                    mDataAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.onHandleMessage(message);
                return;
        }
    }

    private void dismissProgressDialog() {
        // The field is cleared only when the dialog was actually showing; otherwise it is left as
        // it is.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void finishAnimation(boolean isMediaRemove) {
        // Acts only while mDeleteing is set. It always passes false to the superclass whatever
        // isMediaRemove is, then tells the adapter that the data set changed.
        if (mDeleteing) {
            super.finishAnimation(false);
            mDataAdapter.onDataSetChanged();
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    protected int[] getCheckBoxId() {
        return new int[] {R.id.id_checkbox};
    }

    protected int getFixHeaderNum() {
        // Reports a fixed count of one header item.
        return 1;
    }

    /**
     * Renders the album grid to an image in the background and shares it. The activity and
     * RecyclerView are held through weak references, so the task does not keep them alive. When
     * the activity is gone, no dialog is shown, no image is made and no share starts.
     */
    private static class ArtLayoutScreenShotShareTask extends AsyncTask<Void, Uri, Uri> {
        private ProgressDialog mDialog;
        private final WeakReference<Activity> mActivity;
        private final WeakReference<RecyclerView> mRecyclerView;
        private int mSlideShowHeight;

        ArtLayoutScreenShotShareTask(Activity activity, RecyclerView recyclerView, int height) {
            mActivity = new WeakReference(activity);
            mRecyclerView = new WeakReference(recyclerView);
            mSlideShowHeight = height;
        }

        protected void onPreExecute() {
            Activity activity = mActivity.get();
            if (activity != null) {
                mDialog = new ProgressDialog(activity);
                mDialog.setCancelable(false);
                mDialog.setMessage(activity.getText(R.string.generate_picture_waiting));
                mDialog.show();
            }
        }

        protected Uri doInBackground(Void... params) {
            Activity activity = mActivity.get();
            if (activity != null) {
                return StoryAlbumUtils.generateScreenShotOfArtRecyclerView(activity, mRecyclerView.get(), mSlideShowHeight);
            }
            return null;
        }

        protected void onPostExecute(Uri shareUri) {
            // The waiting dialog is dismissed whenever it is showing, even when no Uri was
            // produced.
            if (!(mDialog == null || !mDialog.isShowing())) {
                mDialog.dismiss();
                mDialog = null;
            }
            Activity activity = mActivity.get();
            if (activity != null && shareUri != null) {
                Intent shareIntent = new Intent("android.intent.action.SEND").setType("image/*");
                shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                new IntentChooser(activity).startDialogWithChooser(shareIntent, R.string.share);
            }
        }
    }

    /**
     * An inner, non-static thread, so it can call this host's downloadUnReadyFiles. It keeps only
     * a weak reference to the context, and a cleared reference makes downloadUnReadyFiles return
     * at once.
     */
    private class MyThread extends Thread {
        private WeakReference<Context> contextWeakReference;

        MyThread(String name, Context context) {
            super(name);
            contextWeakReference = new WeakReference(context);
        }

        public void run() {
            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                downloadUnReadyFiles(context);
            }
        }
    }
}
