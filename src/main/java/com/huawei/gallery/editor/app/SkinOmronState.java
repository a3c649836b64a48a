/*
 * Skin editing state that builds its pieces for the face-based variant. It supplies its own skin
 * UI controller and a fresh face editor step for each show. It fills a filter adapter with one
 * action per face representation from the editor manager. The base skin state calls these
 * factories and wires the results together.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.gallery.editor.category.Action;
import com.huawei.gallery.editor.category.BaseViewAdapter;
import com.huawei.gallery.editor.category.CommonFilterAdapter;
import com.huawei.gallery.editor.filters.FilterRepresentation;
import com.huawei.gallery.editor.step.FaceEditorStep;
import com.huawei.gallery.editor.step.FaceOmronEditorStep;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.SkinOmronUIController;
import com.huawei.gallery.editor.ui.SkinUIController;

import java.util.List;

public class SkinOmronState extends SkinState {

    public SkinOmronState(Context context, ViewGroup parentLayout, BaseEditorView editorView) {
        super(context, parentLayout, editorView);
    }

    @Override
    protected SkinUIController createSkinUIController() {
        return new SkinOmronUIController(mContext, mParentLayout,this,mEditorView);
    }

    @Override
    protected FaceEditorStep createEditorStep() {
        return new FaceOmronEditorStep();
    }

    @Override
    protected BaseViewAdapter createAdapter() {
        BaseViewAdapter adapter = new BaseViewAdapter(mContext);
        List<FilterRepresentation> list = mEditorView.getEditorManager().getFaces();
        FilterRepresentation item = null;
        // The count is read once, so the loop covers the list as it was when the adapter was
        // built. An empty face list gives an empty adapter.
        int count = list.size();
        for(int i = 0;i < count;i ++){
            item = list.get(i);
            // Each action shares the editor manager and uses FaceEditorStep.class as its step
            // type, whichever representation it wraps.
            adapter.add(new Action(mEditorView.getEditorManager(), item,FaceEditorStep.class));
        }

        // The plain adapter is wrapped, and only the wrapper reaches the UI controller.
        return new CommonFilterAdapter(mContext, adapter);
    }
}
