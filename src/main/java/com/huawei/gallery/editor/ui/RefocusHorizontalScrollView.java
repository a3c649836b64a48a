/*
 * Scroller based on ElasticBothHorizontalScrollView that takes no part in restoring saved state,
 * for itself or its children.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

public class RefocusHorizontalScrollView extends ElasticBothHorizontalScrollView {
    private static boolean isNeedonRestoreInstanceState = false;

    public RefocusHorizontalScrollView(Context context) {
        super(context);
    }

    public RefocusHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The flag starts false and is not set in this class, so its own saved state is skipped.
        if (!isNeedonRestoreInstanceState) {
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Left empty so that child views do not get their saved state back either.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    }
}
