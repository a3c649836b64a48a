/*
 * Renames the displayed media item through a dialog holding a single-line text field. doAction
 * checks the context's arguments and builds the dialog unless one is already showing. The positive
 * button submits a RenameActionJob to the activity's thread pool. The job checks the new name off
 * the UI thread, then on the UI thread starts the rename through the MenuExecutor, updates the
 * search title, reports, and closes the dialog. mSetNameTextView and mCreateDialog are shared by
 * the dialog, its listener and the job; dialogDismiss clears both so the next doAction starts
 * fresh.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.RenameActionContext;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.Optional;

public class RenameActionExecutor implements ActionExecutor {
    private static final String TAG = "RenameActionExecutor";
    /**
     * The field the user types the new name into. It is null before the first dialog and again
     * after dialogDismiss.
     */
    EditText mSetNameTextView;
    /**
     * The rename dialog currently open, if any. createDialogIfNeeded checks it so two dialogs are
     * never stacked.
     */
    private AlertDialog mCreateDialog;

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public ActionType getProcessAction() {
        return ActionType.RENAME;
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onConfigurationChanged() {
        // do nothing
    }

    @Override
    public boolean doAction(ActionContext actionContext) {
        // Arguments are checked before the cast below, which requires the context to be a
        // RenameActionContext.
        actionContext.checkArguments();
        createDialogIfNeeded((RenameActionContext) actionContext);
        return true;
    }

    @Override
    public void onPhotoChange(ActionContext actionContext) {
        // do nothing
    }

    private void createDialogIfNeeded(RenameActionContext actionContext) {
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            GalleryLog.debug(TAG, "The dialog is showing, do not create any more");
            return;
        }
        Context context = actionContext.getContext();
        // If no EditText can be created, the method returns without building a dialog.
        mSetNameTextView = GalleryUtils.createEditText(context).orElse(null);
        if (mSetNameTextView == null) {
            return;
        }
        mSetNameTextView.setSingleLine(true);
        final MediaItem renameMediaItem = actionContext.getActionItem();
        ColorfulUtils.decorateColorfulForEditText(context, mSetNameTextView);
        ContextThemeWrapper themeContext = GalleryUtils.getHwThemeContext(context,
                "androidhwext:style/Theme.Emui.Dialog");
        DialogInterface.OnClickListener buttonHandler = createDialogButtonListener(context,
                actionContext.getMenuExecutor(), renameMediaItem);
        // The dialog parameters are built from the item's current name, the rename string and the
        // edit text.
        DialogUtils.DialogParam params = new DialogUtils.DialogParam(GalleryUtils.getMediaItemName(renameMediaItem),
                R.string.rename, mSetNameTextView);
        mCreateDialog = DialogUtils.createDialog(themeContext, params, buttonHandler, null).orElse(null);
        // show soft input shortly after the dialog is shown
        actionContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoShareUtils.showSoftInput(mSetNameTextView);
            }
        }, 250);
        // In a secure album the dialog window gets FLAG_SHOW_WHEN_LOCKED so it can appear over the
        // lock screen. This only happens when a dialog was actually created.
        if (actionContext.isInSecureAlbum() && mCreateDialog != null) {
            mCreateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    private DialogInterface.OnClickListener createDialogButtonListener(Context context, MenuExecutor menuExecutor,
            MediaItem mediaItem) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhotoShareUtils.hideSoftInput(mSetNameTextView);
                // A non-positive button, or a field already cleared by dialogDismiss, just closes
                // the dialog without renaming.
                if (which != DialogInterface.BUTTON_POSITIVE || mSetNameTextView == null) {
                    dialogDismiss(dialog);
                    return;
                }
                // Only an AbstractGalleryActivity provides the thread pool. In that case the
                // dialog stays open, and the job closes it once the name has been accepted.
                if (context instanceof AbstractGalleryActivity) {
                    ((AbstractGalleryActivity) context).getThreadPool()
                            .submitLowFrequencyJob(new RenameActionJob(menuExecutor, dialog, mediaItem, context));
                    return;
                }
                dialogDismiss(dialog);
            }
        };
    }

    /**
     * Marks both the clicked dialog and the tracked dialog as dismissable, closes the tracked one,
     * and nulls both fields. After this, createDialogIfNeeded builds a new dialog on the next
     * call.
     */
    final void dialogDismiss(DialogInterface dialog) {
        DialogUtils.setDialogDismissable(dialog, true);
        if (mCreateDialog != null) {
            DialogUtils.setDialogDismissable(mCreateDialog, true);
            DialogUtils.dismissDialogSafely(mCreateDialog, null);
            mCreateDialog = null;
        }
        mSetNameTextView = null;
    }

    /**
     * A background job that checks and applies one rename. Its result is always an empty Optional;
     * it is used only for its side effects.
     */
    class RenameActionJob extends BaseJob<Optional<Void>> {
        MenuExecutor mMenuExecutor;
        DialogInterface mDialog;
        MediaItem mItem;
        Context mContext;
        String mNewName;

        RenameActionJob(MenuExecutor menuExecutor, DialogInterface dialog, MediaItem item, final Context context) {
            // The text is trimmed and copied when the job is built on the UI thread, so the name
            // does not depend on the field after submission.
            mNewName = mSetNameTextView == null ? null : mSetNameTextView.getText().toString().trim();
            mMenuExecutor = menuExecutor;
            mDialog = dialog;
            mItem = item;
            mContext = context;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            // If any check fails, for example the activity is finishing, the job does nothing and
            // the dialog is left as it is.
            if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()
                    && mMenuExecutor != null && mDialog != null && mItem != null && mSetNameTextView != null
                    && mNewName != null) {
                final String newFileName = mNewName;
                // An illegal name returns early without calling dialogDismiss. The dialog is
                // passed to isNewFileNameLegal along with the context and item.
                if (!DialogUtils.isNewFileNameLegal(mContext, mItem, mDialog, newFileName)) {
                    return Optional.empty();
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle extra = new Bundle();
                        // The new name reaches the rename action under "key_bucket_name_alias" in
                        // the extras Bundle.
                        extra.putString("key_bucket_name_alias", newFileName);
                        ArrayList<Path> mSelectedMediaItems = new ArrayList<>();
                        mSelectedMediaItems.add(mItem.getPath());
                        mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, mSelectedMediaItems,
                                new MenuActionParams(R.string.rename, R.string.rename, false, false), extra);
                        // The search title is updated for the item's id, converted to a string,
                        // with the new name.
                        SearchFeatureWrapper.getInstanceInAppProcess(mContext)
                                .updateTitle(mContext, String.valueOf(mItem.getId()), newFileName);
                        ReportToBigDataUtils.report(106);
                        dialogDismiss(mDialog);
                    }
                });
                return Optional.empty();
            } else {
                return Optional.empty();
            }
        }

        @Override
        public String workContent() {
            return "rename action job";
        }
    }
}
