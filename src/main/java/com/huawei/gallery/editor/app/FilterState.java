/*
 * Runs the filter editing screen: createRender and createUIController build a menu render and a
 * filter UI controller whose adapters a FilterLoader fills from the editor manager. Each show()
 * creates a fresh FxEditorStep shared with that controller, and the step is committed on OK or
 * when the step stack is updated. Undo/redo stack callbacks swap between two action bar setups.
 * Back and save both treat the image as changed when it has modifications or the filter step is
 * not nil.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.category.CategoryAdapter;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.filters.fx.FilterLoader;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.glrender.MenuRender;
import com.huawei.gallery.editor.step.FxEditorStep;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.EditorUIController;
import com.huawei.gallery.editor.ui.FilterUIController;

public class FilterState extends EditorState implements FilterUIController.FilterListener {
	
	private static final String TAG = LogTags.getEditorTag("FilterState");
	
	private static final String MARK = "@";
	
	private MenuRender mMenuRender;
	
	private ActionInfo mRedoUndoActionInfo;
	private ActionInfo mDefaultActionInfo;
	
	private FilterUIController mFilterUIController;
	private FxEditorStep mFxEditorStep;
	
	protected SparseArray<EditorIconData> mIconDataContainer;

	public FilterState(Context context, ViewGroup parentLayout,
			BaseEditorView editorView) {
		super(context, parentLayout, editorView);
		mActionInfo = new ActionInfo(context.getString(-2079653801),
				Action.BACK, Action.SAVE, true);
		// Two separate instances are kept because onStackChanged tells them apart by reference
		// identity, not by content.
		mDefaultActionInfo = new ActionInfo(context.getString(-2079653801),
				Action.BACK, Action.SAVE, true);
		mRedoUndoActionInfo = new ActionInfo(context.getString(-2079653801),
				Action.BACK, Action.SAVE, Action.REDO, Action.UNDO, true);
		mActionInfo = mDefaultActionInfo;
		mIconDataContainer = new SparseArray<EditorIconData>();
		initCurrentBottomTools(mIconDataContainer);
		// Entries are looked up by the clicked view's id in onClickIcon, so this key only takes
		// effect if an icon view carries id 2.
		mIconDataContainer.put(2, new EditorIconData(2, -2079915794, -2079653646));
	}

	@Override
	public void onStackChanged(boolean canUndo, boolean canRedo,
			boolean needRefresh) {
        // switch to the action bar with redo/undo buttons only while there is history
        if (canUndo || canRedo) {
            // Only the default bar is swapped out, so any other action info assigned to
            // mActionInfo is left in place.
            if (mActionInfo == mDefaultActionInfo) {
            	mActionInfo = mRedoUndoActionInfo;
            }
        } else if (mActionInfo == mRedoUndoActionInfo) {
        	mActionInfo = mDefaultActionInfo;
        }
        // Flags are set after the swap so that whichever bar is now active shows the current
        // undo/redo state.
        mActionInfo.setRedo(canRedo);
        mActionInfo.setUndo(canUndo);
        changeActionBar();
	}
	
	@Override
	public void onClickIcon(View iconView) {
		super.onClickIcon(iconView);
		if (iconView == null) {
			return;
		}
		// Clicks on views whose id has no entry are ignored.
		EditorIconData editorIconData = mIconDataContainer.get(iconView.getId());
		if (editorIconData == null) {
			return;
		}
		// Only in the simple editor, and only for icons bound to a state, the current filter step
		// is committed through executeAction(OK) before switching, so the chosen filter is kept.
		if (editorIconData.getEditorState() != null && mEditorView.inSimpleEditor()) {
			executeAction(Action.OK);
			if (editorIconData.getEditorState() instanceof EditToolManageState) {
				mEditorView.getEditToolState().setBranchVisible();
				mEditorView.changeToMoreToolsState();
			} else {
				EditorState editorState = editorIconData.getEditorState();
				// Leaving for a non-manage tool hides the branch row if it was showing.
				if (mEditorView.getEditToolState().getBranchVisibility() == View.VISIBLE) {
					mEditorView.getEditToolState().setBranchInvisible();
				}
				mEditorView.changeState(editorState);
			}
		}
	}

	@Override
	public SparseArray<EditorIconData> getIconDataContainer() {
		return mIconDataContainer;
	}
	
	protected View.OnClickListener mEditorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickOtherEditProcess(v, mIconDataContainer);
		}
	};
	
	@Override
	public View.OnClickListener getEditorClickListener() {
		return mEditorClickListener;
	}

	@Override
	protected BaseRender createRender() {
		mMenuRender = new MenuRender(mEditorView, this);
		return mMenuRender;
	}

	@Override
	protected EditorUIController createUIController() {
		mFilterUIController = new FilterUIController(mContext, mParentLayout, this, mEditorView);
		final SparseArray<CategoryAdapter> adapterCollection = new SparseArray<CategoryAdapter>();
		FilterLoader loader = new FilterLoader();
		loader.fillAdapter(adapterCollection, mEditorView.getEditorManager());
		mFilterUIController.setAdapter(adapterCollection);
		return mFilterUIController;
	}

	@Override
	public void show() {
		super.show();
		// A new step per show keeps a filter chosen in an earlier visit from being reused; the
		// controller gets it only if it has already been created.
		mFxEditorStep = new FxEditorStep();
		if(mFilterUIController != null)
		mFilterUIController.setEditorStep(mFxEditorStep);
		prepareEditorState(mIconDataContainer);
		getImage().requestStackChangeCall();
	}

	@Override
	public boolean onBackPressed() {
		mEditorView.setExitMode(0);
        // Unsaved work means either image modifications or a non-nil filter step; for example,
        // picking a filter without committing still triggers the discard prompt.
        if (getImage().hasModifications() || hasProcessPicture()) {
        	showDiscardTips();
        } else {
            mEditorView.leaveEditor();
        }
        return true;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
            mEditorView.invalidate();
        }
	}
	
	@Override
	public void onLeaveEditor() {
		super.onLeaveEditor();
	}

	@Override
	public void executeAction(Action menu) {
		switch (menu) {
		case OK:
			getSimpleEditorManager().pushEditorStep(mFxEditorStep);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActionItemClick(Action menu) {
		// While a non-origin filter is selected, undo first resets the preset and reselects the
		// origin filter instead of popping history; a second undo then reaches the stack.
		if (menu == Action.UNDO && !mFilterUIController.isOriginFilter()) {
			getSimpleEditorManager().getImage().resetImagePreset();
			mFilterUIController.setSelectedFilterToOrigin();
		} else if (menu == Action.UNDO || menu == Action.REDO) {
			mFilterUIController.updateFilterActionImage();
			super.onActionItemClick(menu);
		} else if (menu == Action.SAVE) {
	        if (getImage().hasModifications() || hasProcessPicture()) {
	        	showSaveTips();
	        } else {
	            // With nothing changed, saving just leaves the editor with the current image URI.
	            mEditorView.leaveEditor(getImage().getUri(), true);
	        }
	    } else {
	    	super.onActionItemClick(menu);
	    }
	}
	
	@Override
	public void updateEditorStepStack() {
		// The step goes onto the image stack before the preset is refreshed, so the refresh sees
		// it.
		getImage().pushEditorStep(mFxEditorStep);
		getSimpleEditorManager().updatePreset();
	}

	@Override
	public boolean hasProcessPicture() {
		// Stays false before the first show(), when no step exists yet.
		if (mFxEditorStep == null) {
			return false;
		}
		return !mFxEditorStep.isNil();
	}
}
