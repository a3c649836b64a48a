/*
 * ScrollView that skips state restoring for itself and its children, so after a restore it keeps
 * the scroll position and child state it already has.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private static boolean isNeedonRestoreInstanceState = false;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The flag starts false and is not set in this class, so the superclass restore is
        // skipped.
        if (!isNeedonRestoreInstanceState) {
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Left empty so that restored state is not passed down to child views.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    }
}
