/*
 * Smooth-scrolls a RecyclerView to a target position at a speed chosen from a move-location code,
 * and treats the target as reached only once it is completely visible. The constructor maps the
 * code to a milliseconds-per-inch value, which calculateSpeedPerPixel turns into time per pixel.
 * While scrolling, findViewByPosition and computeScrollVectorForPosition both use the completely
 * visible range. The two private helpers read that range from one of three supported layout
 * manager types. Any other type yields -1, which sends both methods to the base-class behaviour.
 */
package com.huawei.gallery.app.timebucket;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.util.ProductShape;

public class MoveSelectSmoothScroller extends LinearSmoothScroller {
    private static final float DEFAULT_MILLISECONDS_PER_INCH = 3.0f;
    private static final float DEFAULT_SPEED_COEFFICIENT = 1.0f;
    private static final int DIRECTION_DOWN = -1;
    private static final int DIRECTION_UP = 1;
    private static final float FAST_SPEED_COEFFICIENT = 0.5f;
    private static final int INVALID_POSITION = -1;
    private static final float MEDIUM_SPEED_COEFFICIENT = 0.67f;
    private static final int MOVE_LOCATION_EIGHTEEN = 18;

    private static final int MOVE_LOCATION_NINETEEN = 19;

    private static final int MOVE_LOCATION_ONE = 1;

    private static final int MOVE_LOCATION_SEVENTEEN = 17;

    private static final int MOVE_LOCATION_TWO = 2;

    private static final float SLOW_SPEED_COEFFICIENT = 0.83f;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Starts at the default and is replaced in the constructor by the default times the
     * coefficient chosen for mMoveLocation.
     */
    private float mMillisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH;

    private int mMoveLocation;

    public MoveSelectSmoothScroller(Context context, int moveLocation, RecyclerView.LayoutManager layoutManager) {
        super(context);
        mMoveLocation = moveLocation;
        mLayoutManager = layoutManager;
        initMillisecondsPerInch();
    }

    @Override
    public View findViewByPosition(int position) {
        View view;
        // Returning null tells the base SmoothScroller the target is not yet found, so it keeps
        // scrolling. A view is returned only for a position inside the completely visible range,
        // so a partly visible target is scrolled fully into view. When the range is unknown (-1),
        // an ArtLayoutManger on a tablet never reports the target, and every other case uses the
        // base lookup.
        if (findFirstCompletelyVisibleItemPosition() == INVALID_POSITION || findLastCompletelyVisibleItemPosition() == -1) {
            if (!(mLayoutManager instanceof ArtLayoutManger) || !ProductShape.isTabletProduct(GalleryUtils.getContext())) {
                view = super.findViewByPosition(position);
            } else {
                view = null;
            }
            return view;
        } else if (position < findFirstCompletelyVisibleItemPosition() || position > findLastCompletelyVisibleItemPosition()) {
            return null;
        } else {
            return super.findViewByPosition(position);
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Dividing by density gives milliseconds per pixel. With the default coefficient (3.0 ms
        // per inch) on a density-3.0 screen, each pixel takes 1.0 ms.
        return mMillisecondsPerInch / displayMetrics.density;
    }

    @Override
    public PointF computeScrollVectorForPosition(int position) {
        // Without a known completely visible range, the direction comes from the base class, which
        // asks the layout manager if it provides scroll vectors.
        if (findFirstCompletelyVisibleItemPosition() == -1 || findLastCompletelyVisibleItemPosition() == -1) {
            return super.computeScrollVectorForPosition(position);
        }
        if (getChildCount() > 0) {
            // A target above the first fully visible item scrolls toward the top (negative y), and
            // one past the last scrolls down. A target already inside the range, or an empty list,
            // uses the base result.
            if (position < findFirstCompletelyVisibleItemPosition()) {
                return new PointF(0.0f, -1.0f);
            }
            if (position > findLastCompletelyVisibleItemPosition()) {
                return new PointF(0.0f, 1.0f);
            }
        }
        return super.computeScrollVectorForPosition(position);
    }

    private int findFirstCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = mLayoutManager;
        if (layoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            return ((GridAlbumGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }

        if (this.mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) this.mLayoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return INVALID_POSITION;
    }

    private int findLastCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = mLayoutManager;
        if (layoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            return ((GridAlbumGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }

        if (this.mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) this.mLayoutManager).findLastCompletelyVisibleItemPosition();
        }
        return -1;
    }

    private void initMillisecondsPerInch() {
        float speedCoefficient;
        int moveLocation = this.mMoveLocation;
        // Codes 1 and 18 give 0.67, codes 2 and 17 give 0.83, and codes 3 to 16 give 1.0. The
        // range check below then forces 0.5 for codes of 0 or less and 19 or more. A smaller
        // coefficient means fewer ms per inch, so the scroll is faster: code 2 gives 3.0 × 0.83 =
        // 2.49 ms per inch, and code 20 gives 1.5.
        if (moveLocation != 1) {
            if (moveLocation == 2 || moveLocation == MOVE_LOCATION_SEVENTEEN) {
                speedCoefficient = SLOW_SPEED_COEFFICIENT;
            } else if (moveLocation != MOVE_LOCATION_EIGHTEEN) {
                speedCoefficient = DEFAULT_SPEED_COEFFICIENT;
            } else {
                speedCoefficient = MEDIUM_SPEED_COEFFICIENT;
            }
        } else {
            speedCoefficient = MEDIUM_SPEED_COEFFICIENT;
        }
        if (moveLocation <= 0 || moveLocation >= MOVE_LOCATION_NINETEEN) {
            speedCoefficient = FAST_SPEED_COEFFICIENT;
        }
        this.mMillisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH * speedCoefficient;
    }
}
