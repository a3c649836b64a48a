/*
 * Shows the wide-aperture refocus screen as a portrait-bokeh variant by swapping in its own
 * action-bar layouts and title.
 */
package com.huawei.gallery.refocus.wideaperture.app;

import android.view.LayoutInflater;
import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.refocus.app.AbsRefocusDelegate;
import com.huawei.photos.R;

public class PortraitBlurPhotoState extends WideApertureState {

    public PortraitBlurPhotoState(GalleryContext context, View footGroup, AbsRefocusDelegate delegate) {
        super(context, footGroup, delegate);
    }

    @Override
    protected void setInflater(boolean isPortrait) {
        // getSystemService returns a plain Object, so the instanceof check means nothing is
        // inflated if no LayoutInflater comes back.
        Object inflater = mContext.getActivityContext().getSystemService("layout_inflater");
        if (inflater instanceof LayoutInflater) {
            // The landscape layout is the default and is replaced only when isPortrait is true.
            int layoutId = R.layout.refocus_portrait_action_bar_land;
            if (isPortrait) {
                layoutId = R.layout.refocus_portrait_action_bar;
            }
            ((LayoutInflater) inflater).inflate(layoutId, mFootGroupRoot, true);
        }
    }

    @Override
    protected void initData() {
        // The base setup runs first and the title is written afterward, so it is the last title
        // set here.
        super.initData();
        mActionInfo.setTitle(mContext.getResources().getString(R.string.portrait_bokeh));
    }
}
