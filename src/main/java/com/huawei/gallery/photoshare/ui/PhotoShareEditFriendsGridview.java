/*
 * A GridView whose column count follows a mode flag, the font scale and the screen orientation,
 * and which asks for as much height as its rows need. updateGridViewColums picks the count and
 * runs again on every configuration change. setNumColumnsDiff only stores the flag, so the count
 * changes only the next time updateGridViewColums runs.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.FontScaleUtils;

public class PhotoShareEditFriendsGridview extends GridView {
    private static final int COLUMN_COUNT_FIVE = 5;
    private static final int COLUMN_COUNT_SEVEN = 7;
    private static final int COLUMN_COUNT_THREE = 3;
    private static final int HEX_OFFSET_TWO = 2;
    private boolean mIsNumColumnsDiff;

    public PhotoShareEditFriendsGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsNumColumnsDiff = false;
    }

    public PhotoShareEditFriendsGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsNumColumnsDiff = false;
    }

    public PhotoShareEditFriendsGridview(Context context) {
        super(context);
        this.mIsNumColumnsDiff = false;
    }

    public void setNumColumnsDiff(boolean isDiff) {
        this.mIsNumColumnsDiff = isDiff;
    }

    /**
     * In diff mode the grid uses 3 columns when the font scale hits its limit and 5 otherwise.
     * Outside diff mode it uses 7 in landscape (orientation 2) and 5 in portrait (1), and any
     * other orientation keeps the current count.
     */
    public void updateGridViewColums() {
        Configuration configuration = getResources().getConfiguration();
        if (this.mIsNumColumnsDiff) {
            if (FontScaleUtils.isScaleHitLimit(GalleryUtils.getContext())) {
                setNumColumns(COLUMN_COUNT_THREE);
            } else {
                setNumColumns(COLUMN_COUNT_FIVE);
            }
        } else if (configuration.orientation == 2) {
            setNumColumns(COLUMN_COUNT_SEVEN);
        } else if (configuration.orientation == 1) {
            setNumColumns(COLUMN_COUNT_FIVE);
        } else {
            GalleryLog.doNothing();
        }
    }

    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        updateGridViewColums();
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by AT_MOST (Integer.MIN_VALUE) with a very large bound, so
        // the grid is measured to hold all its rows rather than a limited height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }
}
