/*
 * Provides the watermark library view used in the gallery editor with a transparent background and
 * fixed margins. The constructor and the setBackgroundColor() override both apply the same
 * transparent colour. setLayoutParams() builds full-width, wrap-content RelativeLayout params
 * whose top margin depends on the current orientation.
 */
package com.huawei.gallery.editor.watermark;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;
import com.huawei.watermark.ui.watermarklib.WMLocalLibBaseView;

public class GalleryWMLocalLibBaseView extends WMLocalLibBaseView {
    private static final int BACKGROUNDCOLOR = Color.TRANSPARENT;

    public GalleryWMLocalLibBaseView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUNDCOLOR);
    }

    @Override
    public void setBackgroundColor() {
        setBackgroundColor(BACKGROUNDCOLOR);
    }

    @Override
    public void setLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is 48dp in portrait and 37dp in any other orientation, converted to
        // pixels. It is read only when this method runs.
        params.topMargin = GalleryUtils.dpToPixel(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 48 : 37);
        params.bottomMargin = GalleryUtils.dpToPixel(59);
        setLayoutParams(params);
        setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_12dp));
    }

    /**
     * Orientation changes are ignored here, so the margins stay as computed by the last
     * setLayoutParams() call.
     */
    @Override
    public void onOrientationChanged(int orientation) {
    }
}
