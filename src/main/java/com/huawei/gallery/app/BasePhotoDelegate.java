/*
 * Adapts whichever RecyclerView layout manager the photo view uses to the PhotoModelDelegate
 * contract. Each call checks the manager's runtime type in turn against ArtLayoutManger,
 * GridLayoutManager and IrregularLayoutManager and acts through the first cast that matches. The
 * fast scroller supplies the top and bottom gaps used as scroll offsets. Every query returns 0,
 * and scrolling does nothing, when the manager is null or of an unsupported type. Subclasses shift
 * target positions through getInitTargetPosition and supply updateSlingWindow.
 */
package com.huawei.gallery.app;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;

/**
 * implement of PhotoModelDelegate.
 *
 */
public class BasePhotoDelegate implements PhotoBrowserContract.PhotoModelDelegate {
    private RecyclerView.LayoutManager mLayoutManager;
    private BaseFastScroller mFastScroll;

    public BasePhotoDelegate(RecyclerView.LayoutManager layoutManager, BaseFastScroller fastScrollForPhoto) {
        mLayoutManager = layoutManager;
        mFastScroll = fastScrollForPhoto;
    }

    /**
     * Leaves both the manager and the scroller null, so every position query returns 0, both gaps
     * are 0 and scrolling is a no-op.
     */
    public BasePhotoDelegate() {
        this(null, null);
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // 0 is also a valid first position, so callers cannot tell a missing manager apart from
        // the first item.
        if (mLayoutManager == null) {
            return 0;
        }
        if (mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        // Only ArtLayoutManger and GridLayoutManager are handled here; an IrregularLayoutManager
        // falls through to 0.
        if (mLayoutManager == null) {
            return 0;
        }
        if (mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) mLayoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        if (mLayoutManager == null) {
            return 0;
        }
        // As with the first completely visible position, an IrregularLayoutManager is not handled
        // and yields 0.
        if (mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) mLayoutManager).findLastCompletelyVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        if (mLayoutManager == null) {
            return 0;
        }
        if (mLayoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        if (mLayoutManager == null) {
            return;
        }
        // A layout manager of any other type is ignored silently.
        if (mLayoutManager instanceof ArtLayoutManger) {
            ((ArtLayoutManger) mLayoutManager).scrollToPositionWithOffset(position, offset);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
        } else if (mLayoutManager instanceof IrregularLayoutManager) {
            ((IrregularLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public int getScrollToPositionTopOffsetHeight() {
        // Without a fast scroller there is no gap to leave, so the offset is 0.
        if (mFastScroll == null) {
            return 0;
        }
        return mFastScroll.getTopGap();
    }

    @Override
    public int getScrollToPositionBottomOffsetHeight() {
        if (mFastScroll == null) {
            return 0;
        }
        return mFastScroll.getBottomGap();
    }

    @Override
    public boolean needScrollToPosition() {
        return true;
    }

    @Override
    public int getTargetPosition(int position) {
        // Adds the subclass base offset: with the default of 0, position 5 stays 5, while a
        // subclass returning 2 maps position 5 to 7.
        return position + getInitTargetPosition();
    }

    @Override
    public void updateSlingWindow(int size) {
        // DO NOTHING
        // Implement in subclass
    }

    /**
     * Hook for subclasses that need their target positions offset; the base class offsets nothing.
     */
    protected int getInitTargetPosition() {
        return 0;
    }
}
