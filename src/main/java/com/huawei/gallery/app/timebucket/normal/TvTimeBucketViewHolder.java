/*
 * TV item holder that swaps the bottom background cover. When asked to draw the duration cover, it
 * always hides the inherited bottom image. It then shows the TV cover image, looked up on each
 * call, or makes it invisible.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

public class TvTimeBucketViewHolder extends TimeBucketViewHolder {
    private static final String TAG = LogTags.getAppTag("TvTimeBucketViewHolder");

    private ImageView mTvBgCover;

    public TvTimeBucketViewHolder(Context context, TimeBucketPageViewMode viewMode, View view) {
        super(context, viewMode, view);
    }

    @Override
    protected void drawDurationBgColorCover(boolean show) {
        mTvBgCover = (ImageView) itemView.findViewById(R.id.id_tv_duration_bottom_cover);
        drawBottomBgColorImageView.setVisibility(View.GONE);
        if (mTvBgCover != null) {
            // INVISIBLE keeps the cover's layout space, unlike the GONE used for the inherited
            // image.
            mTvBgCover.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
