/*
 * Icon data for an editor button: a view id, a drawable id, and either a string resource id or
 * literal text, plus an optional EditorState. The text constructor chains with text id 0, so
 * consumers fall back to the literal text.
 */
package com.huawei.gallery.editor.category;

import com.huawei.gallery.editor.app.EditorState;

public class EditorIconData extends CommonIconData {
    private EditorState mEditorState;

    public EditorIconData(int viewId, int drawableId, int textId) {
        mViewId = viewId;
        mDrawableId = drawableId;
        mTextId = textId;
        mText = "";
    }

    public EditorIconData(int viewId, int drawableId, String text) {
        this(viewId, drawableId, 0);
        mText = text;
    }

    public void setEditorState(EditorState state) {
        mEditorState = state;
    }

    public EditorState getEditorState() {
        return mEditorState;
    }
}
