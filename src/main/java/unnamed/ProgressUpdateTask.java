/*
 * Seeks the scroll controller to the given progress with a start argument of 0, then refreshes the
 * view.
 */
package unnamed;

class ProgressUpdateTask implements Runnable {

    final LocalBottomFrameView frame;

    final int progress;

    ProgressUpdateTask(LocalBottomFrameView frameView, int progress) {
        this.frame = frameView;
        this.progress = progress;
    }

    @Override
    public void run() {
        frame.scrollController.seekToFrameByPause(0, progress);
        frame.refreshView();
    }
}
