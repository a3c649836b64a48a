package com.huawei.gallery.app.timebucket.normal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Both Header and Footer of the RecyclerView are wrapped by
 * this class
 */
public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Header and footer views are both held as-is by this one holder type.
     */
    public HeaderFooterViewHolder(View itemView) {
        super(itemView);
    }
}
