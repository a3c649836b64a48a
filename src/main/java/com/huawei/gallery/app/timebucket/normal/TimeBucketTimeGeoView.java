/*
 * A TextView that sets its height to TIME_GEO_VIEW_HEIGHT in each of its four constructors, so it
 * is the same height whether it is created in code or inflated with attributes.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

public class TimeBucketTimeGeoView extends TextView {
    /**
     * 30 dp converted to pixels once, when the class is initialised; other code can read it to
     * reserve the same height.
     */
    public static final int TIME_GEO_VIEW_HEIGHT = GalleryUtils.dpToPixel(30);
    private static final String TAG = LogTags.getAppTag("TimeBucketTimeGeoView");

    public TimeBucketTimeGeoView(Context context) {
        super(context);
        setHeight(TIME_GEO_VIEW_HEIGHT);
    }

    public TimeBucketTimeGeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeight(TIME_GEO_VIEW_HEIGHT);
    }

    public TimeBucketTimeGeoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHeight(TIME_GEO_VIEW_HEIGHT);
    }

    public TimeBucketTimeGeoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setHeight(TIME_GEO_VIEW_HEIGHT);
    }
}
