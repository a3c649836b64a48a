package com.huawei.gallery.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The source spinner of the merge card action bar (all, phone, cloud, ...).
 */
public class ListSpinnerActionBar extends ListSpinnerBase {
    public ListSpinnerActionBar(Context context) {
        this(context, null);
    }

    public ListSpinnerActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
