/*
 * Reacts to long-press and drag events on the progress bar by showing or hiding the position time
 * tips and setting the scroll controller's long-press flag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

/**
 * 拖动进度条的监听器
 *
 */
class ProgressDragListener implements DragCallback {

    final LocalBottomFrameView frame;

    ProgressDragListener(LocalBottomFrameView frameView) {
        frame = frameView;
    }

    @Override
    public void onPause() {
        // A long press that arrives while the list is being dragged, or while its layout is
        // suppressed, is ignored, so the tips and long-press flag are left unchanged.
        if (frame.scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                || frame.recyclerView.isLayoutSuppressed()) {
            LoggerEx.i("<PREVIEW><FRAME>LocalBottomFrameView", "already dragging, ignore.");
            return;
        }
        long currentPosition = frame.videoPreview.getCurrentPosition();
        frame.timeTips.setVisible(true);
        // Once the controller reports the end was reached, the tip shows the full duration instead
        // of the player position. The listener still receives the player position.
        frame.timeTips.updateCurrentTime(frame.scrollController.isReachedEnd()
                ? frame.videoPreview.getDuration() : currentPosition);
        if (frame.frameListener != null) {
            frame.frameListener.onPositionTipsShow(currentPosition);
        }
        frame.scrollController.setLongPress(true);
    }

    @Override
    public void onResume() {
        // Release only hides the tips when the list is idle; during a drag or fling they stay
        // visible.
        if (frame.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            LoggerEx.i("<PREVIEW><FRAME>LocalBottomFrameView", "onLongPressActionUp already dragging, ignore.");
            return;
        }
        frame.timeTips.setVisible(false);
        frame.scrollController.setLongPress(false);

        if (frame.frameListener != null) {
            frame.frameListener.onPositionTipsHide();
        }
    }

    @Override
    public void onDrag() {
        // Unlike onPause, this updates the tips without checking the scroll state and leaves the
        // long-press flag unchanged.
        long currentPosition = frame.videoPreview.getCurrentPosition();
        frame.timeTips.setVisible(true);
        frame.timeTips.updateCurrentTime(frame.scrollController.isReachedEnd()
                ? frame.videoPreview.getDuration() : currentPosition);
        if (frame.frameListener != null) {
            frame.frameListener.onPositionTipsShow(currentPosition);
        }
    }
}
