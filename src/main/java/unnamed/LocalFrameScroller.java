/*
 * Applies one animation frame of the auto scroll: it advances the shared OverScroller, scrolls the
 * list by the x change since the last frame, and reposts itself until computeScrollOffset reports
 * the scroll finished.
 */
package unnamed;

import androidx.core.view.ViewCompat;

class LocalFrameScroller implements Runnable {

    final LocalFrameLogic logic;

    LocalFrameScroller(LocalFrameLogic logic) {
        this.logic = logic;
    }

    @Override
    public void run() {
        if (this.logic.overScroller == null) {
            return;
        }
        if (this.logic.overScroller.computeScrollOffset()) {
            this.logic.recyclerView.scrollBy(this.logic.overScroller.getCurrX() - this.logic.currentScrollX, 0);
            this.logic.currentScrollX = this.logic.overScroller.getCurrX();
            ViewCompat.postOnAnimation(this.logic.recyclerView, this.logic.scrollRunnable);
        }
    }
}
