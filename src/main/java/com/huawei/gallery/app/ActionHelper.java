/*
 * Carries out the album page's toolbar and menu commands for an album fragment. It reads the
 * current picks from the shared SelectionManager and resolves them to media objects through the
 * GalleryContext data manager. The four collaborators are set at construction and shared by every
 * handler. Most handlers do one of three things: start another activity, hand a parameter bundle
 * to a MenuExecutor, or show a dialog whose buttons run the real work later. The new-name check
 * runs off the UI thread as a RenameActionJob on the activity's thread pool and posts back with
 * runOnUiThread. Delayed actions are posted on a caller-supplied Handler and are dropped when that
 * handler is null.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.app.hiddenalbum.HiddenPrivacyCardActivity;
import com.huawei.gallery.app.materialselect.featureimpl.SelectSlotFeatureImpl;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.photoshare.PhotoShareItem;
import com.huawei.gallery.photoshare.ui.ShareToCloudAlbumActivity;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ActionHelper {
    static final String TAG = LogTags.getAppTag("ActionHelper");
    /**
     * Milliseconds onRename waits, through the supplied handler, before showing the soft keyboard
     * for the rename field.
     */
    private static final int DELAY = 300;
    Activity mActivity = null;
    GalleryContext mContext = null;
    AbsAlbumFragment mAbsAlbumFragment = null;
    SelectionManager mSelectionManager = null;

    /**
     * Stores the references without checks. Only some methods guard against null, so callers of
     * the unguarded paths such as onPaste, onEdit or onRename need a non-null fragment, context
     * and selection manager.
     */
    public ActionHelper(Activity paramActivity, GalleryContext context,
                        AbsAlbumFragment mAlbumFragment, SelectionManager mSelectionManager) {
        mActivity = paramActivity;
        mContext = context;
        mAbsAlbumFragment = mAlbumFragment;
        this.mSelectionManager = mSelectionManager;
    }

    /**
     * Selection mode is left whenever a selection manager exists, even when isFinishActivity is
     * false. The activity is finished only when asked and present.
     */
    public void processActionItemClickNo(boolean isFinishActivity) {
        Optional.ofNullable(mSelectionManager).ifPresent(SelectionManager::leaveSelectionMode);
        if ((mActivity == null) || (!isFinishActivity)) {
            return;
        }
        Utils.safeFinishActivity(mActivity);
    }

    /**
     * Starts the slideshow 150 ms later. A null handler drops the request silently, and a null
     * fragment at run time makes the posted task a no-op.
     */
    public void processActionItemClickSlidShow(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                Optional.ofNullable(mAbsAlbumFragment).ifPresent(AbsAlbumFragment::startSlideShow);
            }
        }, 150L);
    }

    /**
     * Opens settings 150 ms later. The activity is checked when the task runs, not when it is
     * posted, so its value after the delay is what counts.
     */
    public void processActionItemClickSettings(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mActivity == null) {
                    return;
                }
                GalleryUtils.startActivityCatchSecurityEx(mActivity, new Intent(mActivity,
                        GallerySettings.class));
            }

        }, 150L);
    }

    /**
     * Anchors the creation popup to the toolbar view of the CREATE action, but only while the
     * fragment's action bar is in SelectionMode.
     */
    public void processActionItemClickCreate(Action[] menus, Bundle data) {
        ActionBarStateBase state;
        SelectionMode selection;

        if (menus == null) {
            GalleryLog.error(TAG, "onActionItemClicked menus == null");
            return;
        }

        state = mAbsAlbumFragment.getCurrentActionBarState();
        if (!(state instanceof SelectionMode)) {
            return;
        }
        selection = (SelectionMode) state;

        // The toolbar view is looked up by the position of CREATE within menus. With menus {SHARE,
        // CREATE, DELETE}, the loop breaks with index 1.
        int index = 0;
        for (Action m : menus) {
            if (Action.CREATE.equalAction(m)) {
                break;
            }
            index++;
        }
        // When no view exists at that position, no popup is shown.
        View createView = selection.getToolbarMenuViewByAction(index).orElse(null);
        if (createView != null) {
            createMenu(createView, data);
        }
    }

    /**
     * Builds the creation popup, hides entries the device cannot serve, and routes each click to
     * its feature along with the caller's data bundle.
     */
    private void createMenu(View createView, Bundle data) {
        PopupMenu popupMenu = new PopupMenu(mActivity, createView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        menuInflater.inflate(R.menu.creation, menu);
        // The collages entry is hidden when there is no wrapper or the wrapper reports no support.
        if (mAbsAlbumFragment.mCollagesFeatureWrapper == null
                || !mAbsAlbumFragment.mCollagesFeatureWrapper.isSupported()) {
            menu.findItem(R.id.collages_item).setVisible(false);
        }
        // The movie entry is likewise hidden when the video editor check reports no movie-making
        // support.
        if (!VideoEditorUtils.isSupportMakeMovie()) {
            menu.findItem(R.id.movie_item).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item == null) {
                    GalleryLog.error(TAG, "onMenuItemClick failed for null item");
                    return false;
                }
                // Both handled entries report under the same event with a Choose value: 1 for
                // movie and 2 for collages.
                JsonObject arg = new JsonObject();
                switch (item.getItemId()) {
                    case R.id.movie_item: {
                        // When this call returns true the click stops here, with nothing reported
                        // and no feature started.
                        if (VideoEditorController.showDownloadVideoEditorDialog(mActivity, "MovieItem")) {
                            break;
                        }
                        arg.addProperty("Choose", Integer.valueOf(1));
                        ReportToBigDataUtils.report(532, arg.toString());

                        // The movie feature gets the selected paths plus the original bundle, and
                        // runs only when the activity is an AbstractGalleryActivity.
                        ArrayList<Path> ids = mSelectionManager.getSelected(true);
                        if (mActivity instanceof AbstractGalleryActivity) {
                            new SelectSlotFeatureImpl((AbstractGalleryActivity) mActivity, data).apply(ids);
                        }
                        break;
                    }
                    case R.id.collages_item: {
                        arg.addProperty("Choose", Integer.valueOf(2));
                        ReportToBigDataUtils.report(532, arg.toString());

                        // Relies on the wrapper being present; the visibility check above keeps
                        // this entry hidden when it was absent or unsupported at build time.
                        mAbsAlbumFragment.mCollagesFeatureWrapper.apply(mSelectionManager);
                        break;
                    }
                }
                // Every item, handled or not, returns false, so PopupMenu treats the click as not
                // consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * MOVE maps to paste mode 2 and COPY to mode 1. Any other action returns without doing
     * anything.
     */
    public void processActionItemClickMoveOrCopy(Action action) {
        switch (action) {
            case MOVE:
                onPaste(2);
                break;
            case COPY:
                onPaste(1);
                break;
            default:
                return;
        }
    }

    /**
     * Opens the paste destination picker and waits for a result. The top set path depends on
     * whether the fragment divides storage. The source bucket id is sent only for a
     * GalleryEntityAlbum set, otherwise an empty string.
     */
    private void onPaste(int keepPasteMode) {
        String data = mContext.getDataManager().getTopSetPath(mAbsAlbumFragment.needDivideStorage() ?
                134217728 : 16777216);
        Bundle bundle = new Bundle();
        bundle.putString("media-path", data);
        String mediaSetPath = (mAbsAlbumFragment.mMediaSet instanceof GalleryEntityAlbum) ?
                ((GalleryEntityAlbum) mAbsAlbumFragment.mMediaSet).getRelativeBucketId() : "";
        bundle.putString("key-source-relative-bucketid", mediaSetPath);
        bundle.putInt("key-pastestate", keepPasteMode);

        Intent isv = new Intent();
        isv.setClass(mActivity, PasteActivity.class);
        isv.putExtras(bundle);
        // The picker's answer comes back to the activity under request code 107.
        mActivity.startActivityForResult(isv, 107);
    }

    /**
     * Adds the share item and selection manager to the fragment's share parameters, then lets the
     * params' actor run SHARE. On home-vision products a present but empty path list stops the
     * share; a missing list does not.
     */
    public void onShare(PhotoShareItem shareItem) {
        ActionManager.Params params = mAbsAlbumFragment.generateShareParams();
        List list = (List) params.get("path-list");
        if (list != null && list.size() == 0 && ProductShape.isHomeVision()) return;
        params.with("share-item", shareItem);
        params.with("selection-manager", mSelectionManager);
        params.actor().doAction(Action.SHARE, params);
    }

    /**
     * Edits only when exactly one item is selected and it resolves to a MediaItem. Videos go to
     * the video editor. Other media open SinglePhotoActivity with ACTION_EDIT and read permission
     * on the content URI.
     */
    public void onEdit() {
        if (mSelectionManager.getSelectedCount() != 1) {
            return;
        }
        ArrayList<Path> selected = mSelectionManager.getSelected(true);
        // The count alone is not relied on: an empty selected list still ends here.
        if (selected.isEmpty()) {
            return;
        }
        MediaObject mediaObject = mContext.getDataManager().getMediaObject(selected.get(0)).orElse(null);
        MediaItem mediaItem = mediaObject instanceof MediaItem ? (MediaItem) mediaObject : null;
        if (mediaItem == null) {
            return;
        }
        if (mediaItem.getMediaType() == 4) { // video
            VideoEditorController.editVideo(mActivity, mediaItem.getFilePath(), 200);
        } else {
            // If the content URI is missing, the intent's data is null and only the MIME type is
            // set.
            Uri contentUri = mediaItem.getContentUri().orElse(null);
            String mimeType = mediaItem.getMimeType();
            Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(contentUri, mimeType).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClass(mActivity, SinglePhotoActivity.class);
            IntentExEx.addHwFlags(intent, 16);
            GalleryUtils.startActivityCatchSecurityEx(mActivity, intent);
        }

        // Selection mode is left only after one of the editors was started; the early returns
        // above keep the selection.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    /**
     * The flag gives the current state: true hides the details panel, false shows it.
     */
    public void onDetails(boolean isShowDetails) {
        if (isShowDetails) {
            mAbsAlbumFragment.hideDetails();
        } else {
            mAbsAlbumFragment.showDetails();
        }
    }

    /**
     * Shows a rename dialog for the single selected MediaItem, built from the item's name. The
     * positive button hands the trimmed text to a RenameActionJob, which checks it off the UI
     * thread.
     */
    public void onRename(final MenuExecutor executor, Handler handler) {
        if (mSelectionManager.getSelectedCount() != 1) {
            return;
        }
        ArrayList<Path> selected = mSelectionManager.getSelected(true);
        // The count check above is the only guard before index 0 is read.
        Path p = selected.get(0);
        MediaObject mediaObjectList = mContext.getDataManager().getMediaObject(p).orElse(null);
        if (!(mediaObjectList instanceof MediaItem)) {
            return;
        }
        final MediaItem itemMedia = (MediaItem) mediaObjectList;
        final EditText text = GalleryUtils.createEditText(mContext.getActivityContext()).orElse(null);
        if (text == null) {
            return;
        }
        text.setSingleLine(true);
        ColorfulUtils.decorateColorfulForEditText(mActivity, text);

        DialogUtils.DialogParam param = new DialogUtils.DialogParam(GalleryUtils.getMediaItemName(itemMedia), R.string.rename, text);
        AlertDialog createDialog = DialogUtils.createDialog(mActivity, param, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                PhotoShareUtils.hideSoftInput(text);
                // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. The keyboard is
                // hidden for either button.
                switch (which) {
                    case -2:
                        // Cancel first marks the dialog dismissable, then dismisses it.
                        DialogUtils.setDialogDismissable(dialog, true);
                        DialogUtils.dismissDialogSafely(dialog, null);
                        break;
                    case -1:
                        // OK does not dismiss the dialog here; the job does so after the name
                        // check passes. Nothing is submitted unless the activity is an
                        // AbstractGalleryActivity with its thread pool.
                        final String name = text.getText().toString().trim();
                        if (mActivity instanceof AbstractGalleryActivity) {
                            ((AbstractGalleryActivity) mActivity).getThreadPool().submitLowFrequencyJob(new RenameActionJob(executor, dialog, itemMedia, name));
                        }
                        break;
                }
            }
        }, null).orElse(null);
        // The fragment keeps the dialog, which is null when DialogUtils returned no dialog.
        mAbsAlbumFragment.setCreateDialog(createDialog);
        // The keyboard is requested DELAY ms later, and only when a handler was supplied.
        if (handler != null) {
            handler.postDelayed(new ToggleSoftInputRunable(text), DELAY);
        }

    }

    /**
     * Dispatches the remaining toolbar actions. Any action not listed falls into default and does
     * nothing.
     */
    public void processActionItemClickOthers(Action menu, MenuExecutor mExecutor) {
        switch (menu) {
            case PHOTOSHARE_BACKUP: {
                onPhotoShareBackUp();
                break;
            }
            case ALL: {
                // ALL and DEALL both call modifyAllSelection. Only ALL reports, with an event
                // chosen by whether the host is HiddenPrivacyCardActivity, and the reported Num is
                // the count after the change.
                mSelectionManager.modifyAllSelection();
                if (mActivity instanceof HiddenPrivacyCardActivity) {
                    JsonObject arg = new JsonObject();
                    arg.addProperty("From", Integer.valueOf(1));
                    arg.addProperty("Num", Integer.valueOf(mSelectionManager.getSelectedCount()));
                    arg.addProperty("Pkg", "HwPermissionManager");
                    ReportToBigDataUtils.report(561, arg.toString());
                } else {
                    ReporterUtils.SelectAll.FROM_LOCAL.report();
                }
            }
            break;
            case DEALL: {
                mSelectionManager.modifyAllSelection();
            }
            break;
            case ROTATE_LEFT:
            case ROTATE_RIGHT:
            case MORE_EDIT:
            case SHOW_ON_MAP:
            case SETAS: {
                // These actions go to the executor with no extra arguments; a null executor
                // ignores them.
                Optional.ofNullable(mExecutor).ifPresent(executor -> executor.onMenuClicked(menu, null, null, null));
                break;
            }
            case SAVE_TO_LOCAL: {
                // SAVE_TO_LOCAL only reports the selected count in this method; no save is started
                // here.
                JsonObject arg = new JsonObject();
                arg.addProperty("Item", "FromListView");
                arg.addProperty("Num", Integer.valueOf(mSelectionManager.getSelectedCount()));
                ReportToBigDataUtils.report(557, arg.toString());
                break;
            }
            default: {
                // nothing to do now.
            }
        }
    }

    /**
     * Caches the selected items' file paths, opens the cloud album screen flagged as an inner
     * share, then leaves selection mode.
     */
    private void onPhotoShareBackUp() {
        ArrayList<Path> selected = mSelectionManager.getSelected(true);
        List<String> items = PhotoShareDataUtils.getFilePathsFromPath(mContext, selected);
        PhotoShareUtils.cacheShareItemList(items);

        Intent intent = new Intent(mActivity, ShareToCloudAlbumActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("inner_share", true);
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(mActivity, intent);
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    /**
     * Builds the hide request bundle from the current selection. When the tip setting is off it
     * hides at once; otherwise it shows the hide alert and hides on its positive button.
     */
    public void createHideDialog(final int bucketIndex,
                                 final MenuExecutor.ProgressListener listener) {
        AlertDialog hideAlertDialog;

        ReportToBigDataUtils.reportByActivity(455, mActivity, mSelectionManager.getSelectedCount());
        final Bundle data = new Bundle();
        data.putInt("key_hide_selected_count", mSelectionManager.getSelectedCount());
        data.putBoolean("key_hide_select_all", mSelectionManager.inSelectAllMode());
        data.putBoolean("key_hide_is_photo_page", false);
        data.putInt("hideFlag", 1);
        // bucketIndex is passed through unchanged as the filter type.
        data.putInt("filter_type", bucketIndex);

        // The tip setting defaults to true, so with no stored value the alert is shown.
        if (!GallerySettings.getBoolean(mActivity, "key-show-hide-tips", true)) {
            // update Operated
            PrivacyProtectionAdviceUtils.updateOperated(1, mActivity);
            // Send hide.
            onHide(data, listener);
            return;
        }
        // should show alert dialog.
        hideAlertDialog = HideUtils.getInstance().getHideAlertDialog(mActivity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // update Operated
                            PrivacyProtectionAdviceUtils.updateOperated(1, mActivity);
                            // Send hide.
                            onHide(data, listener);
                            ReportToBigDataUtils.report(468);
                        }
                    }
                }, data).orElse(null);

        // If no alert could be built, the call ends without hiding.
        if (hideAlertDialog == null) {
            return;
        }

        // The dismiss listener, which clears the selection, is installed only when the caller gave
        // a listener.
        if (listener != null) {
            // Reset DismissListener
            resetDismissListener(hideAlertDialog);
        }
        hideAlertDialog.show();
    }

    /**
     * On any dismissal, including after a positive click, reports the stored tip checkbox state.
     * It then deselects all and passes mode 2 to the fragment's selection mode change.
     */
    private void resetDismissListener(AlertDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ReportToBigDataUtils.reportHideDialogCheckBoxStatus(SharePreferenceUtils
                        .getBoolean(mActivity, "key-show-hide-tips", true));
                if (mSelectionManager != null) {
                    mSelectionManager.deSelectAll();
                }
                if (mAbsAlbumFragment != null) {
                    mAbsAlbumFragment.onSelectionModeChange(2);
                }
            }
        });
    }

    /**
     * Sends the hide action to the fragment's menu executor, with the hidden album as target. A
     * null listener is replaced by the fragment's delete progress listener.
     */
    final void onHide(Bundle data, MenuExecutor.ProgressListener listener) {
        if (listener == null) {
            listener = mAbsAlbumFragment.mSlotDeleteProgressListener;
        }
        // The target path is written into the caller's bundle itself, so later users of that
        // bundle see it too.
        data.putString("key-targetpath", "/Pictures/hiddenAlbum");
        if (mAbsAlbumFragment == null || mAbsAlbumFragment.mMenuExecutor == null) {
            return;
        }
        MenuActionParams pa = new MenuActionParams(R.id.action_hide, R.string.hidden, 0, false, true);
        mAbsAlbumFragment.mMenuExecutor.startAction(listener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data, pa);
    }

    /**
     * Posted by onRename to raise the keyboard for the rename field after DELAY.
     */
    private static class ToggleSoftInputRunable implements Runnable {
        private EditText mText;

        ToggleSoftInputRunable(EditText editText) {
            mText = editText;
        }

        @Override
        public void run() {
            PhotoShareUtils.showSoftInput(mText);
        }
    }

    /**
     * Checks the new name off the UI thread and, if it is legal, starts the rename on the UI
     * thread. Every path returns an empty Optional, so the result carries no outcome.
     */
    class RenameActionJob extends BaseJob<Optional<Void>> {
        MenuExecutor mMenuExecutor;
        DialogInterface mDialog;
        String mNewName;
        private MediaItem mItem;

        RenameActionJob(MenuExecutor executor, DialogInterface dialog,
                        MediaItem itemMedia, String newName) {
            mMenuExecutor = executor;
            mDialog = dialog;
            mItem = itemMedia;
            mNewName = newName;
        }

        @Override
        public String workContent() {
            return "new name checking job";
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            // A finishing activity or missing input ends the job quietly, without touching the
            // dialog.
            if (mActivity == null || mActivity.isFinishing()) {
                return Optional.empty();
            }
            if (mItem == null || mDialog == null || mNewName == null) {
                return Optional.empty();
            }
            // The check also receives the dialog. When the name is illegal the job stops here and
            // this job does not dismiss the dialog.
            if (!DialogUtils.isNewFileNameLegal(mActivity, mItem, mDialog, mNewName)) {
                return Optional.empty();
            }
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("key_bucket_name_alias", mNewName);
                    if (mMenuExecutor != null) {
                        // The rename runs on the current processing list, with the new name in the
                        // bundle and no progress listener.
                        mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, mSelectionManager.getProcessingList(false),
                                new MenuActionParams(R.string.rename, R.string.rename, false, false), data);
                    }
                    // The dialog is closed and the rename reported even when no executor was
                    // given.
                    DialogUtils.setDialogDismissable(mDialog, true);
                    DialogUtils.dismissDialogSafely(mDialog, null);
                    ReportToBigDataUtils.report(106);
                }
            });
            return Optional.empty();
        }
    }

}
