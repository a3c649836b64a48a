/*
 * Builds the top-level photo editor tool menu. At construction it probes each feature through
 * EditorFeatureProxy and registers an EditorIconData under the same integer key only when that
 * feature's state can be created or a platform check passes, so the icon container lists only what
 * the device supports. show() passes that container to prepareEditorState and requests a stack
 * callback, which arrives in onStackChanged and swaps the action bar between a plain variant and a
 * redo/undo variant. Clicked keys map back to editor states in selectEditorState, and UI work goes
 * through the controller built in createUIController.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.aiproducer.AiProducerDataAdapter;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.feature.EditorFeatureProxy;
import com.huawei.gallery.editor.filters.ImageFilterFx;
import com.huawei.gallery.editor.pipeline.EditorLoadLib;
import com.huawei.gallery.editor.tools.MakeupUtils;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.EditToolsUIController;
import com.huawei.gallery.editor.ui.EditorUIController;
import com.huawei.gallery.editor.watermark.GalleryWMUtils;

public class EditToolManageState extends BasePreviewState implements EditToolsUIController.EditToolsListener {
    private static final String TAG = LogTags.getEditorTag("EditToolManageState");
    /**
     * Action bar with only back and save. onStackChanged compares it by identity against
     * mRedoUndoActionInfo to decide which bar is current.
     */
    private EditorState.ActionInfo mDefaultActionInfo;
    private EditToolsUIController mEditToolsUIController;
    /**
     * Read once at construction. It decides whether the retouch entry (key 13) is registered and
     * is forwarded to the controller on every face-detection update.
     */
    private boolean mIsPituSupport;
    private EditorState.ActionInfo mRedoUndoActionInfo;

    public EditToolManageState(Context context, ViewGroup parent, BaseEditorView editorView) {
        super(context, parent, editorView);
        this.mDefaultActionInfo = new EditorState.ActionInfo(context.getString(R.string.edit), Action.BACK, Action.SAVE, true);
        this.mRedoUndoActionInfo = new EditorState.ActionInfo(context.getString(R.string.edit), Action.BACK, Action.SAVE, Action.REDO, Action.UNDO, true);
        // Start with the plain bar; redo and undo appear only after a stack callback reports
        // history.
        this.mActionInfo = this.mDefaultActionInfo;
        this.mIsPituSupport = MakeupUtils.isPituSupport(this.mContext);
        // Registration runs before the retouch entry is added, so every probed feature is in the
        // container before key 13 is considered.
        initAllEditorState(context, parent, editorView);
        if (this.mIsPituSupport) {
            this.mIconDataContainer.put(13, new EditorIconData(13, R.drawable.ic_editor_retouch, R.string.retouch));
        }
    }

    private boolean isWaterMarkEditorStateEnable(Context context, ViewGroup parent, BaseEditorView editorView) {
        // True when a watermark package exists on any of the three system partitions. It then also
        // requires that state 10 can actually be created.
        boolean isWaterMarkSupport = GalleryWMUtils.checkWmZipExist("/system/watermark/wm") || GalleryWMUtils.checkWmZipExist("/product/watermark/wm") || GalleryWMUtils.checkWmZipExist("/hw_product/watermark/wm");
        return isWaterMarkSupport && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 10) != null;
    }

    private void initAllEditorState(Context context, ViewGroup parent, BaseEditorView editorView) {
        // The AI entry under key -1 needs the build flag, a ready algorithm and a creatable state,
        // all three.
        if (GalleryUtils.IS_SUPPORT_AI_PRODUCER && AiProducerDataAdapter.isAlgoReady() && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, -1) != null) {
            this.mIconDataContainer.put(-1, new EditorIconData(-1, R.drawable.ic_editor_magic, R.string.fyuse_magic));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 0) != null) {
            this.mIconDataContainer.put(0, new EditorIconData(0, R.drawable.ic_editor_crop, R.string.crop));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 2) != null) {
            this.mIconDataContainer.put(2, new EditorIconData(2, R.drawable.ic_editor_filter, R.string.filters));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 3) != null) {
            this.mIconDataContainer.put(3, new EditorIconData(3, R.drawable.ic_editor_rotate, R.string.rotate));
        }
        // The "more" entry is registered unconditionally, with no state probe, so the container is
        // never empty.
        this.mIconDataContainer.put(4, new EditorIconData(4, R.drawable.ic_editor_more, R.string.more));
        initSubMenuEditorState(context, parent, editorView);
    }

    private void initSubMenuEditorState(Context context, ViewGroup parent, BaseEditorView editorView) {
        // The skin entry under key 5 requires both states 14 and 15 to be creatable, because
        // selectEditorState picks one of them at click time depending on which native libraries
        // are loaded.
        if (EditorLoadLib.isSupportSkin() && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 14) != null && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 15) != null) {
            this.mIconDataContainer.put(5, new EditorIconData(5, R.drawable.ic_editor_skin, R.string.menu_skin));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 7) != null) {
            this.mIconDataContainer.put(7, new EditorIconData(7, R.drawable.ic_editor_exposure, R.string.adjust));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 8) != null) {
            this.mIconDataContainer.put(8, new EditorIconData(8, R.drawable.ic_editor_sticker, R.string.sticker));
        }
        if (EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 9) != null) {
            this.mIconDataContainer.put(9, new EditorIconData(9, R.drawable.ic_editor_text, R.string.text));
        }
        if (isWaterMarkEditorStateEnable(context, parent, editorView)) {
            this.mIconDataContainer.put(10, new EditorIconData(10, R.drawable.ic_editor_watermark, R.string.watermark));
        }
        // Illusion needs filter support, the product flag and a creatable state 11.
        if (ImageFilterFx.supportIllusionFilter() && GalleryUtils.IS_SUPPORT_PHOTO_EDITOR_ILLUSION && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 11) != null) {
            this.mIconDataContainer.put(11, new EditorIconData(11, R.drawable.ic_editor_haloe, R.string.illusion_effect));
        }
        if (ImageFilterFx.supportSplashFilter() && EditorFeatureProxy.getInstance().createEditorState(context, parent, editorView, 12) != null) {
            this.mIconDataContainer.put(12, new EditorIconData(12, R.drawable.ic_editor_splash, R.string.menu_splash));
        }
    }

    protected EditorUIController createUIController() {
        this.mEditToolsUIController = new EditToolsUIController(this.mContext, this.mParentLayout, this, this.mEditorView);
        return this.mEditToolsUIController;
    }

    public void show() {
        super.show();
        // Hand the registered icons to the base state so the tool entries can be prepared from
        // them.
        prepareEditorState(this.mIconDataContainer);
        // Triggers onStackChanged, so the action bar matches the current undo/redo history each
        // time the state is shown.
        getImage().requestStackChangeCall();
    }

    protected void startTask(Bitmap bitmap) {
        this.mEditorView.getEditorManager().invalidate(1, bitmap);
    }

    public boolean onBackPressed() {
        // Clear the tool UI before the base class handles the back press.
        this.mEditToolsUIController.reset();
        return super.onBackPressed();
    }

    public void onAnimationRenderFinished(Rect rect, Rect newrect) {
    }

    public void onActionItemClick(Action actionItem) {
        // Quit animation arguments are prepared before any early return, whichever action was
        // clicked.
        prepareGLQuitAnimationArgs();
        boolean isEffectActive = false;
        // Only SAVE is blocked while the open/quit effect runs. For example, SAVE during the
        // effect returns with nothing done, while BACK at the same moment still reaches the base
        // class.
        if (actionItem == Action.SAVE && this.mBasePreviewRender != null) {
            isEffectActive = this.mBasePreviewRender.isEditorOpenOrQuitEffectActive();
        }
        if (isEffectActive) {
            return;
        }
        // NO is routed through onBackPressed so that the controller reset also applies to it.
        if (actionItem == Action.NO) {
            onBackPressed();
        } else {
            super.onActionItemClick(actionItem);
        }
    }

    public void hide() {
        super.hide();
        // Restore the plain bar so the next show starts without redo/undo until the stack callback
        // reports otherwise.
        this.mActionInfo = this.mDefaultActionInfo;
        if (this.mBasePreviewRender != null) {
            this.mBasePreviewRender.hide();
        }
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            this.mEditorView.invalidate();
        }
    }

    public void onLeaveEditor() {
        super.onLeaveEditor();
        // Guarded because the controller is only built once createUIController has been called.
        if (this.mEditToolsUIController != null) {
            this.mEditToolsUIController.onLeaveEditor();
            this.mEditToolsUIController.reset();
            // Report no face so face-dependent controls are cleared on exit.
            onDetectedFace(false);
        }
    }

    public void onDetectedFace(boolean isExist) {
        this.mEditToolsUIController.onDetectedFace(isExist, this.mIsPituSupport, this.mEditorView.isFromLocalImage());
    }

    protected EditorState selectEditorState(int which) {
        switch (which) {
            case 5:
                // The skin entry maps to one of two states depending on which native libraries are loaded
                if (!EditorLoadLib.isFotoDetArcSoftLoaded() && !EditorLoadLib.isArcSoftLoaded() && !EditorLoadLib.SFBJNI_LOADED) {
                    return EditorFeatureProxy.getInstance().createEditorState(this.mContext, this.mParentLayout, this.mEditorView, 14);
                }
                return EditorFeatureProxy.getInstance().createEditorState(this.mContext, this.mParentLayout, this.mEditorView, 15);
            // The retouch entry (key 13) yields no editor state here.
            case 13:
                return null;
            default:
                // Every other key is passed straight through as the feature id, matching the key
                // it was registered under.
                return EditorFeatureProxy.getInstance().createEditorState(this.mContext, this.mParentLayout, this.mEditorView, which);
        }
    }

    public void onStackChanged(boolean canUndo, boolean canRedo, boolean modified) {
        // Example: canUndo=true while the plain bar is current switches to the redo/undo bar. Both
        // flags false while the redo/undo bar is current switches back. Any other mActionInfo is
        // left unchanged because the checks compare by identity.
        if (canUndo || canRedo) {
            if (this.mActionInfo == this.mDefaultActionInfo) {
                this.mActionInfo = this.mRedoUndoActionInfo;
            }
        } else if (this.mActionInfo == this.mRedoUndoActionInfo) {
            this.mActionInfo = this.mDefaultActionInfo;
        }
        // The base class runs after the swap, so it sees the updated action info.
        super.onStackChanged(canUndo, canRedo, modified);
    }

    protected boolean needStartTask() {
        return true;
    }

    protected boolean needShowSavingProgress() {
        return true;
    }

    public SparseArray<EditorIconData> getIconDataContainer() {
        return this.mIconDataContainer;
    }

    public View.OnClickListener getClickListener() {
        return this.mClickListener;
    }

    protected void setBranchInvisible() {
        // The branch here is the "more tools" layout; a missing layout is logged and the call does
        // nothing.
        if (this.mEditToolsUIController.getEditorMoreToolsLayout() == null) {
            GalleryLog.d(TAG, "setBranchInvisible: EditorMoreToolsLayout is null");
        } else {
            this.mEditToolsUIController.getEditorMoreToolsLayout().setVisibility(View.INVISIBLE);
        }
    }

    protected void setBranchVisible() {
        if (this.mEditToolsUIController.getEditorMoreToolsLayout() == null) {
            GalleryLog.d(TAG, "setBranchVisible: EditorMoreToolsLayout is null");
        } else {
            this.mEditToolsUIController.getEditorMoreToolsLayout().setVisibility(View.VISIBLE);
        }
    }

    protected int getBranchVisibility() {
        if (this.mEditToolsUIController.getEditorMoreToolsLayout() != null) {
            return this.mEditToolsUIController.getEditorMoreToolsLayout().getVisibility();
        }
        // 4 is the value of View.INVISIBLE, so a missing layout reports the same state that
        // setBranchInvisible sets.
        return 4;
    }
}
