/*
 * Sets up a four-button paint menu (brush, color, stroke, erase) by filling the inherited icon
 * container per button id and supplying a brush-specific text view. initialize picks a starting
 * button from shared brush data, falling back to the brush button, and clicks it.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.gallery.editor.category.BrushEditorTextView;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.category.EditorTextView;
import com.huawei.gallery.editor.utils.EditorUtils;

public class PaintBrushMenu extends BasePaintMenu {
    /**
     * These ids serve both as keys into mIconDataContainer and as view ids looked up by
     * findViewById in initialize.
     */
    public static final int BRUSH_BUTTON_ID = 0;
    public static final int COLOR_BUTTON_ID = 1;
    public static final int ERASE_BUTTON_ID = 3;
    public static final int STROKE_BUTTON_ID = 2;

    public PaintBrushMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateIconDataContainer() {
        // Each entry is keyed by its button id and passes that same id into its EditorIconData.
        mIconDataContainer.put(BRUSH_BUTTON_ID, new EditorIconData(BRUSH_BUTTON_ID, -2079915775, -2079653798));
        mIconDataContainer.put(COLOR_BUTTON_ID, new EditorIconData(COLOR_BUTTON_ID, -2079916020, -2079653684));
        mIconDataContainer.put(STROKE_BUTTON_ID, new EditorIconData(STROKE_BUTTON_ID, -2079915852, -2079653683));
        mIconDataContainer.put(ERASE_BUTTON_ID, new EditorIconData(ERASE_BUTTON_ID, -2079915796, -2079653647));
    }

    @Override
    protected EditorTextView getEditorTextView() {
        return new BrushEditorTextView(getContext());
    }

    public void initialize() {
        // A value of -1 falls back to button 0; for example, a stored 2 starts on the stroke
        // button instead.
        if (EditorUtils.sEditorBrushData.initFunctionId == -1) {
            mInitViewId = BRUSH_BUTTON_ID;
        } else {
            mInitViewId = EditorUtils.sEditorBrushData.initFunctionId;
        }
        onClick(findViewById(mInitViewId));
    }
}
