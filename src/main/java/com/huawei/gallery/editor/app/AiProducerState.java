/*
 * Runs the editor's AI producer mode. show() creates an AiProducerStep for the UI controller. When
 * the rectify feature is supported, a background task detects a border in the picture and hands
 * the result to the controller. Picking another tool pushes the controller's succeeded step first.
 * For image type 1 it then asks for confirmation, which can be skipped through a stored
 * preference, and resets the type to 0 before switching. Back and save decide by image
 * modifications, a non-empty succeeded step or a changed cover frame.
 */
package com.huawei.gallery.editor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.aiproducer.tasks.TaskParam;
import com.huawei.gallery.editor.category.CommonAiProducerAdapter;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.step.AiProducerStep;
import com.huawei.gallery.editor.step.EditorStep;
import com.huawei.gallery.editor.ui.AiProducerUiController;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.EditorUIController;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;

import java.util.Stack;

public class AiProducerState extends EditorState implements AiProducerUiController.AiProducerListener {
    private final static String DETECT_RECTIFY_TASK_TAG = LogTags.getAppTag("DetectRectifyTask");

    private AiProducerUiController mAiProducerUiController;
    private ActionInfo mDefaultActionInfo;

    private SparseArray<EditorIconData> mIconDataContainer;
    /**
     * Target state of the last clicked icon, kept so the dialog's OK handler can switch to it
     * later.
     */
    private EditorState mCurrentState;
    private AiProducerStep mAiProducerStep;

    /**
     * Bottom margin used only in landscape and only for image type 1; every other type gets 0.
     */
    private static final int AIP_BOTTOM_MARGIN = 216;
    /**
     * Preference key holding the dialog checkbox; when true, the leave dialog is skipped.
     */
    private static final String AIP_SKIP_TIPS = "aiproducer_skip_tips";

    private View.OnClickListener mEditorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            onClickOtherEditProcess(aView, mIconDataContainer);
        }
    };

    public AiProducerState(Context context, ViewGroup parentLayout,
            BaseEditorView editorView) {
        super(context, parentLayout, editorView);

        mDefaultActionInfo = new ActionInfo(context.getString(-2079653801), Action.BACK,
                Action.SAVE, true);
        mActionInfo = mDefaultActionInfo;

        mIconDataContainer = new SparseArray<EditorIconData>();
        initCurrentBottomTools(mIconDataContainer);
        // Extra entry stored under key -1 after the shared bottom tools are registered.
        mIconDataContainer.put(-1, new EditorIconData(
                -1, -2079915822,
                -2079653819));
    }

    @Override
    protected EditorUIController createUIController() {
        CommonAiProducerAdapter adapter = new CommonAiProducerAdapter(mContext);
        mAiProducerUiController = new AiProducerUiController(mContext, mParentLayout,
                adapter, this, mEditorView);
        return mAiProducerUiController;
    }

    @Override
    public int getBottomMarginInLand() {
        return isLivePhoto() ? AIP_BOTTOM_MARGIN : 0;
    }

    @Override
    public void show() {
        // Here super.show() runs before the step is created, so the controller receives the new
        // step only after the base state is shown.
        super.show();
        mAiProducerStep = new AiProducerStep();
        if (mAiProducerUiController != null) {
            mAiProducerUiController.setAiProducerStep(mAiProducerStep);
        }

        prepareEditorState(mIconDataContainer);
        getImage().requestStackChangeCall();
    }

    @Override
    protected boolean needStartTask() {
        return PhotoRectifyPolicy.isSupportPhotoRectifyFeature();
    }

    @Override
    protected void startTask(Bitmap bitmap) {
        // A null or recycled bitmap starts no task. The file path is set only when every applied
        // step is an AI producer step. For example, a stack of just AI producer steps passes the
        // source path, while any other step leaves only the bitmap to be examined.
        if (bitmap != null && !bitmap.isRecycled()) {
            DetectRectifyTask task = new DetectRectifyTask();
            TaskParam.Builder builder = new TaskParam.Builder().inputBitmap(bitmap)
                    .context(mContext);
            if (isOnlyAip()) {
                builder.filePath(mEditorView.getSourcePath());
            }
            task.execute(builder.build());
        }
    }

    /**
     * An empty stack also returns true, so with no applied steps detection uses the source file.
     */
    private boolean isOnlyAip() {
        Stack<EditorStep> stack = getImage().getAppliedStack();
        if (!stack.empty()) {
            for (EditorStep step : stack) {
                if (!(step instanceof AiProducerStep)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Detection runs off the UI thread; onPostExecute hands the values back to the controller on
     * the UI thread.
     */
    private class DetectRectifyTask extends AsyncTask<TaskParam, Boolean, float[]> {
        @Override
        protected float[] doInBackground(TaskParam... params) {
            float[] values;
            TaskParam param = params[0];
            long start = System.currentTimeMillis();

            String filePath = param.getFilePath();
            Context context = param.getContext();
            // A non-empty path picks the file-based detector; otherwise the bitmap in the
            // parameters is used.
            if (!TextUtils.isEmpty(filePath)) {
                values = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().detectBorder(
                        context, filePath);
            } else {
                values = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().detectBorder(
                        context, param.getInputBitmap());
            }

            long end = System.currentTimeMillis();
            // Logs the detection time in milliseconds.
            GalleryLog.d(DETECT_RECTIFY_TASK_TAG, "detectBorder cost " + (end - start));
            return values;
        }

        @Override
        protected void onPostExecute(float[] result) {
            mAiProducerUiController.setBounds(result);
        }
    }

    @Override
    public boolean onBackPressed() {
        mEditorView.setExitMode(0);
        if (getImage().hasModifications() || hasProcessPicture()) {
            showDiscardTips();
        } else {
            // stop() runs before leaving only on the path with nothing to discard; the discard
            // prompt path does not call it here.
            stop();
            mEditorView.leaveEditor();
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Rectify and progress bar layouts are refreshed on every draw, after the base drawing.
        mAiProducerUiController.updateRectifyLayout();
        mAiProducerUiController.updateProgressBarLayout();
    }

    @Override
    public void onActionItemClick(Action action) {
        // BACK goes through onBackPressed; apart from SAVE, all other actions do nothing, since
        // there is no call to the superclass.
        if (action == Action.BACK) {
            onBackPressed();
            return;
        }
        if (action == Action.SAVE) {
            // The controller can block saving, in which case the click is ignored.
            if (!mAiProducerUiController.isAllowToSave()) {
                return;
            }
            if (getImage().hasModifications() || hasProcessPicture()) {
                // Records the selected original frame index before the save prompt appears.
                mAiProducerUiController.setSelectedOriginFrameIndex();
                showSaveTips();
            } else {
                mEditorView.leaveEditor(getImage().getUri(), true);
            }
        }
    }

    @Override
    public void executeAction(Action action) {
        switch (action) {
            case OK:
                // Pushes the controller's succeeded step, which may differ from mAiProducerStep,
                // through the AIP-specific push.
                getSimpleEditorManager().pushEditorAipStep(
                        mAiProducerUiController.getSucceedAiProducerStep());
                break;
            default:
                break;
        }
    }

    @Override
    public void hide() {
        // After base hiding, removes the rectify overlay and lets the controller exit.
        super.hide();
        if (mAiProducerUiController != null) {
            mAiProducerUiController.removeRectifyView();
            mAiProducerUiController.exit();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onClickIcon(View aIcon) {
        if (aIcon == null) {
            return;
        }
        EditorIconData data = mIconDataContainer.get(aIcon.getId());
        if (data == null) {
            return;
        }
        EditorState state = data.getEditorState();
        mCurrentState = state;

        if (state != null && mEditorView.inSimpleEditor()) {
            // The step is pushed before any dialog, so pressing Cancel in the dialog does not undo
            // the push.
            executeAction(Action.OK);
            if (state instanceof EditToolManageState) {
                mEditorView.getEditToolState().setBranchVisible();
                showLeaveAipDialog(true);
            } else {
                if (mEditorView.getEditToolState().getBranchVisibility() == View.VISIBLE) {
                    mEditorView.getEditToolState().setBranchInvisible();
                }
                showLeaveAipDialog(false);
            }
        }
    }

    private void changeState(boolean isMoreToolsState) {
        if (isMoreToolsState) {
            mEditorView.changeToMoreToolsState();
        } else {
            mEditorView.changeState(mCurrentState);
        }
    }

    @Override
    public SparseArray<EditorIconData> getIconDataContainer() {
        return mIconDataContainer;
    }

    @Override
    public View.OnClickListener getEditorClickListener() {
        return mEditorClickListener;
    }

    private boolean isLivePhoto() {
        // Type 1 is what every live-photo check here keys on; confirming a leave resets it to 0.
        return getImage().getImageType() == 1;
    }

    private void reportAipSkipToCommonEditTips(int isEnter, boolean isSkip) {
        // The first argument is 0 when the user goes on to common editing and 1 when they cancel;
        // the skip flag is sent as 1 or 0.
        ReportToBigDataUtils.reportAipSkipToCommonEditTips(isEnter, isSkip ? 1 : 0);
    }

    private void showLeaveAipDialog(boolean isMoreToolsState) {
        if (isLivePhoto()) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean isSkipTips = sharedPreferences.getBoolean(AIP_SKIP_TIPS, false);
            // With the skip preference set, the switch happens at once, with the same type reset
            // and report as the dialog's OK.
            if (isSkipTips) {
                changeState(isMoreToolsState);
                getImage().setImageType(0);
                reportAipSkipToCommonEditTips(0, isSkipTips);
            } else {
                String dialogMsg = mContext.getResources().getString(-2079653836);
                LayoutInflater inflater = LayoutInflater.from(GalleryUtils.
                        getHwThemeContext(mContext,
                                "androidhwext:style/Theme.Emui.Dialog"));
                View checkBoxlayout = inflater.inflate(-2079719419, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(-2079653835));
                builder.setMessage(dialogMsg);
                builder.setView(checkBoxlayout);
                CheckBox checkBox = (CheckBox) checkBoxlayout.findViewById(-2079850493);
                // Each toggle writes the preference right away, so the choice is stored whichever
                // button closes the dialog.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                        edit.putBoolean(AIP_SKIP_TIPS, isChecked);
                        // commit() writes the value synchronously before returning.
                        edit.commit();
                    }
                });
                setDialogClickListener(builder, isMoreToolsState);
                builder.show();
            }
        } else {
            changeState(isMoreToolsState);
        }
    }

    private void setDialogClickListener(AlertDialog.Builder dialog, final boolean isMoreToolsState) {
        // Reads the preference at click time, so the report reflects the checkbox state when OK
        // was pressed.
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeState(isMoreToolsState);
                getImage().setImageType(0);
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean isSkipTips = sharedPreferences.getBoolean(AIP_SKIP_TIPS, false);
                reportAipSkipToCommonEditTips(0, isSkipTips);
            }
        };
        // Cancel only reports; the state stays as it is and mCurrentState is left for the next
        // click.
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                boolean isSkipTips = sharedPreferences.getBoolean(AIP_SKIP_TIPS, false);
                reportAipSkipToCommonEditTips(1, isSkipTips);
            }
        };
        dialog.setPositiveButton(R.string.ok, okClickListener);
        dialog.setNegativeButton(com.spe3d.R.string.cancel, cancelClickListener);
    }

    @Override
    public void updateEditorStepStack() {
        // Uses the controller's succeeded step rather than mAiProducerStep, then refreshes the
        // manager's preset.
        getImage().pushEditorStep(mAiProducerUiController.getSucceedAiProducerStep());
        getSimpleEditorManager().updatePreset();
    }

    @Override
    public boolean hasProcessPicture() {
        EditorStep step = mAiProducerUiController.getSucceedAiProducerStep();
        // Either condition alone is enough: a null succeeded step with a changed cover frame still
        // returns true.
        boolean modified = step != null && !step.isNil();
        boolean changed = getImage().hasCoverFrameChanged();
        return modified || changed;
    }
}
