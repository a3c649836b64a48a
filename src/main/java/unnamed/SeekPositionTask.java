/*
 * Seeks the scroll controller to a position with a given mode, then refreshes the view so the
 * strip matches the new position.
 */
package unnamed;

class SeekPositionTask implements Runnable {

    final LocalBottomFrameView frame;

    final long position;

    final int mode;

    SeekPositionTask(LocalBottomFrameView frameView, long position, int mode) {
        this.frame = frameView;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void run() {
        frame.scrollController.seekToFrame(position, mode);
        frame.refreshView();
    }
}
