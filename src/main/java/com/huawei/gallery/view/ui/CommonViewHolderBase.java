/*
 * View holder that finds the top_frame child once and exposes a position field for callers to set.
 */
package com.huawei.gallery.view.ui;

import android.view.View;

import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.photos.R;

public class CommonViewHolderBase extends ViewHolder {
    public View topFrame;

    public int position;

    public CommonViewHolderBase(View view) {
        super(view);
        topFrame = view.findViewById(R.id.top_frame);
    }
}
