package com.huawei.gallery.app.materialselect.selectfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * A layer over the grid of a picker while the picked items are being made ready for the caller:
 * it dims the grid, shows that work goes on and takes every touch, so nothing is picked meanwhile.
 */
public class MaskLayerFragment extends Fragment {
    /**
     * Black at about a third of full opacity.
     */
    private static final int MASK_COLOR = Color.argb(0x55, 0, 0, 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mask = new FrameLayout(inflater.getContext());
        mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(MASK_COLOR);
        mask.setClickable(true);
        mask.setOnTouchListener((view, event) -> true);
        ProgressBar progress = new ProgressBar(inflater.getContext());
        progress.setIndeterminate(true);
        mask.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return mask;
    }
}
