/*
 * Holds a blank footer whose height can be changed at run time. As an Observer of Integer, each
 * value it receives is forwarded to setSize, which rewrites the footer view's height in pixels.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.photos.R;

public class FlexibilitySizeViewHolder extends RecyclerView.ViewHolder implements Observer<Integer> {
    FlexibilitySizeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.time_bucket_blank_footer_view, parent, false));
    }

    @Override
    public void onChanged(Integer height) {
        setSize(height);
    }

    /**
     * set space view size
     * @param height height
     */
    public void setSize(int height) {
        // Does nothing when the footer id is missing or its params are not LinearLayout params.
        // Calling setLayoutParams again is what makes the new height take effect at the next
        // layout pass.
        View footerView = itemView.findViewById(R.id.time_bucket_blank_footer_view_id);
        if (footerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams footerLayoutParams = (LinearLayout.LayoutParams)params;
        footerLayoutParams.height = height;
        footerView.setLayoutParams(footerLayoutParams);
    }
}
