/*
 * Runs the dialogs of an album-list screen and the album actions they lead to. These are a
 * one-button tip dialog that backs out of the fragment, a progress dialog, a new-album dialog
 * whose form depends on storage state, and a recycle confirmation built from counts summed over
 * the selected albums. As the CreateAlbumDialog listener, onFinish receives the create or rename
 * result. It then opens a multi-pick photo chooser or starts a rename through MenuExecutor. The
 * data loader, selection manager and menu executor are supplied after construction through chained
 * setters. The rename and delete listeners freeze the loader when an action starts and unfreeze it
 * when the action completes.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.ActionRecycleAndConfirm;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySharePreferenceUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryOuterStorage;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.DialogUtils;

import java.util.List;

/**
 * Holds the fragment, the activity and the single CreateAlbumDialog for its lifetime; the share
 * name and share flag are the only state kept between onFinish calls.
 */
public class ListAlbumSetDialog implements CreateAlbumDialog.CallBackListener {
    static final String TAG = LogTags.getListAlbumSet(ListAlbumSetDialog.class.getSimpleName());
    private AlertDialog mTvTipsDialog;
    private ProgressDialog mProgressDialog;
    private CreateAlbumDialog mAlbumDialog;
    ActionDeleteAndConfirm mDeleteDialog;
    GridAlbumSetDataLoader mAlbumSetDataLoader;
    ListAlbumSetFragment mListAlbumSetFragment;
    SelectionManager mSelectionManager;
    MenuExecutor mMenuExecutor;
    Activity mActivity;
    private String mShareName;
    private boolean mIsShareCreate = false;

    /**
     * Pairs freeze at rename start with unfreeze at completion; the loader is null-checked because
     * setAlbumSetDataLoader may never have been called.
     */
    private MenuExecutor.SlotRenameProgressListener mRenameProcessListener = new MenuExecutor.SimpleSlotRenameProgressListener() {
        @Override
        public void onRenameStart() {
            if (mAlbumSetDataLoader != null) {
                mAlbumSetDataLoader.freeze();
            }
        }

        @Override
        public void onProgressComplete(int result) {
            // Unfreezing comes before the result check, so the loader is released whatever result
            // code the rename ends with.
            if (mAlbumSetDataLoader != null) {
                mAlbumSetDataLoader.unfreeze();
            }

            // 2: an album with the new name already exists
            if (result == 2) {
                ContextedUtils.showToastQuickly(mActivity,
                        mActivity.getString(R.string.create_album_file_exist_Toast),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Registering this object as the dialog's listener is what routes the dialog's results into
     * onFinish and dialogDismiss.
     */
    public ListAlbumSetDialog(ListAlbumSetFragment listAlbumSetFragment, Activity activity) {
        mListAlbumSetFragment = listAlbumSetFragment;
        mActivity = activity;
        mAlbumDialog = new CreateAlbumDialog(mActivity);
        mAlbumDialog.setListner(this);
    }

    /**
     * Returns this so the three setters can be chained after construction.
     */
    public ListAlbumSetDialog setAlbumSetDataLoader(GridAlbumSetDataLoader dataLoader) {
        mAlbumSetDataLoader = dataLoader;
        return this;
    }

    public ListAlbumSetDialog setSelectionManager(SelectionManager manager) {
        mSelectionManager = manager;
        return this;
    }

    public ListAlbumSetDialog setMenuExecutor(MenuExecutor menuExecutor) {
        mMenuExecutor = menuExecutor;
        return this;
    }

    public CreateAlbumDialog getCreateAlbumDialog() {
        return mAlbumDialog;
    }

    /**
     * Holds the name from the last share-create onFinish, or null if none has happened yet.
     */
    public String getShareName() {
        return mShareName;
    }

    public boolean isShareCreate() {
        return mIsShareCreate;
    }

    /**
     * The tips dialog's only button leaves the screen through the fragment's back handling.
     */
    private DialogInterface.OnClickListener mTvTipsDialogListener = (DialogInterface dialog, int which) -> {
        if (mListAlbumSetFragment != null) {
            mListAlbumSetFragment.onBackPressed();
        }
    };

    public void showTvTipsDialog() {
        String dialogTitle = mListAlbumSetFragment.getString(R.string.tv_share_tips_title_after_login);
        String dialogMessage = mListAlbumSetFragment
                .getString(BrandCustUtils.getStringId(R.string.tv_share_tips_after_login));
        String dialogButton = mListAlbumSetFragment.getString(R.string.button_got_it);
        // An earlier tips dialog is dismissed before a new one is built, so mTvTipsDialog refers
        // only to the dialog on screen.
        if (mTvTipsDialog != null) {
            DialogUtils.dismissDialogSafely(mTvTipsDialog, mActivity);
            mTvTipsDialog = null;
        }
        // Not cancelable, so only the button closes the dialog and back-navigates.
        mTvTipsDialog = new AlertDialog.Builder(mActivity).setTitle(dialogTitle).setCancelable(false)
                .setMessage(dialogMessage).setPositiveButton(dialogButton, mTvTipsDialogListener).show();
    }

    public void dismissTvTipsDialog() {
        if (mTvTipsDialog != null) {
            DialogUtils.dismissDialogSafely(mTvTipsDialog, mActivity);
            mTvTipsDialog = null;
        }
    }

    /**
     * Each call builds a new non-cancelable ProgressDialog and stores it as the one
     * dismissProgressDialog will close.
     */
    public void showProgressDialog(String message, boolean noIndeterminate) {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setCancelable(false);
        // When noIndeterminate is false the dialog is explicitly made non-indeterminate; when true
        // the ProgressDialog default is left as it is.
        if (!noIndeterminate) {
            mProgressDialog.setIndeterminate(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        GalleryLog.printDfxLog("showProgressDialog log for DFX");
    }

    public void dismissProgressDialog() {
        DialogUtils.dismissDialogSafely(mProgressDialog, mActivity);
        // Clearing the reference ties the next dismiss to whichever dialog showProgressDialog
        // creates next.
        mProgressDialog = null;
    }

    /**
     * Picks the form of the new-album dialog from storage state; logs and returns when no dialog
     * instance is given.
     */
    public static void showNewAlbumDialog(Activity activity, CreateAlbumDialog albumDialog) {
        if (albumDialog == null) {
            GalleryLog.error(TAG, "albumDialog is null");
            return;
        }

        int mStorageNum = GalleryStorageManager.getInstance().getOuterGalleryStorageList().size();
        // Case one: exactly one outer storage that is a GalleryOuterStorage with a partner, plus
        // an inner storage, gives the plain dialog with a default name and skips the space-info
        // check.
        if (mStorageNum == 1
                && GalleryStorageManager.getInstance().getOuterGalleryStorageList().get(0) instanceof GalleryOuterStorage) {
            GalleryStorage outerStorage = GalleryStorageManager.getInstance()
                    .getOuterGalleryStorageList().get(0);
            if (!(outerStorage instanceof GalleryOuterStorage)) {
                return;
            }
            if (((GalleryOuterStorage) outerStorage).hasHwPartner()
                    && GalleryStorageManager.getInstance().getInnerGalleryStorage() != null) {
                albumDialog.show(GalleryUtils.getDefaultAlbumName(activity, null), R.string.new_album, true);
                return;
            }
        }
        // Otherwise the space-info variant is shown when any outer storage is mounted or this flag
        // holds. Failing that, the plain dialog is shown only if inner storage exists. With no
        // mounted outer storage, a false flag and no inner storage, nothing is shown.
        boolean isInternationalSdcardVersion = GalleryUtils.IS_CHINESE_VERSION && !PhotoShareUtils.isCloudNormandyVersion();
        if (GalleryStorageManager.getInstance().hasAnyMountedOuterGalleryStorage() || isInternationalSdcardVersion) {
            albumDialog.showWithSpaceInfo();
        } else if (GalleryStorageManager.getInstance().getInnerGalleryStorage() != null) {
            albumDialog.show(GalleryUtils.getDefaultAlbumName(activity, null), R.string.new_album, true);
        }
    }

    /**
     * Sums media counts over the selected albums before showing the recycle dialog; returns
     * silently when the fragment has no gallery context.
     */
    public void prepareForShowRecycleDialog() {
        final GalleryContext galleryContext = mListAlbumSetFragment.getGalleryContext();
        if (galleryContext == null) {
            GalleryLog.debug(TAG, "galleryContext is null !");
            return;
        }
        int totalVideoNum = 0;
        int totalPicNum = 0;
        List<Path> delPaths = mSelectionManager.getSelected(false);
        int len = delPaths.size();
        for (int i = 0; i < len; i++) {
            // Paths that resolve to nothing become null and fail both instanceof checks, so they
            // add nothing to the totals.
            MediaSet mediaSet = galleryContext.getDataManager().getMediaSet(delPaths.get(i)).orElse(null);
            if (mediaSet instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum galleryEntityAlbum = (GalleryEntityAlbum) mediaSet;
                totalVideoNum = totalVideoNum + galleryEntityAlbum.getTotalVideoCount();
                totalPicNum = totalPicNum + galleryEntityAlbum.getTotalPictureCount();
            }
            // Virtual albums contribute their favorite-picture count as pictures. Example: an
            // entity album with 3 pictures and 1 video plus a virtual album with 2 favorite
            // pictures and 0 videos gives picNum 5 and videoNum 1.
            if (mediaSet instanceof GalleryCommonVirtualAlbum) {
                GalleryCommonVirtualAlbum galleryCommonVirtualAlbum = (GalleryCommonVirtualAlbum)mediaSet;
                totalVideoNum = totalVideoNum + galleryCommonVirtualAlbum.getTotalVideoCount();
                totalPicNum = totalPicNum + galleryCommonVirtualAlbum.getTotalFavoritePicCount();
            }
        }
        // The item count drives the plural of the message body, while the selected-album count
        // drives the title wording.
        handleAndShowRecycleDialog(mSelectionManager.getItemSelectCount(), mSelectionManager.getSelectedCount(),
                totalVideoNum, totalPicNum);
    }

    /**
     * Builds the message and the action bundle on the calling thread, then creates or reuses the
     * confirmation dialog on the UI thread.
     */
    private void handleAndShowRecycleDialog(int fileNumber, int albumNumber, int videoNumber, int picNumber) {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // These bundle entries travel with the delete action started from the positive button.
        bundle.putInt("recycleFlag", 2);
        boolean isSyncGallerySwitchOpen = PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen();
        String recycleMessage;
        Resources res = activity.getResources();
        // The message wording depends on cloud sync being on; both variants take the item count
        // for the plural and the recycle wait days as the argument.
        if (isSyncGallerySwitchOpen) {
            recycleMessage = res.getQuantityString(R.plurals.delete_synced_photo_msg, fileNumber,
                    RecycleUtils.WAIT_DELETE_DAYS);
        } else {
            recycleMessage = res.getQuantityString(R.plurals.delete_local_photo_msg, fileNumber,
                    RecycleUtils.WAIT_DELETE_DAYS);
        }
        bundle.putBoolean("key_need_expand_album", true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                // The dialog is built once and reused. Later calls only retitle and show it, so
                // its message, album count and click listener, including the captured bundle, stay
                // those of the first call until dismissDeleteDialog clears it.
                if (mDeleteDialog == null) {
                    mDeleteDialog = new ActionRecycleAndConfirm(mActivity, null, recycleMessage);
                    mDeleteDialog.setSelectItemsCount(albumNumber);
                    DialogOnChangeListener onChangeLisener = new DialogOnChangeListener(
                            mDeleteDialog);
                    // Only the positive button acts. It copies the checkbox state into the bundle,
                    // starts the delete action with mSlotDeleteProgressListener, reports the
                    // choice as 1 or 0, and saves it as the checkbox preference.
                    mDeleteDialog.setOnClickListener((di, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            boolean isChecked = onChangeLisener.isChecked();
                            bundle.putBoolean("IS_CHECKED", isChecked);
                            GalleryLog.debug(TAG, "ListAlbumSetFragment onClick isChecked_" + isChecked);
                            mMenuExecutor.startAction(mSlotDeleteProgressListener,
                                    MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, bundle,
                                    new MenuActionParams(R.id.action_delete, R.string.delete, 1, false, true));
                            JsonObject deleteType = new JsonObject();
                            deleteType.addProperty("type", isChecked ? 1 : 0);
                            ReportToBigDataUtils.report(107, deleteType.toString());
                            GallerySharePreferenceUtils.setDeletedAllDeviceCheckBox(isChecked);
                        }
                    });
                    // The dialog is shown before its change listener is attached.
                    showRecycleDialog(albumNumber, videoNumber, picNumber);
                    mDeleteDialog.setOnChangeListener(onChangeLisener);
                } else {
                    showRecycleDialog(albumNumber, videoNumber, picNumber);
                }
            }
        });
    }

    /**
     * Chooses the title by which counts are zero: only videos, only pictures, both zero, or both
     * nonzero. A single album uses a plain string, and several use a plural keyed on albumNumber.
     * Example: albumNumber 3, picNumber 0 and videoNumber 4 selects the only-video plural with
     * arguments 3 and 4.
     */
    final void showRecycleDialog(int albumNumber, int videoNumber, int picNumber) {
        if (picNumber == 0 && videoNumber != 0) {
            String recycleTips = albumNumber == 1
                    ? mActivity.getResources().getString(R.string.recycle_single_album_tips_only_video,
                    videoNumber)
                    : mActivity.getResources().getQuantityString(R.plurals.recycle_album_tips_only_video,
                    albumNumber, albumNumber, videoNumber);
            mDeleteDialog.updateTitleAndShow(recycleTips);
        } else if (picNumber != 0 && videoNumber == 0) {
            String recycleTips = albumNumber == 1
                    ? mActivity.getResources().getString(R.string.recycle_single_album_tips_only_pic, picNumber)
                    : mActivity.getResources().getQuantityString(R.plurals.recycle_album_tips_only_pic,
                    albumNumber, albumNumber, picNumber);
            mDeleteDialog.updateTitleAndShow(recycleTips);
        } else {
            // This branch is reached when both counts are zero or both are nonzero; the empty case
            // returns after showing so the mixed title is not applied.
            if (picNumber == 0 && videoNumber == 0) {
                String recycleTips = albumNumber == 1
                        ? mActivity.getResources().getString(R.string.recycle_single_album_tips_empty)
                        : mActivity.getResources().getQuantityString(R.plurals.recycle_album_tips_empty,
                        albumNumber, albumNumber);
                mDeleteDialog.updateTitleAndShow(recycleTips);
                return;
            }
            String recycleTips = albumNumber == 1
                    ? mActivity.getResources().getString(R.string.recycle_single_album_tips, picNumber, videoNumber)
                    : mActivity.getResources().getQuantityString(R.plurals.recycle_album_tips,
                    albumNumber, albumNumber, picNumber, videoNumber);
            mDeleteDialog.updateTitleAndShow(recycleTips);
        }

    }

    /**
     * Dropping the reference makes the next recycle request build a new dialog with a fresh
     * message, album count and bundle.
     */
    public void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    /**
     * Dispatches the CreateAlbumDialog result. A share creation stores the name and may open the
     * share picker. For other results a false ok ends handling, a null bucketPath means rename,
     * and a non-null bucketPath means a new album was created there.
     */
    @Override
    public void onFinish(boolean ok, String bucketPath, String shareName, boolean isShareCreate) {
        mIsShareCreate = isShareCreate;
        if (isShareCreate) {
            mShareName = shareName;
            // The picker opens only when the loader exists and reports at least one item.
            if (mAlbumSetDataLoader != null && mAlbumSetDataLoader.hasAnyItem()) {
                requestGetPhoto(shareName);
            }
        } else {
            if (!ok) {
                return;
            }
            if (bucketPath == null) {
                // Only the first selected album is checked. If its bucket path starts with the
                // preloaded prefix, the rename is refused: the dialog hides, selection mode ends
                // and a storage toast is shown.
                if (mSelectionManager.inSelectionMode()) {
                    List<Path> paths = mSelectionManager.getSelected(false);
                    if (paths.isEmpty()) {
                        GalleryLog.debug(TAG, "onFinish getSelected paths is empty");
                        return;
                    }
                    final GalleryContext galleryContext = mListAlbumSetFragment.getGalleryContext();
                    if (galleryContext == null) {
                        GalleryLog.debug(TAG, "onFinish galleryContext is null !");
                        return;
                    }
                    MediaSet mediaSet = galleryContext.getDataManager().getMediaSet(paths.get(0)).orElse(null);
                    if (mediaSet != null && mediaSet.getBucketPath().startsWith(BucketHelper.PRE_LOADED_PATH_PREFIX)) {
                        mAlbumDialog.hide();
                        mSelectionManager.leaveSelectionMode();
                        ContextedUtils.showToastQuickly(mActivity, mActivity.getString(
                                R.string.insufficient_storage_space), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                Bundle data = new Bundle();
                // The name the dialog returned is the album's new name.
                data.putString("key_bucket_name_alias", shareName);
                // The rename runs on the selection's processing list through
                // mRenameProcessListener, which handles the result code reported for an existing
                // name.
                mMenuExecutor.startAction(
                        mRenameProcessListener,
                        MenuExecutorFactoryUtils.Style.NORMAL_STYLE,
                        mSelectionManager.getProcessingList(false),
                        new MenuActionParams(R.string.rename, R.string.rename, false, true), data);
                GalleryLog.debug(TAG, "Album renamed");
                ReportToBigDataUtils.report(106);
            } else {
                // mShareName here is whatever the last share-create call stored, or null if there
                // was none.
                mListAlbumSetFragment.setTargetAlbumPara(bucketPath, mShareName);
                if (mAlbumSetDataLoader != null && mAlbumSetDataLoader.hasAnyItem()) {
                    goToChoosePhotos();
                }
                GalleryLog.debug(TAG, "Album created");
                ReportToBigDataUtils.report(17);
            }
        }
    }

    /**
     * Opens the multi-pick chooser for a new share album with no selection limit and request code
     * 0. It marks the caller as share owner and passes the new name.
     */
    private void requestGetPhoto(String shareName) {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "requestGetPhoto : mActivity is null");
            return;
        }
        int maxCount = Integer.MAX_VALUE;

        Intent intent = new Intent(mActivity, BaseSelectActivity.class).setAction(Intent.ACTION_GET_CONTENT)
            .setType("*/*");
        // Only requestGetPhoto's share-create path calls this method, so mIsShareCreate is true
        // here and local-only content is requested.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, mIsShareCreate);
        intent.putExtra("support-multipick-items", true);
        intent.putExtra("newShareName", shareName);
        intent.putExtra("isShareAlbum", true);
        intent.putExtra("isShareAlbumOwner",true);
        intent.putExtra("apply_text", mActivity.getResources().getString(R.string.selection_done));
        intent.putExtra("empty_text", mActivity.getResources().getString(R.string.please_select_materials_you_want));
        intent.putExtra("max-select-count", maxCount);

        // Both picker launches make this call before starting the chooser activity.
        BucketHelper.focusExcludeEmptyAlbum();
        GalleryUtils.startActivityForResultCatchSecurityEx(mActivity, intent, 0);
    }

    /**
     * Same chooser as requestGetPhoto but without the share extras and with local-only explicitly
     * false, used after a normal album is created.
     */
    private void goToChoosePhotos() {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "goToChoosePhotos : mActivity is null");
            return;
        }
        int maxCount = Integer.MAX_VALUE;

        Intent intent = new Intent(mActivity, BaseSelectActivity.class).setAction(Intent.ACTION_GET_CONTENT)
            .setType("*/*");
        intent.putExtra("support-multipick-items", true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        intent.putExtra("apply_text", mActivity.getResources().getString(R.string.selection_done));
        intent.putExtra("empty_text", mActivity.getResources().getString(R.string.please_select_materials_you_want));
        intent.putExtra("max-select-count", maxCount);

        BucketHelper.focusExcludeEmptyAlbum();
        GalleryUtils.startActivityForResultCatchSecurityEx(mActivity, intent, 0);
    }

    /**
     * Nothing is done when the create dialog is dismissed.
     */
    @Override
    public void dialogDismiss() {
    }

    /**
     * Wraps delete actions started from the recycle dialog: the loader is frozen at start, then
     * unfrozen and the executor's task and dialog are stopped on completion.
     */
    MenuExecutor.SlotDeleteProgressListener mSlotDeleteProgressListener = new MenuExecutor.SimpleSlotDeleteProgressListener() {
        @Override
        public void onDeleteStart() {
            if (mAlbumSetDataLoader != null) {
                mAlbumSetDataLoader.freeze();
            }
        }

        @Override
        public void onProgressComplete(int result) {
            if (mAlbumSetDataLoader != null) {
                mAlbumSetDataLoader.unfreeze();
            }
            mMenuExecutor.stopTaskAndDismissDialog();
        }

        // Only when the animation flag is true are the still-selected entity albums deleted
        // directly through MediaSet.delete; other album types are skipped.
        @Override
        public void onProgressDoneDeleteAlbum(boolean isAnimation) {
            if (!isAnimation) {
                return;
            }
            final GalleryContext galleryContext = mListAlbumSetFragment.getGalleryContext();
            if (galleryContext == null) {
                GalleryLog.debug(TAG, "galleryContext is null !");
                return;
            }
            // The selection is read at completion time, so it must still hold the albums chosen
            // when the dialog was confirmed.
            List<Path> paths = mSelectionManager.getSelected(false);
            if (ListUtil.isEmpty(paths)) {
                GalleryLog.debug(TAG, "onProgressDoneDeleteAlbum get empty selected path");
                return;
            }
            DataManager dataManager = galleryContext.getDataManager();
            if (dataManager == null) {
                return;
            }
            for (int index = 0; index < paths.size(); index++) {
                MediaSet mediaSet = dataManager.getMediaSet(paths.get(index)).orElse(null);
                if (mediaSet instanceof GalleryEntityAlbum) {
                    mediaSet.delete();
                }
            }
        }
    };
}
