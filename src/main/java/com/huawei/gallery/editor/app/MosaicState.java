/*
 * Mosaic painting editor state that reuses the shared paint-state behaviour and plugs in a
 * mosaic-specific UI controller and action name resource.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.BaseMosaicUIController;
import com.huawei.gallery.editor.ui.MosaicUIController;

public class MosaicState extends BasePaintState {

    public MosaicState(Context context, ViewGroup parentLayout,
            BaseEditorView editorView) {
        super(context, parentLayout, editorView);
    }

    @Override
    protected int getActionNameId() {
        return -2079653644;
    }

    @Override
    protected BaseMosaicUIController createBaseMosaicUIController() {
        // The controller receives this state as its owner, so UI events flow back into the
        // paint-state logic.
        return new MosaicUIController(mContext, mParentLayout, this, mEditorView);
    }

}
