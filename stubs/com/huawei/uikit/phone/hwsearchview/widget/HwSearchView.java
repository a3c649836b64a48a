/*
 * Stand-in for the UI kit's HwSearchView (com.huawei.uikit.phone.hwsearchview.widget): the
 * androidx SearchView, which the gallery's search bars (time line, discover, highlights) use as is.
 */

package com.huawei.uikit.phone.hwsearchview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * A search field with a query hint, inflated from the search bar layouts.
 */
public class HwSearchView extends SearchView {
    public HwSearchView(Context context) {
        super(context);
    }

    public HwSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
