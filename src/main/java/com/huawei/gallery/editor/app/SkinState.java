/*
 * Base state for skin editing, with the controller, adapter and editor step built by subclass
 * factories. createUIController builds the controller and attaches the adapter. show creates a new
 * face editor step, hands it to the controller and then runs the base show. The menu render built
 * in createRender reports back to this state. Pressing OK pushes the current step onto the editor
 * manager so that the edit is committed.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.category.BaseViewAdapter;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.glrender.MenuRender;
import com.huawei.gallery.editor.step.FaceEditorStep;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.EditorUIController;
import com.huawei.gallery.editor.ui.SkinUIController;

abstract public class SkinState extends EditorState implements SkinUIController.SkinUIListener {

    private SkinUIController mSkinUIController;
    private BaseViewAdapter mAdapter;
    protected FaceEditorStep mFaceEditorStep;
    private MenuRender mMenuRender;

    public SkinState(Context context, ViewGroup parentLayout,BaseEditorView editorView) {
        super(context, parentLayout, editorView);
        // Action info with an empty title, null extras and the trailing flag set to true.
        mActionInfo = new ActionInfo("",null,null,true);
    }

    protected abstract SkinUIController createSkinUIController();
    protected abstract FaceEditorStep createEditorStep();
    protected abstract BaseViewAdapter createAdapter();

    @Override
    protected EditorUIController createUIController() {
        // The controller must exist before the adapter is attached, so these three steps have to
        // run in this order.
        mSkinUIController = createSkinUIController();
        mAdapter = createAdapter();
        mSkinUIController.setAdpater(mAdapter);
        return mSkinUIController;
    }

    @Override
    public void show() {
        // A new step is made on every show, so edits from an earlier session are not carried over.
        mFaceEditorStep = createEditorStep();
        // The controller is null until createUIController has run. In that case the step is only
        // kept in the field.
        if(mSkinUIController != null){
            mSkinUIController.setEditorStep(mFaceEditorStep);
        }

        super.show();
    }

    @Override
    protected BaseRender createRender() {
        mMenuRender = new MenuRender(mEditorView, this);
        return mMenuRender;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A redraw is requested only when the layout changes.
        if(changed){
            mEditorView.invalidate();
        }
    }

    @Override
    public void executeAction(Action action) {
        switch (action) {
            case OK:
                // Only OK commits the step. Other actions do nothing here.
                getSimpleEditorManager().pushEditorStep(mFaceEditorStep);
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
    public void onSubMenuShow() {
    }

    @Override
    public void onSubMenuHide() {
    }
}
