/*
 * Binds the editor's title bar: initView looks up the left, right, undo and redo action items and
 * the title text and attaches one click listener to the four items. changeActionBar then restyles
 * and fills them from an EditorState.ActionInfo. initView has to run first, since changeActionBar
 * uses the fields it assigns.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.view.SimpleActionItem;
import com.huawei.gallery.editor.app.EditorState;

public class EditorHeadGroupView extends CommonHeadGroupView {
    private static final String TAG = "EditorHeadGroupView";

    public EditorHeadGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(View.OnClickListener listener) {
        // With no listener the view lookups are skipped as well, so the fields stay unassigned.
        if (listener == null) {
            GalleryLog.e(TAG, "listener is null !");
            return;
        }

        mLeftActionItem = (SimpleActionItem) findViewById(-2079850405);
        mRightActionItem = (SimpleActionItem) findViewById(-2079850403);
        mTextView = (TextView) findViewById(-2079850402);
        mUndeActionItem = (SimpleActionItem) findViewById(-2079850401);
        mRedoActionItem = (SimpleActionItem) findViewById(-2079850404);

        mLeftActionItem.setOnClickListener(listener);
        mRightActionItem.setOnClickListener(listener);
        mUndeActionItem.setOnClickListener(listener);
        mRedoActionItem.setOnClickListener(listener);
    }

    public void changeActionBar(EditorState.ActionInfo info) {
        // Null info leaves the bar unchanged.
        if (info == null) {
            return;
        }
        // Each item gets style 1 before its action is set; undo and redo also receive whether that
        // action can currently run.
        mLeftActionItem.applyStyle(1);
        setAction(mLeftActionItem, info.getLeftAction());
        mRightActionItem.applyStyle(1);
        setAction(mRightActionItem, info.getRightAction());
        setTitle(mTextView, info.getTitle());
        mRedoActionItem.applyStyle(1);
        setAction(mRedoActionItem, info.getRedoAction(), info.canRedo());
        mUndeActionItem.applyStyle(1);
        setAction(mUndeActionItem, info.getUndoAction(), info.canUndo());
    }
}
