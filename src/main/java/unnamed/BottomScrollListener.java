/*
 * Forwards scroll events from the bottom frame strip's RecyclerView to its LocalBottomFrameView,
 * keeping the view's scroll state current and turning movement into drag handling while hiding the
 * time tips.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class BottomScrollListener extends RecyclerView.OnScrollListener {

    final LocalBottomFrameView frame;

    BottomScrollListener(LocalBottomFrameView frameView) {
        frame = frameView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LoggerEx.i("<PREVIEW><FRAME>LocalBottomFrameView", "onScrollStateChanged(), newState = " + newState
                + ", isAutoScroll: "
                + frame.scrollController.isAutoScroll() + ",targetPosition=" + frame.targetPosition
                + ",idlePosition=" + frame.idlePosition);
        // The state is stored before handleScrollIdle runs, so that method sees the new state, for
        // example IDLE once a fling ends.
        frame.setScrollState(newState);
        frame.handleScrollIdle();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LoggerEx.d("<PREVIEW><FRAME>LocalBottomFrameView", "onScrolled(), newState = " + frame.scrollState
                + ", isAutoScroll: "
                + frame.scrollController.isAutoScroll() + ",dx=" + dx + ",dy=" + dy);
        // Layout-driven scroll callbacks can arrive while idle; they must not count as drag offset
        // or hide the tips.
        if (frame.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The offset is added even during auto-scroll, so the drag state tracks every user-visible
        // movement.
        frame.dragState.addScrollOffset(dx);
        frame.timeTips.setVisible(false);
        if (frame.frameListener != null) {
            frame.frameListener.onPositionTipsHide();
        }
        if (frame.videoInfo != null && frame.videoInfo.isSlowVideo()) {
            frame.scrollController.onSlowVideoScroll();
        }
        // Auto-scroll movement stops here so handleDragged only reacts to user drags.
        if (frame.scrollController.isAutoScroll()) {
            return;
        }
        frame.handleDragged();
    }
}
