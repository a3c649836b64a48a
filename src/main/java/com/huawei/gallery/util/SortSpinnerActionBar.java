/*
 * An action-bar list spinner that differs from ListSpinnerBase only in the album-sort layout it
 * returns from getCustomLayoutId.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.photos.R;

public class SortSpinnerActionBar extends ListSpinnerBase {
    public SortSpinnerActionBar(Context context) {
        this(context, null);
    }

    public SortSpinnerActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.spinner_album_sort_actionbar_layout;
    }
}
