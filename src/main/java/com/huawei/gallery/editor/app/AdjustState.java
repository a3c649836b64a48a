/*
 * Runs the editor's adjust mode. On creation it registers the shared bottom tools plus one extra
 * icon. When its UI controller is created, each effect from the editor manager becomes an entry
 * tied to AdjustEditorStep. Each show() makes a fresh AdjustEditorStep and hands it to the
 * controller. That step is pushed onto the simple editor manager before switching to another tool.
 * The action bar swaps between a plain variant and a redo/undo variant as the image's step stack
 * reports changes.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.category.BaseViewAdapter;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.category.EditorTextViewAdapter;
import com.huawei.gallery.editor.filters.FilterRepresentation;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.glrender.MenuRender;
import com.huawei.gallery.editor.step.AdjustEditorStep;
import com.huawei.gallery.editor.ui.AdjustUIController;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.EditorUIController;

import java.util.List;

public class AdjustState extends EditorState implements AdjustUIController.AdjustListener {
    private AdjustEditorStep mAdjustEditorStep;
    private AdjustUIController mAdjustUIController;
    private MenuRender mMenuRender;
    protected SparseArray<EditorIconData> mIconDataContainer;

    /**
     * The two action bar variants onStackChanged swaps between by reference, so mActionInfo must
     * always point at one of these instances.
     */
    private ActionInfo mDefaultActionInfo;
    private ActionInfo mRedoUndoActionInfo;

    protected View.OnClickListener mEditorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            onClickOtherEditProcess(aView, mIconDataContainer);
        }
    };

    public AdjustState(Context context, ViewGroup parentLayout, BaseEditorView editorView) {
        super(context, parentLayout, editorView);
        mActionInfo = new ActionInfo(context.getString(-2079653801), Action.BACK,
                Action.SAVE, true);
        mDefaultActionInfo = new ActionInfo(context.getString(-2079653801),
                Action.BACK, Action.SAVE, true);
        mRedoUndoActionInfo = new ActionInfo(context.getString(-2079653801),
                Action.BACK, Action.SAVE, Action.REDO, Action.UNDO, true);
        // Starts with the plain back/save bar; the redo/undo bar only appears once onStackChanged
        // reports something to undo or redo.
        mActionInfo = mDefaultActionInfo;

        mIconDataContainer = new SparseArray<EditorIconData>();
        initCurrentBottomTools(mIconDataContainer);
        // Added after the shared bottom tools, so under SparseArray.put it replaces any shared
        // entry that also uses key 3.
        mIconDataContainer.put(3, new EditorIconData(
                3, -2079915837,
                -2079653649));
    }

    /**
     * Swaps variants by identity: canUndo=true, canRedo=false moves to the redo/undo bar with redo
     * disabled and undo enabled. Both false moves back to the plain bar, and the flags are still
     * written onto it before the bar is redrawn.
     */
    @Override
    public void onStackChanged(boolean canUndo, boolean canRedo, boolean canSave) {
        // canSave is not used here
        if (canUndo || canRedo) {
            if (mActionInfo == mDefaultActionInfo) {
                mActionInfo = mRedoUndoActionInfo;
            }
        } else if (mActionInfo == mRedoUndoActionInfo) {
            mActionInfo = mDefaultActionInfo;
        }
        mActionInfo.setRedo(canRedo);
        mActionInfo.setUndo(canUndo);
        changeActionBar();
    }

    @Override
    public void onClickIcon(View aIcon) {
        // The superclass handling runs even for a null icon or an icon with no registered data.
        super.onClickIcon(aIcon);
        if (aIcon == null) {
            return;
        }
        EditorIconData data = mIconDataContainer.get(aIcon.getId());
        if (data == null) {
            return;
        }
        EditorState state = data.getEditorState();
        if (state != null && mEditorView.inSimpleEditor()) {
            // Pushes the current adjust step onto the simple editor manager first, so the
            // adjustments made here carry into the next tool.
            executeAction(Action.OK);
            // The manage-tools target opens the more-tools page with the branch shown; any other
            // target hides the branch if it is visible and switches directly.
            if (data.getEditorState() instanceof EditToolManageState) {
                mEditorView.getEditToolState().setBranchVisible();
                mEditorView.changeToMoreToolsState();
            } else {
                if (mEditorView.getEditToolState().getBranchVisibility() == View.VISIBLE) {
                    mEditorView.getEditToolState().setBranchInvisible();
                }
                mEditorView.changeState(state);
            }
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

    @Override
    public boolean onBackPressed() {
        // Returns true in both branches so the back press is always consumed; a discard prompt
        // appears when the image or the pending step holds changes.
        mEditorView.setExitMode(0);
        if (getImage().hasModifications() || hasProcessPicture()) {
            showDiscardTips();
        } else {
            mEditorView.leaveEditor();
        }

        return true;
    }

    @Override
    protected EditorUIController createUIController() {
        // Builds one list entry per effect, in the manager's order, with each entry bound to
        // AdjustEditorStep. The plain adapter is wrapped in a text-view adapter before the
        // controller gets it.
        mAdjustUIController = new AdjustUIController(mContext, mParentLayout, this, mEditorView);
        List<FilterRepresentation> filters = mEditorView.getEditorManager().getEffects();
        BaseViewAdapter adapter = new BaseViewAdapter(mContext);
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            FilterRepresentation filter = filters.get(i);
            com.huawei.gallery.editor.category.Action actionData =
                    new com.huawei.gallery.editor.category.Action(mEditorView.getEditorManager(), filter,
                    AdjustEditorStep.class);
            adapter.add(actionData);
        }
        EditorTextViewAdapter wrapper = new EditorTextViewAdapter(mContext, adapter);
        mAdjustUIController.setAdapter(wrapper);
        return mAdjustUIController;
    }

    @Override
    protected BaseRender createRender() {
        mMenuRender = new MenuRender(mEditorView, this);
        return mMenuRender;
    }

    @Override
    public void show() {
        // A new step on each show drops anything left in the previous one. The controller may
        // still be null if createUIController has not run yet.
        mAdjustEditorStep = new AdjustEditorStep();
        if (mAdjustUIController != null) {
            mAdjustUIController.setEditorStep(mAdjustEditorStep);
        }
        super.show();
        prepareEditorState(mIconDataContainer);
        // Asks the image for a stack-change callback once the state is set up, so the bar can
        // reflect the current undo/redo state.
        getImage().requestStackChangeCall();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Redraws only when the layout really changed.
        if (changed) {
            mEditorView.invalidate();
        }
    }

    @Override
    public void onActionItemClick(Action action) {
        if (action == Action.SAVE) {
            // With no image changes and an empty step, leaves at once with the current URI;
            // otherwise the save prompt is shown.
            if (!getImage().hasModifications() && !hasProcessPicture()) {
                mEditorView.leaveEditor(getImage().getUri(), true);
            } else {
                showSaveTips();
            }
        } else {
            super.onActionItemClick(action);
        }
        // Runs after every action item, including SAVE and the ones passed to the superclass.
        if (mAdjustUIController != null) {
            mAdjustUIController.resetUnSelectedRepresentation();
        }
    }

    @Override
    public void executeAction(Action action) {
        // Only OK has an effect; any other action is ignored.
        switch (action) {
            case OK:
                getSimpleEditorManager().pushEditorStep(mAdjustEditorStep);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeaveEditor() {
        super.onLeaveEditor();
    }

    @Override
    public void updateEditorStepStack() {
        // Unlike executeAction, pushes onto the image's own stack and then refreshes the manager's
        // preset.
        getImage().pushEditorStep(mAdjustEditorStep);
        getSimpleEditorManager().updatePreset();
    }

    @Override
    public boolean hasProcessPicture() {
        // Before the first show() there is no step, which counts as nothing to process.
        if (mAdjustEditorStep == null) {
            return false;
        } else {
            return !mAdjustEditorStep.isNil();
        }
    }
}
