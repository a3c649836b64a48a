/*
 * Posted to call the frame view's handleScrollStopped when run.
 */
package unnamed;

class ViewRefreshTask implements Runnable {

    final LocalBottomFrameView frame;

    ViewRefreshTask(LocalBottomFrameView frameView) {
        this.frame = frameView;
    }

    @Override
    public void run() {
        frame.handleScrollStopped();
    }
}
