package com.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.widget.Toast;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

/**
 * Runs menu operations (delete, hide, paste, rename, rotate, favourite ...) on the selected items:
 * asks for confirmation when the caller gives a message, takes the selection, runs a
 * {@link MenuMediaOperation} on the gallery's thread pool, shows its progress and reports start,
 * progress and completion to the caller's {@link ProgressListener} on the main thread.
 */
public class MenuExecutor {
    public static final String TAG = "MenuExecutor";

    static final int MSG_TASK_COMPLETE = 1;

    static final int MSG_TASK_UPDATE = 2;

    static final int MSG_TASK_START = 3;

    static final int MSG_SHOW_DIALOG = 100;

    static final int MSG_DIALOG_DISMISSED = 200;

    private static final long SHOW_DIALOG_DELAY_MS = 300;

    final GalleryContext mActivity;

    final MenuExecutorHandler mHandler;

    /**
     * Runs the short side jobs of an operation (such as cancelling a paste) off the main thread.
     */
    final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    volatile Future<?> mTask;

    private Future<Long> mOperationTask;

    int mDeleteFlag;

    private final SelectionManager mSelectionManager;

    private HwCustomProgressDialog mDialog;

    private AlertDialog mConfirmDialog;

    private MenuActionParams mActionParams;

    private ProgressListener mListener;

    private Bundle mData;

    private MenuExecutorFactoryUtils.Style mStyle = MenuExecutorFactoryUtils.Style.NORMAL_STYLE;

    private volatile boolean mIsProcessValid = true;

    private boolean mIsPaused;

    private boolean mIsInPhotoPage;

    private IntentChooser mIntentChooser;

    public MenuExecutor(GalleryContext activity, SelectionManager selectionManager) {
        mActivity = activity;
        mSelectionManager = selectionManager;
        mHandler = new MenuExecutorHandler(this);
    }

    public MenuExecutor(GalleryContext activity, SelectionManager selectionManager, IntentChooser intentChooser) {
        this(activity, selectionManager);
        mIntentChooser = intentChooser;
    }

    /**
     * Hears how an operation goes; every method has an empty default.
     */
    public interface ProgressListener {
        default void onConfirmDialogShown() {
        }

        default void onConfirmDialogShown(ActionMode mode) {
        }

        default void onConfirmDialogDismissed(boolean confirmed) {
        }

        default void onConfirmDialogDismissed(boolean confirmed, boolean checkBox) {
        }

        default void onProgressStart() {
        }

        default void onProgressUpdate(int index) {
        }

        default void onProgressComplete(int result) {
        }

        default void onProgressComplete(int result, Object data) {
        }

        default void onProgressExecuteSuccess(String result) {
        }

        default void onProgressDoneDeleteAlbum(boolean isDone) {
        }

        /**
         * Lets the screen run its own step (an animation) before the operation; true when it took
         * over and will tell the extra-action listener when it is done.
         */
        default boolean excuteExtraAction(ExtraActionListener listener, int actionId, boolean isAll) {
            return false;
        }

        /**
         * The text of the toast the screen shows when the operation completes (null: none).
         */
        default void setOnCompleteToastContent(String content) {
        }

        /**
         * The items to work on when the caller hands none; null lets the executor take the
         * selection.
         */
        default ArrayList<Path> getExecutePath() {
            return null;
        }

        /**
         * Whether the operation runs in a cloud album.
         */
        default boolean isHicloudAlbum() {
            return false;
        }

        /**
         * Whether the operation runs in an album that is synced with the cloud.
         */
        default boolean isSyncedAlbum() {
            return false;
        }
    }

    /**
     * A listener that does nothing; screens override what they need.
     */
    public static class SimpleProgressListener implements ProgressListener {
    }

    /**
     * A listener that also hears when a delete starts.
     */
    public interface SlotDeleteProgressListener extends ProgressListener {
        default void onDeleteStart() {
        }
    }

    public static class SimpleSlotDeleteProgressListener extends SimpleProgressListener
            implements SlotDeleteProgressListener {
    }

    /**
     * A listener that also hears when a rename starts.
     */
    public interface SlotRenameProgressListener extends ProgressListener {
        default void onRenameStart() {
        }
    }

    public static class SimpleSlotRenameProgressListener extends SimpleProgressListener
            implements SlotRenameProgressListener {
    }

    /**
     * Told by the screen's extra step (see excuteExtraAction).
     */
    public interface ExtraActionListener {
        void onAnimationDone();

        void onExecuteExtraActionEnd();
    }

    /**
     * The confirmation of an action: on OK the action starts (after the listener's extra step).
     */
    public static class ConfirmDialogListener implements DialogInterface.OnClickListener, ExtraActionListener {
        final MenuExecutor executor;

        final ProgressListener mListener;

        final Bundle mData;

        final int mActionId;

        final int mDelFlags;

        final ArrayList<Path> mPaths;

        private final int mTitleId;

        ConfirmDialogListener(MenuExecutor executor, int actionId, int titleId, ProgressListener listener,
                Bundle data) {
            this.executor = executor;
            mActionId = actionId;
            mTitleId = titleId;
            mListener = listener;
            mData = data;
            mDelFlags = actionId;
            mPaths = null;
        }

        int getProgressDialogTitle() {
            return mTitleId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean isConfirmed = which == DialogInterface.BUTTON_POSITIVE;
            if (mListener != null) {
                mListener.onConfirmDialogDismissed(isConfirmed);
            }
            if (isConfirmed) {
                new ConfirmProgressListener(this).onProgressComplete(0);
            }
        }

        @Override
        public void onAnimationDone() {
            GalleryLog.debug(TAG, "extra action animation done");
        }

        @Override
        public void onExecuteExtraActionEnd() {
            executor.startAction(mListener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, mPaths, mData,
                    new MenuActionParams(mActionId, mTitleId, executor.mDeleteFlag, false, true));
        }
    }

    /**
     * Hands the list of items an operation works on, once it is known, to the executor.
     */
    public class ProcessingListFinished implements FutureListener<ArrayList<Path>> {
        final MenuExecutor executor = MenuExecutor.this;

        @Override
        public void onFutureDone(Future<ArrayList<Path>> future) {
            mHandler.post(new ProcessingFinishedRunnable(this, future, future.get()));
        }
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    public android.os.Handler getHandler() {
        return mHandler;
    }

    public int getDeleteFlag() {
        return mDeleteFlag;
    }

    /**
     * Whether the running operation may go on (false once its set-up failed or it was stopped).
     */
    public boolean getCheckBoxState() {
        return mIsProcessValid;
    }

    public void setProcessValid(boolean isValid) {
        mIsProcessValid = isValid;
    }

    /**
     * Marks the executor as serving the single photo page.
     */
    public void setGlRoot() {
        mIsInPhotoPage = true;
    }

    /**
     * Menus are enabled while no operation runs.
     */
    public boolean isMenuEnabled() {
        Future<?> task = mTask;
        return task == null || task.isDone();
    }

    /**
     * What to run when dragging starts: the pending progress dialog is not shown any more.
     */
    public Runnable setStartDragging() {
        return () -> mHandler.removeMessages(MSG_SHOW_DIALOG);
    }

    /**
     * Runs the command's work on the main thread.
     */
    public void exeCommand(int command, Runnable runnable) {
        GalleryLog.debug(TAG, "exeCommand " + command);
        if (runnable != null) {
            mHandler.post(runnable);
        }
    }

    public void onMenuClicked(Action action, String title, String message, ProgressListener listener) {
        onMenuClicked(action, title, message, listener, null);
    }

    /**
     * Runs the action on the selection; with a message the user confirms first.
     */
    public void onMenuClicked(Action action, String title, String message, ProgressListener listener,
            Bundle data) {
        if (action == Action.SETAS) {
            startActionSetAs();
            return;
        }
        int actionId = getOperationId(action);
        if (actionId == 0) {
            GalleryLog.warning(TAG, "no operation for " + action);
            return;
        }
        int titleId = action.textResID;
        if (message == null) {
            startAction(listener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data,
                    new MenuActionParams(actionId, titleId, mDeleteFlag, false, true));
            return;
        }
        ConfirmDialogListener confirmListener = new ConfirmDialogListener(this, actionId, titleId, listener, data);
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getActivityContext())
                .setMessage(message)
                .setPositiveButton(titleId != 0 ? titleId : android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, confirmListener);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        mConfirmDialog = com.android.gallery3d.common.Utils.safeShowDialog(builder).orElse(null);
        if (mConfirmDialog != null && listener != null) {
            listener.onConfirmDialogShown();
        }
    }

    /**
     * Runs the action without asking; waitOnStop keeps the dialog until the operation stops.
     */
    public void onMenuClicked(Action action, ProgressListener listener, boolean isNeedConfirm, boolean isWaitOnStop) {
        if (action == Action.SETAS) {
            startActionSetAs();
            return;
        }
        int actionId = getOperationId(action);
        if (actionId == 0) {
            GalleryLog.warning(TAG, "no operation for " + action);
            return;
        }
        startAction(listener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, null,
                new MenuActionParams(actionId, action.textResID, isWaitOnStop, isNeedConfirm));
    }

    public boolean startAction(ProgressListener listener, MenuExecutorFactoryUtils.Style style, ArrayList<Path> paths,
            MenuActionParams params, Bundle data) {
        return startAction(listener, style, paths, data, params);
    }

    /**
     * Starts the operation on the paths (when paths is null, the listener's execute paths, else the
     * current selection); a running operation is stopped first. True when the operation started.
     */
    public boolean startAction(ProgressListener listener, MenuExecutorFactoryUtils.Style style, ArrayList<Path> paths,
            Bundle data, MenuActionParams params) {
        if (params == null) {
            return false;
        }
        stopTaskAndDismissDialog();
        mActionParams = params;
        mStyle = style == null ? MenuExecutorFactoryUtils.Style.NORMAL_STYLE : style;
        mDeleteFlag = params.getDeleteFlag();
        mIsProcessValid = true;
        ArrayList<Path> items = paths != null ? paths : (listener == null ? null : listener.getExecutePath());
        if (items == null && mSelectionManager != null) {
            // The selection (expanded when the data asks: each album and its items) is read in the
            // background; ProcessingListFinished then starts the action on it.
            mListener = listener;
            mData = data;
            boolean isExpand = BundleUtils.getBoolean(data, "key_need_expand_album", false);
            mTask = mActivity.getThreadPool().submit(jc -> mSelectionManager.getProcessingList(isExpand),
                    new ProcessingListFinished());
            return mTask != null;
        }
        if (listener instanceof SlotDeleteProgressListener) {
            // Posted: the delete may be started from inside a layout pass of the list it changes.
            mHandler.post(((SlotDeleteProgressListener) listener)::onDeleteStart);
        }
        if (listener instanceof SlotRenameProgressListener) {
            ((SlotRenameProgressListener) listener).onRenameStart();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        MenuMediaOperation operation = new MenuMediaOperation(params.getActionId(), items,
                new MenuMediaOperation.ParamsData(this, mActivity, listener, data));
        mTask = mActivity.getThreadPool().submit(operation, null);
        if (params.isShowDialog()) {
            Message message = mHandler.obtainMessage(MSG_SHOW_DIALOG, listener);
            message.arg1 = items.size();
            mHandler.sendMessageDelayed(message, SHOW_DIALOG_DELAY_MS);
        }
        return mTask != null;
    }

    /**
     * Works out on the thread pool what the selection supports: its items' supported operations
     * joined, so that a bit such as download (0x10000000) is offered when any selected item has it,
     * as MenuEnableCtrller.updateMenuOperationByOr reads it. The listener gets it on the main
     * thread; a newer call cancels the walk over the former selection.
     */
    public void updateSupportedOperation(LongConsumer listener) {
        if (mOperationTask != null) {
            mOperationTask.cancel();
        }
        mOperationTask = mActivity.getThreadPool().submit(jc -> {
            long operation = 0;
            for (Path path : mSelectionManager.getSelected(false, jc)) {
                operation |= mActivity.getDataManager().getMediaObject(path)
                        .map(MediaObject::getSupportedOperations).orElse(0L);
            }
            return operation;
        }, future -> {
            if (!future.isCancelled()) {
                mHandler.post(() -> listener.accept(future.get()));
            }
        });
    }

    /**
     * Starts the current action on a list computed in the background (see ProcessingListFinished).
     */
    void startActionReady(ArrayList<Path> list) {
        if (mActionParams == null || list == null) {
            return;
        }
        startAction(mListener, mStyle, list, mData, mActionParams);
    }

    /**
     * Posts the progress of the running operation (index items done).
     */
    public void updateProgress(int index, ProgressListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TASK_UPDATE, index, 0, listener));
    }

    /**
     * Cancels the running operation and takes its dialog down.
     */
    public void stopTaskAndDismissDialog() {
        Future<?> task = mTask;
        if (task != null && !task.isDone()) {
            task.cancel();
            if (mActionParams != null && mActionParams.isWaitOnStop()) {
                task.waitDone();
            }
        }
        mTask = null;
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        dismissProgressDialog();
    }

    public void pause() {
        mIsPaused = true;
        dismissAlertDialog();
    }

    public void dismissAlertDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = null;
    }

    /**
     * The gallery's own chooser, used instead of the system's where it is set (the photo page).
     */
    public void setIntentChooser(IntentChooser intentChooser) {
        mIntentChooser = intentChooser;
    }

    /**
     * Set as: a cloud-only gallery item is downloaded first (see SetAsDownloadCallback).
     */
    private void startActionSetAs() {
        ArrayList<Path> selected = mSelectionManager == null ? new ArrayList<>() : mSelectionManager.getSelected(false);
        MediaObject object = selected.size() != 1 ? null
                : mActivity.getDataManager().getMediaObject(selected.get(0)).orElse(null);
        if (object instanceof GalleryMediaItem) {
            PhotoActionUtils.checkDownloadAndDoAction(mActivity.getActivityContext(), (GalleryMediaItem) object,
                    new SetAsDownloadCallback(this, (GalleryMediaItem) object));
            return;
        }
        startInnerActionSetAs();
    }

    /**
     * Sets the single selected picture as wallpaper, contact photo ... through the gallery's
     * chooser where one is set, else the system's.
     */
    public void startInnerActionSetAs() {
        if (mSelectionManager == null) {
            return;
        }
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        if (selected.size() != 1) {
            return;
        }
        MediaObject object = mActivity.getDataManager().getMediaObject(selected.get(0)).orElse(null);
        if (!(object instanceof MediaItem)) {
            return;
        }
        MediaItem item = (MediaItem) object;
        Optional<Uri> uri = item.getContentUri();
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(uri.orElse(Uri.fromFile(new java.io.File(item.getFilePath()))), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (mIntentChooser != null) {
            mIntentChooser.startDialogWithChooser(intent, R.string.set_as);
            return;
        }
        GalleryUtils.startActivityCatchSecurityEx(mActivity.getActivityContext(),
                Intent.createChooser(intent, mActivity.getResources().getString(R.string.set_as)));
    }

    boolean isProgressDialogCanShowImmediately() {
        Context context = mActivity.getActivityContext();
        return !mIsPaused && (!(context instanceof Activity) || !((Activity) context).isFinishing());
    }

    /**
     * Shows the progress dialog of the running operation (message 100).
     */
    void setMsgTaskShowDialog(Message message) {
        Future<?> task = mTask;
        if (task == null || task.isDone() || mActionParams == null) {
            return;
        }
        HwCustomProgressDialog dialog = new HwCustomProgressDialog(mActivity.getActivityContext());
        dialog.setProgressStyle(message.arg1 > 1 ? HwCustomProgressDialog.STYLE_HORIZONTAL
                : HwCustomProgressDialog.STYLE_SPINNER);
        dialog.setMax(Math.max(message.arg1, 1));
        if (mActionParams.getTitleId() != 0) {
            dialog.setMessage(mActivity.getResources().getString(mActionParams.getTitleId()));
        }
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DISMISSED, d)));
        mDialog = dialog;
        try {
            dialog.show();
            if (mStyle == MenuExecutorFactoryUtils.Style.PASTE_STYLE && dialog.getCancelButton() != null) {
                dialog.getCancelButton().setOnClickListener(new PasteCancelClickListener(this));
            }
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "show progress dialog fail: " + e.getClass().getSimpleName());
            mDialog = null;
        }
    }

    /**
     * Forgets the dialog that was dismissed (message 200).
     */
    void setDialogNull(Message message) {
        if (message.obj == mDialog) {
            mDialog = null;
        }
    }

    /**
     * An export finished (message 40).
     */
    void setMsgOutputEvent() {
        ContextedUtils.showToastQuickly(mActivity.getActivityContext(), R.string.output_success, Toast.LENGTH_SHORT);
    }

    /**
     * The picture already stands in the target album (message 9).
     */
    void setSamePhotoInfo() {
        ContextedUtils.showToastQuickly(mActivity.getActivityContext(), R.string.same_photo_exists, Toast.LENGTH_SHORT);
    }

    /**
     * Start, progress and end of the operation (messages 3, 2 and 1).
     */
    void executeDialogState(Message message, ProgressListener listener) {
        switch (message.what) {
            case MSG_TASK_START:
                if (listener != null) {
                    listener.onProgressStart();
                }
                break;
            case MSG_TASK_UPDATE:
                if (mDialog != null) {
                    mDialog.setProgress(message.arg1);
                }
                if (listener != null) {
                    listener.onProgressUpdate(message.arg1);
                }
                break;
            case MSG_TASK_COMPLETE:
                mHandler.removeMessages(MSG_SHOW_DIALOG);
                dismissProgressDialog();
                mTask = null;
                if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
                    mSelectionManager.leaveSelectionMode();
                }
                if (listener != null) {
                    listener.onProgressComplete(message.arg1);
                    listener.onProgressComplete(message.arg1, null);
                }
                break;
            default:
                GalleryLog.debug(TAG, "unknown message " + message.what);
                break;
        }
    }

    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, "dismiss progress dialog fail");
            }
        }
        mDialog = null;
    }

    /**
     * The media operation an action runs; 0 for an action that has none.
     */
    private static int getOperationId(Action action) {
        if (action == null) {
            return 0;
        }
        switch (action) {
            case DEL:
                return R.id.action_delete;
            case ROTATE_LEFT:
                return R.id.action_rotate_ccw;
            case ROTATE_RIGHT:
                return R.id.action_rotate_cw;
            case MYFAVORITE:
                return R.id.action_cancel_favorite;
            case NOT_MYFAVORITE:
                return R.id.action_set_as_favorite;
            case KEYGUARD_LIKE:
                return R.id.action_keyguard_like;
            case PRINT:
                return R.id.print;
            case MOVEIN:
                return R.string.move_in;
            case MOVEOUT:
                return R.string.move_out;
            case RENAME:
                return R.string.rename;
            default:
                return 0;
        }
    }
}
